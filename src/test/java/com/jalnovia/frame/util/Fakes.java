/*
 * Builds servlet objects so parsers and utilities can be called without a container. It provides a
 * ServletInputStream over a byte array, a request, session and context made from dynamic proxies
 * backed by maps, and a multipart body builder. The proxies answer every method by map lookup, so
 * only the calls the tests make return meaningful values.
 */
package com.jalnovia.frame.util;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** 测试用：不经容器调用的解析器所需的请求与输入流 */
public class Fakes {

	public static ServletInputStream stream(byte[] data) {
		final ByteArrayInputStream bis = new ByteArrayInputStream(data);
		return new ServletInputStream() {
			public int read() {
				return bis.read();
			}
			public boolean isFinished() {
				// Finished once every byte has been read; read returns -1 from then on.
				return bis.available() == 0;
			}
			public boolean isReady() {
				return true;
			}
			public void setReadListener(ReadListener rl) {
			}
		};
	}

	/** 请求的参数来自params(无参数的方法按方法名取)，其session的ServletContext的属性来自contextAttrs */
	public static HttpServletRequest request(final Map params, final Map contextAttrs) {
		// Every call on the context looks up its first argument in contextAttrs, e.g.
		// getAttribute(name).
		final Object context = proxy(ServletContext.class, contextAttrs);
		final Object session = Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class[] { HttpSession.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						// Every other session method returns null, and a method with a primitive
						// return type would throw NullPointerException through the proxy.
						return m.getName().equals("getServletContext") ? context : null;
					}
				});
		return (HttpServletRequest) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						// A call without arguments is looked up by its method name; a call with
						// arguments is looked up by its first argument, so getParameter("lang")
						// and getAttribute("lang") return the same entry.
						return m.getName().equals("getSession") ? session : params.get(args == null ? m.getName() : args[0]);
					}
				});
	}

	private static Object proxy(Class clazz, final Map attrs) {
		return Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class[] { clazz }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				// Only calls with at least one argument can be made, and a null attrs map allows
				// no calls at all.
				return attrs.get(args[0]);
			}
		});
	}

	/** 以boundary(不含前导"--")组成multipart请求体；每项为{name, value}或{name, fileName, contentType, content} */
	public static byte[] multipart(String boundary, String[][] parts) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(parts[i][0]).append("\"");
			if (parts[i].length > 2)
				sb.append("; filename=\"").append(parts[i][1]).append("\"\r\nContent-Type: ").append(parts[i][2]);
			// The value or content is always the last element, so both part shapes work. For
			// example, {"a","1"} with boundary B gives --B, the disposition line for a, a blank
			// line, then 1.
			sb.append("\r\n\r\n").append(parts[i][parts[i].length - 1]).append("\r\n");
		}
		// The closing delimiter puts "--" after the boundary.
		sb.append("--").append(boundary).append("--\r\n");
		return sb.toString().getBytes("UTF-8");
	}
}
