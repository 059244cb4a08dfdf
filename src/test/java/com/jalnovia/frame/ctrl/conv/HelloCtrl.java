/*
 * The default action copies the bound who value into a request attribute for the view and forwards
 * to hello.jsp through a custom forward.
 */
package com.jalnovia.frame.ctrl.conv;

import com.jalnovia.frame.ctrl.BaseCtrl;

/** 测试用，按约定找到的Ctrl(有Form) */
public class HelloCtrl extends BaseCtrl {

	public String doDefault(HelloForm form) {
		form.getRequest().setAttribute("who", form.getWho());
		return getCustomFwd("hello.jsp");
	}
}
