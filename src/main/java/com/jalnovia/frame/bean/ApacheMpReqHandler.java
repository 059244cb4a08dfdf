/*
 * Parses a multipart request with DiskFileUpload and sorts each part by kind. Form fields are
 * gathered into per-name lists, which are then turned into String arrays; file parts are wrapped
 * as ApacheFileInfo under their field name. allElements merges both maps, and file entries win on
 * a name clash because they are added last. Call handleRequest first, then the getters, then
 * finish or rollback; either one deletes the uploaded files and sets every map to null.
 */
package com.jalnovia.frame.bean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class ApacheMpReqHandler implements IMultipartRequestHandler {

	protected Map fileElements = new HashMap();
	protected Map textElements = new HashMap();
	protected Map allElements = new HashMap();
	protected String tempDir;

	public void  handleRequest(HttpServletRequest request,String encoding) throws ServletException {
		
		IFileInfo fileInfo;
		DiskFileUpload dfu = new DiskFileUpload();
		// The header encoding decodes part headers, such as field names and file names.
		dfu.setHeaderEncoding( encoding );
		// The whole request may not exceed getMaxSizeFromServlet().
		dfu.setSizeMax(getMaxSizeFromServlet());

		try {
			// Parse failures are thrown here, before any part has been stored.
			List list = dfu.parseRequest(request);
			Iterator it = list.iterator(); 
			while(it.hasNext()){  
			    FileItem fi = (FileItem) it.next(); 
				if (fi.isFormField()) {
					List valList = (List)textElements.get(fi.getFieldName());
					if(valList==null){
						valList = new ArrayList();
						textElements.put(fi.getFieldName(), valList);
					}
					// Repeated fields keep every value in arrival order; an unknown encoding
					// throws UnsupportedEncodingException.
					valList.add(fi.getString(encoding));
				} 
				else {
					fileInfo = new ApacheFileInfo(fi);
					// A second file under the same field name replaces the first in this map.
					fileElements.put(fi.getFieldName(), fileInfo);
				}
			}  
			
		} catch (FileUploadException e) {
			// Deletes files already stored and nulls the maps, so this instance cannot be reused.
			rollback();
			e.printStackTrace(System.out);
			throw new ServletException("Parse MultipartRequest Err(FileUploadException):" + e.getMessage());
		}catch (UnsupportedEncodingException e) {
			// This failure can come in the middle of the loop, after some files were stored;
			// rollback deletes those files.
			rollback();
			e.printStackTrace(System.out);
			throw new ServletException("Parse MultipartRequest Err(UnsupportedEncodingException):" + e.getMessage());
		}  
		
		Iterator itr = textElements.entrySet().iterator();
		Map.Entry entry;
		while(itr.hasNext()){
			entry=(Map.Entry)itr.next();    
			List valList = (List)entry.getValue();
			String[] strArr = new String[valList.size()];
			valList.toArray(strArr);
			// Replaces each List in place with a String[]; a field sent twice as "a" and "b"
			// becomes {"a","b"}.
			entry.setValue(strArr);
		}
		allElements.putAll(textElements);
		allElements.putAll(fileElements);
		
	}

	public Map getAllElements() {
		return allElements;
	}
	public Map getTextElements() {
		return textElements;
	}

	public Map getFileElements() {
		return fileElements;
	}

	/**
	 * finish calls this too, and calling it again does nothing more. Afterwards every getter
	 * returns null.
	 */
	public void rollback() {
		allElements = null;
		textElements = null;
		if (fileElements == null) {
			// an earlier rollback or finish has deleted the files already
			return;
		}
		// delete any files that may have been uploaded
		Iterator i = fileElements.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			IFileInfo fileInfo = (IFileInfo) fileElements.get(key);
			// Frees each wrapped FileItem's stored data.
			fileInfo.delete();
		}
		fileElements = null;
	}

	public void finish() {
		rollback();
	}

	protected long getMaxSizeFromServlet() throws ServletException {

		long size;
		String stringSize="1024K";
	    
		// Strip "K", "M" or "G" from end & convert
		int multiplier = 1;
		
		// Only one suffix is stripped. For "1024K" this sets the multiplier to 1024 and leaves
		// "1024"; M and G are checked on that rest.
		if(stringSize.endsWith("K")) {
		    multiplier = 1024;
		    stringSize = stringSize.substring(0, stringSize.length() - 1);
		}
		
		if(stringSize.endsWith("M")) {
		    multiplier = 1024 * 1024;
		    stringSize = stringSize.substring(0, stringSize.length() - 1);
		}
		else if(stringSize.endsWith("G")) {
		    multiplier = 1024 * 1024 * 1024;
		    stringSize = stringSize.substring(0, stringSize.length() - 1);
		}
		
		try {
		    size = Long.parseLong(stringSize);
		} catch (NumberFormatException nfe) {
		    throw new ServletException("Invalid format for maximum file size: "
		            + "\"" + stringSize + "\"");
		}
		// 1024 * 1024 = 1048576 bytes, the limit for the whole request.
		size = size * multiplier;
		return size;
	}

	protected void retrieveTempDir(ServletContext context) {
		// Resolution order is the container's temp-dir attribute, then java.io.tmpdir, then the
		// current directory.
		if (context != null) {
			// some containers return a java.io.File instead of a String
			try {
				tempDir = (String) context.getAttribute("javax.servlet.context.tempdir");
			} catch (ClassCastException cce) {
				tempDir = ((File) context.getAttribute("javax.servlet.context.tempdir")).getAbsolutePath();
			}
		}
		if (tempDir == null) {
			// as a final backup, use the System property
			tempDir = System.getProperty("java.io.tmpdir");
			System.out.println("DiskMpReqHandler.handleRequest(): defaulting to java.io.tmpdir directory \""+ tempDir);
		}
		if (tempDir == null) {
			// use current directory as the ultimate backup
			tempDir = ".";
		}
	}
}
