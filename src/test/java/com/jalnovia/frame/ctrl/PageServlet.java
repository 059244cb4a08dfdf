/*
 * Stands in for a view. The framework forwards here, and this servlet prints as plain text the
 * servlet path it was reached by and the attributes a ctrl left on the request. Names are sorted
 * so the output order is stable for assertions.
 */
package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.bean.AiResult;
import com.jalnovia.frame.bean.MultiLangResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 测试用，代替JSP页面：写出转向到的路径和请求中的String属性及操作结果 */
public class PageServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("page=" + request.getServletPath());
		List names = Collections.list(request.getAttributeNames());
		Collections.sort(names);
		for (Iterator it = names.iterator(); it.hasNext();) {
			String name = (String) it.next();
			Object value = request.getAttribute(name);
			// A MultiLangResult is given the request before its message is read, so the language
			// can be taken from that request.
			if (value instanceof MultiLangResult)
				((MultiLangResult) value).setRequest(request);
			// Results print as msg|detail. Other non-String attributes, and container ones under
			// javax. or org., are skipped.
			if (value instanceof AiResult)
				out.println(name + "=" + ((AiResult) value).getMsg() + "|" + ((AiResult) value).getDetail());
			else if (value instanceof String && !name.startsWith("javax.") && !name.startsWith("org."))
				out.println(name + "=" + value);
		}
	}
}
