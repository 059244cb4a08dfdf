/*
 * Static helpers that read servlet request parameters, attributes, session values and cookies,
 * write XML, JSON and file downloads, and forward to a shared message page. doParseRequestMap
 * gathers ordinary and multipart parameters into one map and stores it as a request attribute.
 * getStrPara and the typed parameter getters read from that map when it exists and from the raw
 * request otherwise, so parsing should run once before any of them. The download overloads all end
 * in the stream overload of doFileDown, which sets attachment headers through doPrepDown and
 * copies bytes to the response. The info, alert, confirm and error helpers set display attributes
 * and forward to CtrlServlet's message page.
 */
package com.jalnovia.frame.util;

import com.jalnovia.frame.bean.AiResult;
import com.jalnovia.frame.bean.IFileInfo;
import com.jalnovia.frame.bean.IMultipartRequestHandler;
import com.jalnovia.frame.bean.MultiLangResult;
import com.jalnovia.frame.ctrl.CtrlServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ServletUtil
{
	/**
	 * Request attribute key for the parsed parameter map; doParseRequestMap writes it and
	 * getRequestMap reads it, which is how every parameter getter finds the map.
	 */
	private static String REQUEST_PARA_MAP = "ServletUtil_REQUEST_PARA_MAP";
	/**
	 *  从urlPara中取参数.
	 */
	public static String getUrlPara(HttpServletRequest request,
			String name)
	{
		// Only a UTF-8 or UTF8 request encoding, compared ignoring case, sends the raw value
		// through General.getCharsetConvert from ISO8859_1 to UTF-8; any other or missing encoding
		// passes the raw parameter straight to General.getString.
		String encoding=request.getCharacterEncoding();
		String rawVal=request.getParameter(name);
		String outVal=rawVal;
		if (encoding!=null &&
		    (encoding.equalsIgnoreCase("UTF-8")||
		    encoding.equalsIgnoreCase("UTF8")))
		{
			outVal=General.getCharsetConvert(rawVal,"ISO8859_1","UTF-8");
		}
				
		return General.getString(outVal);
	}
	
	public static String getString(Map reqMap,String name)
	{
		return getString(reqMap,name,"");
	}
	public static String getString(Map reqMap,String name, String dftVal)
	{
		// A String is returned as is, a String[] yields its first element (so ["x","y"] gives "x"
		// and an empty array gives dftVal), and any other object, such as a multipart file entry,
		// yields its toString().
		Object obj=reqMap.get(name);
		if (obj==null)
			return dftVal;
		if (obj instanceof String)
			return (String)obj;
		if (obj instanceof String[])
		{
			String[] strArr=(String[])obj;
		    return (strArr.length>0)?strArr[0]:dftVal;
		}
		return obj.toString();
	}	

	/**
	 * 优先从para中取参数，如无再从attribute中取参数，如仍无取到返回默认值""
	 */
	public static String getString(HttpServletRequest request,
			String name)
	{
		// The null default makes an absent parameter come back as null, which is the signal to
		// fall back to the request attribute of the same name and then to "".
		String strRtn = ServletUtil.getStrPara(request, name, null);
		if (strRtn == null)
		{
			Object obj = request.getAttribute(name);
			if (obj == null)
			{
				strRtn="";
			}
			else
			{
				strRtn=String.valueOf(obj);
			}
		}
		return strRtn;
	}

	/**
	 * 取String[]类型para; multipart请求从request map中取
	 */
	public static String[] getStrArrPara(HttpServletRequest request,String name)
	{
		String[] strArr=null;
		// Multipart requests need doParseRequestMap to have run first, since their fields are held
		// only in the stored map; without it this throws IllegalArgumentException.
		if (ServletUtil.isMultipart(request))
		{
			Map reqMap=getRequestMap(request);
			if (reqMap==null)
				throw new IllegalArgumentException("the request map has missed.");
			Object obj=reqMap.get(name);
			// A single String value is wrapped into a one-element array; otherwise the value is
			// cast to String[], so the entry must be a String or String[], not a file object. A
			// missing name yields an empty array, never null.
			if (obj instanceof String)
			{
				strArr=new String[]{(String)obj};
			}
			else
			{
                strArr=(String[])reqMap.get(name);
                if (strArr==null)
               	    strArr=new String[0];
			}
		}
		else
		{
	        strArr=request.getParameterValues(name);
            if (strArr==null)
           	    strArr=new String[0];
		}
		return strArr;
	}

	public static String getStrPara(HttpServletRequest request,
			String paraName)
	{
		return getStrPara(request,paraName,"");
	}

	public static String getStrPara(HttpServletRequest request,
			String name, String dftVal)
	{
		String str=null;
		// Once doParseRequestMap has stored a map, names are looked up in it (after any prefix or
		// suffix stripping and decoding), not in the raw request parameters.
		Map reqMap=getRequestMap(request);
		if (reqMap!=null)
		{
			str=getString(reqMap,name,dftVal);
		}
		else
		{
			str=request.getParameter(name);
			str=General.getString(str, dftVal);
		}
		
		return str;
	}
	
	/**
	 * 取multipart中的文件参数.
	 */
	public static IFileInfo getFilePara(HttpServletRequest request,
			String name)
	{
		IFileInfo fi=null;
		// Returns null for non-multipart requests, for an unparsed request and for an absent name;
		// the stored value is cast to IFileInfo.
		if (isMultipart(request))
		{
			Map reqMap=getRequestMap(request);
			if (reqMap!=null)
				fi=(IFileInfo)reqMap.get(name);
		}
		return fi;
	}	

	public static int getIntPara(HttpServletRequest request,
			String paraName,int errVal)
	{
		// Each typed parameter getter reads through getStrPara with a "" default and leaves
		// conversion and fallback to the matching General converter.
		String strInt = getStrPara(request, paraName);
		return General.getInt(strInt, errVal);
	}

	public static int getIntPara(HttpServletRequest request,
			String paraName)
	{
		String strInt=getStrPara(request,paraName);
		return General.getInt(strInt);
	}

	public static short getShortPara(HttpServletRequest request,
			String paraName, short errVal)
	{
		String strPara = getStrPara(request, paraName);
		return General.getShort(strPara, errVal);
	}

	public static short getShortPara(HttpServletRequest request, String paraName)
	{
		String strPara=getStrPara(request,paraName);
		return General.getShort(strPara);
	}

	public static long getLongPara(HttpServletRequest request,
			String paraName, long errVal)
	{
		String strPara = getStrPara(request, paraName);
		return General.getLong(strPara, errVal);
	}

	public static long getLongPara(HttpServletRequest request, String paraName)
	{
		String strPara=getStrPara(request,paraName);
		return General.getLong(strPara);
	}

	public static double getDoublePara(HttpServletRequest request,
			String paraName, double errVal)
	{
		String strPara = getStrPara(request, paraName);
		return General.getDouble(strPara, errVal);
	}

	public static double getDoublePara(HttpServletRequest request,
			String paraName)
	{
		String strPara = getStrPara(request, paraName);
		return General.getDouble(strPara);
	}

	public static boolean getBoolPara(HttpServletRequest request,String paraName)
	{
		return getBoolPara(request,paraName,false);
	}
	public static boolean getBoolPara(HttpServletRequest request,String paraName,boolean dftVal)
	{
		String strVal=getStrPara(request,paraName);
		return General.getBool(strVal,dftVal);
	}

	//------------------------------------------------------------------------------------------
	public static String getStrAttr(HttpServletRequest request,
			String paraName)
	{
		// The attribute is passed to General.getString as an Object, so attributes of any type are
		// accepted here.
		Object obj=request.getAttribute(paraName);
		return General.getString(obj);
	}
	public static String getStrAttr(HttpServletRequest request,
			String paraName,String dftVal)
	{
		Object obj=request.getAttribute(paraName);
		return General.getString(obj,dftVal);
	}
	
	public static int getIntAttr(HttpServletRequest request,
			String paraName)
	{
		// The typed attribute getters cast the attribute to String, so an attribute stored as
		// another type such as Integer throws ClassCastException instead of converting.
		String strVal=(String)request.getAttribute(paraName);
		return General.getInt(strVal);
	}

	public static int getIntAttr(HttpServletRequest request,
			String paraName,int dftVal)
	{
		String strVal=(String)request.getAttribute(paraName);
		return General.getInt(strVal,dftVal);
	}

	public static short getShortAttr(HttpServletRequest request, String paraName)
	{
		String strVal=(String)request.getAttribute(paraName);
		return General.getShort(strVal);
	}
	public static short getShortAttr(HttpServletRequest request, String paraName,short dftVal)
	{
		String strVal=(String)request.getAttribute(paraName);
		return General.getShort(strVal,dftVal);
	}
	
	public static long getLongAttr(HttpServletRequest request, String paraName)
	{
		String strVal=(String)request.getAttribute(paraName);
		return General.getLong(strVal);
	}
	public static long getLongAttr(HttpServletRequest request, String paraName,long dftVal)
	{
		String strVal=(String)request.getAttribute(paraName);
		return General.getLong(strVal,dftVal);
	}

	public static double getDoubleAttr(HttpServletRequest request, String paraName)
	{
     	String strVal=(String)request.getAttribute(paraName);
		return General.getDouble(strVal);
	}
	public static double getDoubleAttr(HttpServletRequest request, String paraName,double dftVal)
	{
		String strVal=(String)request.getAttribute(paraName);
		return General.getDouble(strVal,dftVal);
	}

	public static boolean getBoolAttr(HttpServletRequest request,String paraName)
	{
		return getBoolAttr(request,paraName,false);
	}
	public static boolean getBoolAttr(HttpServletRequest request,String paraName,boolean dftVal)
	{
		String strVal=(String)request.getAttribute(paraName);
		return General.getBool(strVal,dftVal);
	}
	//------------------------------------------------------------------------------------------
	public static String getStrSession(HttpServletRequest request,
			String paraName)
	{
		// request.getSession() creates a session when none exists, so every session getter here
		// may start one.
		Object obj=request.getSession().getAttribute(paraName);
		return General.getString(obj);
	}	
	public static String getStrSession(HttpServletRequest request,
			String paraName,String dftVal)
	{
		Object obj=request.getSession().getAttribute(paraName);
		return General.getString(obj,dftVal);
	}


	public static int getIntSession(HttpServletRequest request,
			String paraName)
	{
		// As with the attribute getters, the session value must be stored as a String or the cast
		// throws ClassCastException.
		String strVal=(String)request.getSession().getAttribute(paraName);
		return General.getInt(strVal);
	}
	
	public static int getIntSession(HttpServletRequest request,
			String paraName,int dftVal)
	{
		String strVal=(String)request.getSession().getAttribute(paraName);
		return General.getInt(strVal,dftVal);
	}

	public static short getShortSession(HttpServletRequest request, String paraName)
	{
		String strVal=(String)request.getSession().getAttribute(paraName);
		return General.getShort(strVal);
	}

	public static short getShortSession(HttpServletRequest request, String paraName,short dftVal)
	{
		String strVal=(String)request.getSession().getAttribute(paraName);
		return General.getShort(strVal,dftVal);
	}
	
	public static long getLongSession(HttpServletRequest request, String paraName)
	{
		String strVal=(String)request.getSession().getAttribute(paraName);
		return General.getLong(strVal);
	}

	public static long getLongSession(HttpServletRequest request, String paraName,long dftVal)
	{
		String strVal=(String)request.getSession().getAttribute(paraName);
		return General.getLong(strVal,dftVal);
	}

	public static double getDoubleSession(HttpServletRequest request, String paraName)
	{
     	String strVal=(String)request.getSession().getAttribute(paraName);
		return General.getDouble(strVal);
	}
	
	public static double getDoubleSession(HttpServletRequest request, String paraName,double dftVal)
	{
		String strVal=(String)request.getSession().getAttribute(paraName);
		return General.getDouble(strVal,dftVal);
	}
	
	public static boolean getBoolSession(HttpServletRequest request,String paraName)
	{
		String strVal=(String)request.getSession().getAttribute(paraName);
		return General.getBool(strVal);
	}
	
	public static boolean getBoolSession(HttpServletRequest request,String paraName,boolean dftVal)
	{
		String strVal=(String)request.getSession().getAttribute(paraName);
		return General.getBool(strVal,dftVal);
	}
	

	  // 显示Hash表所有内容
	public static void doShowMap(PrintWriter out, Map map) throws Exception
	{
		Object obj = null;
		// Writes one "key -> value<br>" line per entry for HTML output, in the map's own iteration
		// order.
		for (Iterator it = map.keySet().iterator(); it.hasNext();)
		{
			obj = it.next();
			out.println(obj + " -> " + map.get(obj) + "<br>");
		}
	}

	public static Map getRequestMap(HttpServletRequest request)
	{
		// Returns null until doParseRequestMap has run for this request.
		return (Map)request.getAttribute(REQUEST_PARA_MAP);
	}
	
	
	/**
	 * @desc 取参数，将request中的参数转换为Map中
	 */
	public static Map doParseRequestMap(HttpServletRequest request) throws ServletException
	{
		return doParseRequestMap(request,null,null,null,null);
	}
	
	public static Map doParseRequestMap(HttpServletRequest request,String encoding) throws ServletException
	{
		return doParseRequestMap(request, encoding, null, null, null);
	}	
	
	public static Map doParseRequestMap(HttpServletRequest request,String encoding,
			String multipartClass, String prefix,String suffix) throws ServletException
	{
		// The encoding is set before any parameter is read because the servlet API ignores a
		// character encoding set after parameters have been parsed; an invalid or blank encoding
		// becomes GBK, and an unsupported one is only logged.
		if (!General.isValid(encoding))
			encoding = "GBK";
		try
		{
			request.setCharacterEncoding(encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace(System.out);
		}
				
		boolean isMultipart = isMultipart(request);
		Map reqMap=new HashMap();

		// Names are the union of ordinary parameter names and, for multipart requests, multipart
		// element names, so a field present in both appears once.
		Set names = new HashSet();
		names.addAll(request.getParameterMap().keySet());
		Map multipartElements = null;
		if (isMultipart)
		{
			// 返回multipart中的所有元素，key是元素名，value是String或File
			if (!General.isValid(multipartClass))
				multipartClass="com.jalnovia.frame.bean.ApacheMpReqHandler";
			IMultipartRequestHandler multipart = null;
			try
			{
				multipart = (IMultipartRequestHandler) Class
						.forName(multipartClass).newInstance();
			}
			catch (Exception e)
			{
				throw new ServletException("create MultipartClass instance exception: "+e.getMessage());
			}
			multipart.handleRequest(request, encoding);
			// The handler is kept as a request attribute so later code can reach the parsed
			// multipart data.
			request.setAttribute("MultipartRequestHandler", multipart);
			multipartElements = multipart.getAllElements();
			names.addAll(multipartElements.keySet());
		}
		String[] tmpArr;
		for (Iterator it = names.iterator(); it.hasNext();)
		{
			String name = (String) it.next();
			String stripped=name;
			// A name must start with prefix and end with suffix or it is left out; with prefix
			// "q_" and suffix "_s", "q_name_s" is stored as "name" and "name" is skipped. Two
			// names that strip to the same key overwrite each other in set order.
			if (prefix!=null)
			{
				if (stripped.startsWith(prefix))
					stripped=stripped.substring(prefix.length());
				else
					continue;
			}
			if (suffix!=null)
			{
				if (stripped.endsWith(suffix))
					stripped=stripped.substring(0,stripped.length()-suffix.length());
				else
					continue;
			}				
			// Parameter values are stored as String[]; only names without parameter values take
			// the multipart element, which is a String or a file object.
			tmpArr = request.getParameterValues(name);
			if ( tmpArr != null)
			{
				reqMap.put(stripped, tmpArr);
			}
			else if (isMultipart)
			{
				//只放入Object,不放入String[]型
				reqMap.put(stripped,multipartElements.get(name));
			}	
			
		}
		// String.valueOf turns a missing header or parameter into "null", so the comparison never
		// meets a null; either the header or the parameter set to "true" makes all values
		// URL-decoded.
		String extjs=String.valueOf(request.getHeader("extjs"));
		if (extjs.equals("true"))
		{
			doCvtRequestMapEncoding(reqMap, encoding, "UTF-8");
		}else{
			extjs=String.valueOf(request.getParameter("extjs"));
			if (extjs.equals("true"))
			{
				doCvtRequestMapEncoding(reqMap, encoding, "UTF-8");
			}
		}
		// Storing the map under REQUEST_PARA_MAP replaces any earlier one and switches getStrPara
		// and the other map-based getters over to it.
		request.setAttribute(REQUEST_PARA_MAP, reqMap);
		return reqMap;
	}

	public static boolean isMultipart(HttpServletRequest request)
	{
		boolean isMultipart = false;
		String contentType = request.getContentType();
		String method = request.getMethod();
		// The content type check is case-sensitive and prefix-based, so "multipart/form-data;
		// boundary=..." counts, while the method check ignores case and accepts only POST.
		if (contentType != null
				&& contentType.startsWith("multipart/form-data")
				&& method.equalsIgnoreCase("POST"))
		{
			isMultipart = true;
		}
		return isMultipart;
	}
	
	public static void doCvtRequestMapEncoding(Map reqMap,String fromEncoding,String toEncoding)
	{
		Iterator itr=reqMap.entrySet().iterator();
		while (itr.hasNext())
		{
			Map.Entry curEntry=(Map.Entry)itr.next();
			Object val=curEntry.getValue();
			// Values are URL-decoded as UTF-8, so "a%20b" and "a+b" both become "a b"; null values
			// are skipped.
			if (val==null)
				continue;
			try
			{
				if (val instanceof String[])
				{
					// Arrays are decoded in place, so elements before a failing one stay decoded;
					// a String is decoded into val and written back through setValue, and a failed
					// decode logs the key and keeps the old value.
					String[] strArr=(String[])val;
					for (int i=0;i<strArr.length;i++)
						 strArr[i]=URLDecoder.decode(strArr[i],"UTF-8");
				}
				else
				if (val instanceof String)
					val=URLDecoder.decode((String)val,"UTF-8");
			}
			catch (Exception e)
			{
				System.out.println(curEntry.getKey()+" err.");
				e.printStackTrace(System.out);
			}
			curEntry.setValue(val);
		}
		return;
    } 

	public static void doPrepDown(HttpServletResponse response,
			String fileName)
	{
		String newFileName=null;
		String encode="UTF-8";
		try {
			// URL-encoding the name keeps non-ASCII characters valid in the header; URLEncoder
			// turns spaces into "+".
			newFileName = URLEncoder.encode(
				fileName, encode);
		} catch (UnsupportedEncodingException e) { }
		// These headers must be set before any body bytes are written, which is why doFileDown
		// calls this first.
		response.setContentType("application/x-msdownload;charset="+encode);
		response.setHeader("Content-Disposition",
				"attachment;filename=\""+newFileName+"\"");
	}
	public static void doFileDown(HttpServletResponse response,
			String filePath,String fileName)
	{
		if (!General.isValid(filePath)||!General.isValid(fileName))
			return;
		// The separator is appended so that joining path and name yields a real child path.
		if (!filePath.endsWith(File.separator))
			filePath=filePath+File.separator;
		// A file name that normalizes outside filePath, such as "../x", or a missing file makes the
		// download return without touching the response.
		if (!isInsideDir(filePath, filePath+fileName))
			return;
		FileInputStream fis=null;
		try
		{
			fis=new FileInputStream(filePath+fileName);
		}
		catch (FileNotFoundException e)
		{
			// A missing file is logged and the method returns before any header is set.
			e.printStackTrace(System.out);
			return;
		}
		// The stream is closed in finally even when copying fails.
		try
		{
			doFileDown(response, fis, fileName);
		}
		finally
		{
			if (fis!=null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace(System.out);
				}
			}
		}
		return;
	}
	
	private static boolean isInsideDir(String dirPath, String fullPath)
	{
		// Both paths are made absolute and normalized, and Path.startsWith compares whole name
		// elements, so "/data/files2/x" is not inside "/data/files". For "/data/files/" with
		// "../etc/x" the target normalizes to "/data/etc/x" and is rejected; a target equal to the
		// directory, as with ".", is rejected too.
		Path base=new File(dirPath).getAbsoluteFile().toPath().normalize();
		Path target=new File(fullPath).getAbsoluteFile().toPath().normalize();
		return target.startsWith(base) && !target.equals(base);
	}

	public static void doFileDown(HttpServletResponse response,InputStream is,
			String fileName)
	{
		doPrepDown(response, fileName);
		try
		{
		     // Copies in 1024-byte chunks until read returns -1 at end of stream. The caller owns
		     // the input stream, which is not closed here, and a failure is only logged, so the
		     // response may be cut off partway.
		     byte b[]=new byte[1024];
		     int iRead=0;
		     OutputStream os=response.getOutputStream();
		     while ((iRead=is.read(b))>0)
		     	os.write(b,0,iRead);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
	    }    
	}
	public static void doFileDown(HttpServletResponse response,
			String absFileName)
	{
		if (!General.isValid(absFileName))
			return;
		int iPos=0;
		String filePath=null;
		String fileName=null;
		// Splits at the last platform separator, so "/data/files/a.txt" gives path "/data/files"
		// and name "a.txt"; a name without a separator gets an empty path.
		iPos=absFileName.lastIndexOf(File.separator);
		if (iPos<0)
		{
			filePath="";
			fileName=absFileName;
		}
		else
		{
			filePath=absFileName.substring(0,iPos);
			fileName=absFileName.substring(iPos+1);
		}
		doFileDown(response, filePath, fileName);
		return;
	}
	
	public static Object getAttribute(
		     HttpServletRequest request,
		     String name)
	{
		return request.getAttribute(name);
  }
  public static Object getAttribute(
	     HttpServletRequest request,
	     String name,
	     Object dftVal)
  {
	  Object obj=request.getAttribute(name);
	  return (obj==null)?dftVal:obj;
  }
  public static Object getAttribute(
     HttpServletRequest request,
     String name, 
     Class clazz)
  {
	  Object obj=request.getAttribute(name);
	  // A missing attribute is replaced by a new instance from the no-argument constructor, not
	  // stored in the request; if construction fails the error is printed and null is returned.
	  if (obj==null)
	  {
		  try
		  {
			  obj=clazz.newInstance();
		  }
		  catch (Exception ex)
		  {
			  ex.printStackTrace();
		  }
	  }
	  return obj;
  }
  public static void doClearSession(HttpServletRequest request)
  {
	  // getSession(false) keeps this from creating a session; each session attribute whose name
	  // matches a current request attribute name is removed.
	  HttpSession session=request.getSession(false);
	  if (session==null)
		  return;
	  Enumeration enm=request.getAttributeNames();
	  while (enm.hasMoreElements())
	  {
		  String curAttr=(String)enm.nextElement();
		  session.removeAttribute(curAttr);
	  }
	  return ;
  }  
  
  public static Object getSession(
	     HttpServletRequest request,
	     String name)
	{
		HttpSession session=request.getSession();
		return session.getAttribute(name);
  }
	public static Object getSession(
	     HttpServletRequest request,
	     String name,
	     Object dftVal)
	{
		HttpSession session=request.getSession();
		Object obj=session.getAttribute(name);
		if (obj==null)
			obj=dftVal;
		return obj;
	}
	public static Object getSession(
	     HttpServletRequest request,
	     String name,
	     Class clazz)
	{
		HttpSession session=request.getSession();
		// Like the request attribute version, a fresh instance is returned but never put into the
		// session.
		Object obj=session.getAttribute(name);
		if (obj==null)
		{
		  try
		  {
			  obj=clazz.newInstance();
		  }
		  catch (Exception ex)
		  {
			  ex.printStackTrace();
		  }
	    }
		return obj;
	}
	
	
	public static Object popSession(
		     HttpServletRequest request,
		     String name)
	{
		Object outVal=null;
		// Reads and then removes the value, so a second call for the same name returns null.
		HttpSession session=request.getSession();
		outVal=session.getAttribute(name);
		session.removeAttribute(name);
		return outVal;
	}

	/**
	 * 在http请求中获取cookie
	 * @param path 路径
	 * @param cookieName cookie名
	 */
	public static Cookie getCookie(HttpServletRequest request,String path,String cookieName)
	{
		Cookie[] cookies=request.getCookies();
		if (cookies==null)
			return null;
		Cookie curCookie=null;
		for (int i=0;i<cookies.length;i++)
		{
			curCookie=cookies[i];
			// With a null path the first cookie with a matching name wins; otherwise the cookie's
			// path must equal the given path exactly.
			if (curCookie.getName().equals(cookieName))
			{
				if (path==null)
					return curCookie;
				if (path.equals(curCookie.getPath()))
					return curCookie;
			}
		}
		return null; 
	}
	public static String getCookieValue(HttpServletRequest request,String path,String cookieName)
	{
		Cookie cookie=getCookie(request,path,cookieName);
		return (cookie==null)?null:cookie.getValue();
	}	
	/**
	 * 从request请求中获得web目录
	 * @return web目录
	 */
	public static String getWebPath(HttpServletRequest request)
	{
		// The result is cached as a request attribute so later calls skip the computation. The
		// servlet path must contain "/", and "/comp" gives the empty string.
		String webPath=(String)request.getAttribute("CTRL.webPath");
  	if (webPath==null)
  	{ //servletPath : /compress/comp, webPath : /compress
  		String servletPath=request.getServletPath();
  		webPath=servletPath.substring(0,servletPath.lastIndexOf("/"));
  		request.setAttribute("CTRL.webPath", webPath);
  	}
  	return webPath;
	}
	
	public static String getBufferString(HttpServletRequest request) throws IOException
	{
		return getBufferString(request,"GBK");
	}
	public static String getBufferString(HttpServletRequest request,String encoding) throws IOException
	{
		// Reads the raw request body, so nothing else may have consumed the input stream first;
		// the encoding defaults to GBK.
		ServletInputStream sis=request.getInputStream();
		return FileUtil.getString(sis, encoding);
	}	
	
	public static void doWriteXml(HttpServletResponse response,String xml) throws IOException
	{
		doWriteXml(response,xml,"GBK");
	}
	
	public static void doWriteXml(HttpServletResponse response,String xml, String encoding) throws IOException
	{
		PrintWriter pw=null;
		// The content type is set before getWriter so that the writer uses the given charset; the
		// writer is neither flushed nor closed here.
		response.setContentType("text/xml; charset="+encoding);
		pw=response.getWriter();
		pw.print(xml);
	}
	
	public static void doWriteJson(HttpServletResponse response,String json) throws IOException
	{
		doWriteJson(response,json,"GBK");
	}
	
	public static void doWriteJson(HttpServletResponse response,String json, String encoding) throws IOException
	{
		PrintWriter pw=null;
		// JSON is sent with a text/html content type in the given charset, GBK by default.
		response.setContentType("text/html; charset="+encoding);
		pw=response.getWriter();
		pw.print(json);
	}

	public static void doForward(HttpServletRequest request,
			HttpServletResponse response,String fwdUrl) throws ServletException, IOException
	{
		RequestDispatcher rd=request.getRequestDispatcher(fwdUrl);
		rd.forward(request, response);
		// This log line runs only after forward returns, when the target has produced the
		// response.
		System.out.println("@############## Servlet("+
				request.getServletPath()+")"+
				": forwarding to "+fwdUrl+"; "+request.getQueryString()+". ##############@");
		return;
	}
	
	public static void doInfo(HttpServletRequest request,
			HttpServletResponse response,String pageMsg,String pageUrl)
	{
		// The message page reads guiType, message and pageUrl from the request; forward failures
		// are only logged.
		request.setAttribute("guiType","info");
		request.setAttribute("message",pageMsg);
		request.setAttribute("pageUrl",pageUrl);
		try {
			doForward(request, response, CtrlServlet.getMessagePageUrl());
		} catch (Exception e) {
			General.doPrintLog(e);
		}
		return;
	}
	
	public static void doAlert(HttpServletRequest request,
			HttpServletResponse response,String pageMsg,String pageUrl)
	{
		request.setAttribute("guiType","alert");
		request.setAttribute("message",pageMsg);
		request.setAttribute("pageUrl",pageUrl);
		try 
		{
			doForward(request, response, CtrlServlet.getMessagePageUrl());
		} catch (Exception e) {
			General.doPrintLog(e);
		}
		return;
	}
	public static void doConfirm(HttpServletRequest request,
			HttpServletResponse response,String pageMsg,String pageUrl,String cancelUrl)
	{
		request.setAttribute("guiType","confirm");
		request.setAttribute("message",pageMsg);
		request.setAttribute("pageUrl",pageUrl);
        // Only cancelUrl is prefixed with the context path; pageUrl is passed on exactly as given.
        request.setAttribute("cancelUrl",request.getContextPath()+cancelUrl);
		try 
		{
			doForward(request, response, CtrlServlet.getMessagePageUrl());
		} catch (Exception e) {
			General.doPrintLog(e);
		}
		return;
	}
	public static void doError(HttpServletRequest request,
			HttpServletResponse response,MultiLangResult mlResult,String pageUrl)
	{
		// The request is attached to the result before getMsg and getDetail are called, so both
		// read with the request set.
		mlResult.setRequest(request);
		doError(request, response, mlResult.getMsg(), mlResult.getDetail(), pageUrl);
		return;
	}
	
	public static void doError(HttpServletRequest request,
			HttpServletResponse response,AiResult opResult,String pageUrl)
	{
		doError(request, response, opResult.getMsg(), opResult.getDetail(), pageUrl);
		return;
	}
	
	public static void doError(HttpServletRequest request,
			HttpServletResponse response,String pageMsg,String detailMsg,String pageUrl)
	{
		// Error pages also receive a detail attribute alongside the message and pageUrl used by
		// the other message helpers.
		request.setAttribute("guiType","error");
		request.setAttribute("message",pageMsg);
		request.setAttribute("detail",detailMsg);
		request.setAttribute("pageUrl",pageUrl);
		try 
		{
			doForward(request, response, CtrlServlet.getMessagePageUrl());
		} catch (Exception e) {
			General.doPrintLog(e);
		}
		return;
	}	
}
