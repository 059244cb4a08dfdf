/*
 * Each setter stores its value and marks the field as used through doSetUsed, which is what
 * isUsedSet reports. The BIT_ constant names follow the database names (user_name gives
 * BIT_USER_NAME), which is how a field is matched to its bit.
 */
package com.jalnovia.frame.util;

import com.jalnovia.openboss.obsystem.openbuffer.CobdDataObject;

/** 测试用数据对象：属性为get_x/set_x对 */
public class CUser extends CobdDataObject {
	public static final long BIT_USER_NAME = 1L;
	public static final long BIT_USER_AGE = 2L;

	private String userName;
	private int userAge;

	public String get_userName() { return userName; }
	public void set_userName(String userName) { this.userName = userName; doSetUsed(BIT_USER_NAME); }
	public int get_userAge() { return userAge; }
	public void set_userAge(int userAge) { this.userAge = userAge; doSetUsed(BIT_USER_AGE); }
}
