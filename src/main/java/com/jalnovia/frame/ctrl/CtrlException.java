/*
 * Carries controller errors as an AiException subtype; each constructor hands its message, cause,
 * detail text or AiResult unchanged to the matching superclass constructor, and BaseCtrl rethrows
 * one raised inside a controller method without wrapping it.
 */
package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.bean.AiException;
import com.jalnovia.frame.bean.AiResult;

/**
 * 异常类
 */
public class CtrlException extends AiException {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -5604707735102254334L;
	
	public CtrlException(String msg) {
		super(msg);
	}
	
	public CtrlException(Exception e) {
		super(e);
	}
	
	public CtrlException(String msg, Exception e) {
		super(msg, e);
	}
	
	public CtrlException(String msg, String detail) {
		super(msg, detail);
	}
	
	/**
	 * @param opResult 操作结果
	 */
	public CtrlException(AiResult opResult) {
		super(opResult);
	}


}
