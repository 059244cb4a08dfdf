/*
 * Test ServletCtrl whose methods cover the outcomes CtrlServletTest checks. These are an AjaxData
 * echo of the name parameter, a CtrlException with message and detail, and a multi-language error
 * keyed err.code. The last two return a page path and null.
 */
package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.bean.AjaxData;
import com.jalnovia.frame.bean.MultiLang;
import com.jalnovia.frame.util.ServletUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 测试用ServletCtrl */
public class AjaxCtrl extends ServletCtrl {

	public AjaxData echo(HttpServletRequest request, HttpServletResponse response) {
		AjaxData ad = new AjaxData();
		ad.set("name", ServletUtil.getStrPara(request, "name"));
		return ad;
	}

	public AjaxData fail(HttpServletRequest request, HttpServletResponse response) throws CtrlException {
		throw new CtrlException("ajax failed", "the detail");
	}

	public AjaxData lang(HttpServletRequest request, HttpServletResponse response) throws CtrlException {
		throw new MultiLangCtrlException(new MultiLang("err.code"));
	}

	public String page(HttpServletRequest request, HttpServletResponse response) {
		return "/ajax/page.jsp";
	}

	/**
	 * Returning null leads to an empty 200 response in the servlet test.
	 */
	public String nothing(HttpServletRequest request, HttpServletResponse response) {
		return null;
	}
}
