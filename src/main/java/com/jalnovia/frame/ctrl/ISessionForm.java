/*
 * Marker interface: CtrlServlet.getForm keeps forms that implement it in the session, keyed by
 * class name.
 */
package com.jalnovia.frame.ctrl;

public interface ISessionForm {
}
