/*
 * AiException variant whose result is a MultiLangResult, so its msg and detail are localized only
 * when read. setRequest must come before getMessage whenever a MultiLang was given.
 */
package com.jalnovia.frame.bean;

import javax.servlet.http.HttpServletRequest;

/**
 * 国际化异常
 * <p>
 */

public class MultiLangException extends AiException {

	public MultiLangException(MultiLang msg) {
		// The cast selects the (MultiLang, MultiLang) constructor, which gives code -9001 with no
		// detail.
		this(msg, (MultiLang)null);
	}
	public MultiLangException(Exception e) {
		this(null, e);
	}	
	public MultiLangException(MultiLang msg, Exception e) {
		super(e);
		MultiLangResult mlResult = new MultiLangResult(-9009, e);
		if(msg != null) mlResult.setMsg(msg);
		aiResult = mlResult;
	}
	public MultiLangException(MultiLang msg, MultiLang detail) {
		this(new MultiLangResult(-9001,msg,detail));
	}
	public MultiLangException(MultiLangResult mlResult) {
		super(mlResult);
	}
	public void setRequest(HttpServletRequest request) {
		// Every constructor stores a MultiLangResult, so this cast holds.
		MultiLangResult mlResult = (MultiLangResult)aiResult;
		mlResult.setRequest(request);
	}
	
}
