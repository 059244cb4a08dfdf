package com.jalnovia.openboss.obsystem.openbuffer;

/**
 * 替身(stand-in): 数据缓冲库(openbuffer)中的业务错误信息类，该库无法获得。
 * 只提供框架调用到的成员：错误代码、错误信息与提示。
 */
public class CBSErrorMsg {

	private int errorCode;
	private String errorMsg;
	private String hint;

	public CBSErrorMsg(int errorCode, String errorMsg, String hint) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.hint = hint;
	}

	public int get_errorCode() {
		return errorCode;
	}

	public String get_errorMsg() {
		return errorMsg;
	}

	public String get_hint() {
		return hint;
	}
}
