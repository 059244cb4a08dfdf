package com.jalnovia.frame.bean;

import com.jalnovia.frame.util.General;

/**
 * Checked exception that carries an AiResult. getMessage reads the result's msg instead of the
 * Throwable message, so the result must be set before getMessage is called.
 */
public class AiException extends Exception {

	/** serialVersionUID*/
	private static final long serialVersionUID = 6919099779007000874L;

	protected AiResult aiResult;

	/**
	 * 系统级异常(错误代码-9001)
	 * @param msg String 错误提示信息
	 */
	public AiException(String msg) {
		this(msg, (String)null);
	}	
	/**
	 * 系统级异常(错误代码-9009)
	 * @param e Exception 栈对象异常
	 */
	public AiException(Exception e) {
		this(null, e);
	}	
	
	/**
	 * 系统级异常(错误代码-9009)
	 * @param msg String 错误提示信息
	 * @param e Exception 栈对象异常
	 */
	public AiException(String msg, Exception e) {
		super(e);
		// Code -9009 wraps the cause. A valid msg overrides whatever message AiResult derived from
		// the cause.
		aiResult = new AiResult(-9009, e);
		if(General.isValid(msg)) aiResult.setMsg(msg);
	}
	
	/** 
	 * 系统级异常(错误代码-9001)
	 * @param msg String 错误信息
	 * @param detail String 详细错误信息
	 */
	public AiException(String msg, String detail) {
		aiResult = new AiResult();
		aiResult.setCode(-9001);
		aiResult.setMsg(msg);
		aiResult.setDetail(detail);
	}

	/**
	 * 构造函数
	 * @param aiResult AiResult 异常信息封装对象
	 */
	public AiException(AiResult aiResult) {
		this.aiResult = aiResult;
	}
	
	public String getMessage() {
		return aiResult.getMsg();
	}
	
	/**
	 * 获取异常信息封装对象
	 * @return aiResult AiResult 异常信息封装对象
	 */
	public AiResult getAiResult() {
		return aiResult;
	}
	
}
