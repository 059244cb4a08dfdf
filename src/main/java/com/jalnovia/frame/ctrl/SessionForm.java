/*
 * Default form class; because it implements ISessionForm, CtrlServlet keeps one instance per
 * session.
 */
package com.jalnovia.frame.ctrl;

public class SessionForm extends BaseForm implements ISessionForm {
}
