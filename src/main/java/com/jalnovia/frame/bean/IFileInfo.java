/*
 * Common view of one uploaded file part, which multipart handlers store in their file maps under
 * the part's field name.
 */
package com.jalnovia.frame.bean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public interface IFileInfo extends Serializable {

	public InputStream getInputStream() throws IOException ;

	public String getContentType();

	public String getFileName();

 
	public long getSize();

	public byte[] getBytes() ;

    
	public void write(File file) throws Exception;

	
	/**
	 * ApacheMpReqHandler calls this on every stored file during rollback and finish.
	 */
	public void delete();

	public boolean isInMemory() ;

	public String getFieldName();
	
}
