/*
 * AiResult whose msg and detail can be MultiLang codes, turned into text for the stored request
 * when read. Where no MultiLang is set, the plain text from the superclass is returned instead.
 */
package com.jalnovia.frame.bean;

import com.jalnovia.frame.util.General;

import javax.servlet.http.HttpServletRequest;

/**
 * 国际化返回结果
 * <p>
 */

public class MultiLangResult extends AiResult {
	
	private HttpServletRequest request;
	private MultiLang msg;
	private MultiLang detail;
	
	public MultiLangResult() {	}
	
	public MultiLangResult(int code, MultiLang msg, MultiLang detail) {
		setCode(code);
		this.msg = msg;
		this.detail = detail;		
	}
	public MultiLangResult(int code, Throwable t) {
		setCode(code);
		// Plain text from the Throwable: its message as msg and its stack trace as detail.
		super.setMsg(t.getMessage());
		super.setDetail(General.getStackTrace(t));		
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}
	public void setMsg(MultiLang msg) {
		this.msg = msg;
	}
	public void setDetail(MultiLang detail) {
		this.detail = detail;
	}
	public String getMsg() {
		// With a MultiLang set, the request must be set first; a null request makes MultiLang
		// throw IllegalStateException.
		if(msg==null) 
			return super.getMsg();
		else
			return msg.toString(request);
	}
	public String getDetail() {
		if(detail==null) 
			return super.getDetail();
		else
			return detail.toString(request);
	}
	
}
