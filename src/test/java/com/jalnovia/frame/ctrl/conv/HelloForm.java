/*
 * Holds one who value bound from the request for HelloCtrl's default action.
 */
package com.jalnovia.frame.ctrl.conv;

import com.jalnovia.frame.ctrl.BaseForm;

/** 测试用，按约定找到的Form */
public class HelloForm extends BaseForm {
	private String who;

	public String getWho() { return who; }
	public void setWho(String who) { this.who = who; }
}
