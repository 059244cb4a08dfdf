/*
 * Carries one memo value; because it implements ISessionForm, the framework keeps it between
 * requests.
 */
package com.jalnovia.frame.ctrl;

/** 测试用，保存在session中的Form */
public class TestSessionForm extends BaseForm implements ISessionForm {
	private String memo;

	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
}
