/*
 * Contract for parsing a multipart request: handleRequest first, then the element maps, then
 * rollback or finish to release any uploaded files.
 */
package com.jalnovia.frame.bean;

import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public interface IMultipartRequestHandler {
		
	public void  handleRequest(HttpServletRequest request, String encoding) throws ServletException;
	
	public Map getTextElements();
	public Map getFileElements();
	public Map getAllElements();
	
	public void rollback();
	public void finish();
	
}
