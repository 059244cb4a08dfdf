/*
 * Holds userName and userAge through ordinary get/set pairs, the same names CUser exposes through
 * its get_ and set_ methods.
 */
package com.jalnovia.frame.util;

import com.jalnovia.frame.bean.IObdBean;

/** 测试用，与CUser对应的bean */
public class User implements IObdBean {
	private String userName;
	private int userAge;

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public int getUserAge() { return userAge; }
	public void setUserAge(int userAge) { this.userAge = userAge; }
}
