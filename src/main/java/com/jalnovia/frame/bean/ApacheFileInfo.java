/*
 * Adapts one commons-fileupload FileItem to IFileInfo, with each method passing straight through
 * to the wrapped item.
 */
package com.jalnovia.frame.bean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

public class ApacheFileInfo implements IFileInfo {

	/**serialVersionUID*/
	private static final long serialVersionUID = 6854246164242178526L;
	
	private  FileItem fi = null;

	
	public  ApacheFileInfo(FileItem fi){
		this.fi = fi;
	}
	
	public InputStream getInputStream() throws IOException{
		return fi.getInputStream();
	}
	public String getContentType() {
		return fi.getContentType();
	}
	public String getFileName() {
		return fi.getName();
	}
	public long getSize() {
		return fi.getSize();
	}
	public byte[] getBytes() {
		// Loads the whole content into memory, even when the item is kept on disk.
		return fi.get();
	}
	public void write(File file) throws Exception {
		fi.write(file);
	}
	public void delete() {
		// Frees the item's storage, including any temporary file on disk.
		fi.delete();
	}
	public boolean isInMemory() {
		return fi.isInMemory();
	}
	public String getFieldName() {
		return fi.getFieldName();
	}
	
	public FileItem getFileItem(){
		return fi;
	}
	
	
}
