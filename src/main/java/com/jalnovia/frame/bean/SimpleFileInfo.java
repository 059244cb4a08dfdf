/*
 * IFileInfo that holds only a field name, a file name and a content type, each filled by its
 * setter and null until then. getInputStream, getSize, getBytes, write, delete and isInMemory each
 * throw UnsupportedOperationException. Only code that reads this metadata can use it, not code
 * that reads content or deletes files.
 */
package com.jalnovia.frame.bean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SimpleFileInfo implements IFileInfo {

	/**serialVersionUID*/
	private static final long serialVersionUID = -4127647234627647925L;
	
	private  String fieldName = null;
	private  String fileName = null;
	private  String contentType = null;
	
	/**
	 * Has an empty body and touches no field.
	 */
	void setInputStream() {

	}

	public InputStream getInputStream() throws IOException {
		throw new UnsupportedOperationException("Method getInputStream() not yet implemented.");
	}

	public String getFileName() {
		return fileName;
	}

	public long getSize() {
		throw new UnsupportedOperationException("Method getSize() not yet implemented.");
	}

	public byte[] getBytes() {
		throw new UnsupportedOperationException("Method getBytes() not yet implemented.");
	}

	public void write(File file) throws Exception {
		throw new UnsupportedOperationException("Method write() not yet implemented.");
	}

	public void delete() {
		throw new UnsupportedOperationException("Method delete() not yet implemented.");
	}

	public boolean isInMemory() {
		throw new UnsupportedOperationException("Method isInMemory() not yet implemented.");
	}

	public String getFieldName() {
		return fieldName;
	}
	/**
	 * These setters are the only way the three fields are filled; nothing is passed in through a
	 * constructor.
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getContentType() {
		return contentType;
	}
}
