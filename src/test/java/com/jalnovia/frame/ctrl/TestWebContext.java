/*
 * Replaces the language lookup, so a message's text is the lang parameter and the code joined by
 * ':'. For example, lang=zh and err.code give "zh:err.code", and with no lang parameter the result
 * is "null:err.code".
 */
package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.bean.MultiLang;
import com.jalnovia.frame.web.impl.WebContext;

import javax.servlet.http.HttpServletRequest;

/** 测试用IWebContext：以请求参数lang给出信息的语言 */
public class TestWebContext extends WebContext {

	public String getLang(HttpServletRequest request, MultiLang res) {
		return request.getParameter("lang") + ":" + res.getMsgCode();
	}
}
