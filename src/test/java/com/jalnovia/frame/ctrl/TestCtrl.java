/*
 * Each method exercises one framework path: a kind of forward (named, custom, global or none), a
 * thrown failure, multipart upload, file download, the ServletUtil readers, the error page, paging
 * or a session form. The framework binds request parameters into the form passed in. Methods that
 * write the response themselves return GLB_FWD_NONE so no forward follows. The others leave String
 * attributes for PageServlet to print.
 */
package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.bean.IFileInfo;
import com.jalnovia.frame.bean.MultiLang;
import com.jalnovia.frame.bean.Navigate;
import com.jalnovia.frame.util.AiUtil;
import com.jalnovia.frame.util.General;
import com.jalnovia.frame.util.ServletUtil;

import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/** 测试用Ctrl：每个方法演示一种转向或一个ServletUtil的功能 */
public class TestCtrl extends BaseCtrl {
	/**
	 * Directory served by down; set by the test before requests.
	 */
	public static String downDir;

	public String doDefault(TestForm form) {
		form.getRequest().setAttribute("ran", "doDefault");
		return "ok";
	}

	public String save(TestForm form) {
		// Records the dispatched method name so a test can see which method ran.
		form.getRequest().setAttribute("ran", form.getMethod());
		form.getRequest().setAttribute("name", form.getName());
		// Stored as a String because PageServlet prints only String attributes; tags are joined
		// with commas for the same reason.
		form.getRequest().setAttribute("age", String.valueOf(form.getAge()));
		form.getRequest().setAttribute("tags", General.getStrJoin(form.getTags(), ","));
		return "abs";
	}

	public String custom(TestForm form) {
		return getCustomFwd("/custom.jsp");
	}

	public String global(TestForm form) {
		return getGlobalFwd("home");
	}

	public String none(TestForm form) throws CtrlException {
		// Output goes straight to the response, so no view is rendered.
		getWriter(form).print("written by ctrl");
		return GLB_FWD_NONE;
	}

	public String fail(TestForm form) throws CtrlException {
		throw new CtrlException("custom failure");
	}

	public String boom(TestForm form) {
		throw new IllegalStateException("boom");
	}

	public String lang(TestForm form) throws CtrlException {
		// Carries only a message code. The text is resolved per request through the web context,
		// e.g. "zh:err.code" with TestWebContext.
		throw new MultiLangCtrlException(new MultiLang("err.code"));
	}

	public String nofwd(TestForm form) {
		return "missing";
	}

	public String upload(TestForm form) throws Exception {
		HttpServletRequest request = form.getRequest();
		IFileInfo fi = ServletUtil.getFilePara(request, "file");
		PrintWriter out = getWriter(form);
		out.println("name=" + form.getName() + ";tags=" + General.getStrJoin(ServletUtil.getStrArrPara(request, "tags"), ","));
		out.println("file=" + fi.getFileName() + ";size=" + fi.getSize() + ";bytes=" + new String(fi.getBytes(), "UTF-8"));
		// Checks that the form's file field and getFilePara return the same object, and lists the
		// file fields the multipart handler parsed.
		out.print("formFile=" + (form.getFile() == fi) + ";handler=" + form.getMultiPartRequestHandler().getFileElements().keySet());
		return GLB_FWD_NONE;
	}

	public String down(TestForm form) {
		ServletUtil.doFileDown(form.getResponse(), downDir, form.getName());
		return GLB_FWD_NONE;
	}

	public String util(TestForm form) throws Exception {
		HttpServletRequest request = form.getRequest();
		// Set before reading so the attribute and session readers have values. "x" is absent
		// everywhere, so each call with a default shows that default, e.g. -1, true, "dft", 3L,
		// "none" and 4.
		request.setAttribute("n", "7");
		request.getSession().setAttribute("s", "2.5");
		PrintWriter out = getWriter(form);
		out.println("int=" + ServletUtil.getIntPara(request, "i") + "," + ServletUtil.getIntPara(request, "x", -1)
				+ ";long=" + ServletUtil.getLongPara(request, "i", 9L) + ";short=" + ServletUtil.getShortPara(request, "i")
				+ ";double=" + ServletUtil.getDoublePara(request, "d") + ";bool=" + ServletUtil.getBoolPara(request, "b")
				+ "," + ServletUtil.getBoolPara(request, "x", true) + ";str=" + ServletUtil.getStrPara(request, "x", "dft"));
		out.println("attr=" + ServletUtil.getIntAttr(request, "n") + "," + ServletUtil.getLongAttr(request, "x", 3L)
				+ "," + ServletUtil.getStrAttr(request, "x", "none") + ";session=" + ServletUtil.getDoubleSession(request, "s")
				+ "," + ServletUtil.getIntSession(request, "x", 4) + ";getString=" + ServletUtil.getString(request, "n"));
		// Copied into a TreeMap so the keys print sorted and the output is stable.
		Map map = new TreeMap(ServletUtil.doParseRequestMap(request, "UTF-8", null, "q_", "_v"));
		out.println("map=" + map.keySet() + "=" + ServletUtil.getString(map, "a") + ";cookie="
				+ ServletUtil.getCookieValue(request, null, "ck") + ";webPath=" + ServletUtil.getWebPath(request));
		return GLB_FWD_NONE;
	}

	public String extjs(TestForm form) throws CtrlException {
		getWriter(form).print("name=" + form.getName());
		return GLB_FWD_NONE;
	}

	public String error(TestForm form) {
		// Writes the error response itself, so no forward follows.
		ServletUtil.doError(form.getRequest(), form.getResponse(), "bad input", "field name", "/back.do");
		return GLB_FWD_NONE;
	}

	public String page(TestForm form) throws CtrlException {
		Navigate nav = AiUtil.getNavigateAutoSet(form.getRequest(), form.getResponse());
		getWriter(form).print("size=" + nav.getPageSize() + ";count=" + nav.getPageCount() + ";offset="
				+ nav.getPageOffset() + ";tail=" + nav.getPageTail());
		return GLB_FWD_NONE;
	}

	/**
	 * Takes a form stored in the session, so memo can hold a value bound by an earlier request of
	 * the same session.
	 */
	public String memo(TestSessionForm form) throws CtrlException {
		getWriter(form).print("memo=" + form.getMemo());
		return GLB_FWD_NONE;
	}
}
