/*
 * Serializable result holder with an int code, a short message and a detail text. The Throwable
 * constructor takes the message from the exception and fills the detail with its full stack trace
 * text.
 */
package com.jalnovia.frame.bean;

import com.jalnovia.frame.util.General;

import java.io.Serializable;

/**
 * 操作结果：结果代码、提示信息与详细信息
 */
public class AiResult implements Serializable {

	/** serialVersionUID*/
	private static final long serialVersionUID = 1L;

	private int code;
	private String msg;
	private String detail;

	public AiResult() {
	}

	public AiResult(int code, String msg, String detail) {
		this.code = code;
		this.msg = msg;
		this.detail = detail;
	}

	/**
	 * t must not be null. msg may still be null when the throwable has no message.
	 */
	public AiResult(int code, Throwable t) {
		this(code, t.getMessage(), General.getStackTrace(t));
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
