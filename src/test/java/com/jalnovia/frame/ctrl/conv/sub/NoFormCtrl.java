/*
 * Has no form class of its own, so the framework supplies a default form, and the two doDefault
 * overloads accept either a SessionForm or a TestForm. Both store the actual form class name as a
 * request attribute and forward to sub.jsp, so a test can tell which form was built.
 */
package com.jalnovia.frame.ctrl.conv.sub;

import com.jalnovia.frame.ctrl.BaseCtrl;
import com.jalnovia.frame.ctrl.BaseForm;
import com.jalnovia.frame.ctrl.SessionForm;
import com.jalnovia.frame.ctrl.TestForm;

/** 测试用，按约定找到的Ctrl(没有Form类，使用defaultFormClass) */
public class NoFormCtrl extends BaseCtrl {

	public String doDefault(SessionForm form) {
		return show(form);
	}

	public String doDefault(TestForm form) {
		return show(form);
	}

	private String show(BaseForm form) {
		form.getRequest().setAttribute("formClass", form.getClass().getName());
		return getCustomFwd("sub.jsp");
	}
}
