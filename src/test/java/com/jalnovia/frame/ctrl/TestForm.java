/*
 * The framework fills these fields from request parameters: name, a numeric age, multi-valued
 * tags, and the uploaded file sent as the "file" part.
 */
package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.bean.IFileInfo;

/** 测试用Form */
public class TestForm extends BaseForm {
	private String name;
	private int age;
	/**
	 * Filled from all values of a repeated parameter.
	 */
	private String[] tags;
	private IFileInfo file;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
	public String[] getTags() { return tags; }
	public void setTags(String[] tags) { this.tags = tags; }
	public IFileInfo getFile() { return file; }
	public void setFile(IFileInfo file) { this.file = file; }
}
