package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.util.General;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Title: Controller基类
 * <p>Description:处理Web请求，包括接受参数、调用处理
 * 
 */
public abstract class BaseCtrl {

	/**
	 * 不进行转向，成功
	 */
	public static final String GLB_FWD_NONE = "glb_fwd_none";
	/**
	 * 错误
	 */
	public static final String GLB_FWD_ERROR = "glb_fwd_error";
	/**
	 * 自定义跳转
	 */
	public static final String GLB_FWD_CUSTOM = "glb_fwd_custom->";
	/**
	 * 全局跳转
	 */
	public static final String GLB_FWD_GLOBAL = "glb_fwd_global->";

	private CtrlServlet servlet = null;

	/**
	 * 实际执行Ctrl方法的参数值，通过method参数获得
	 * 
	 * @param baseForm BaseForm
	 * @return String 返回值
	 * @throws CtrlException 异常
	 * @throws IOException 异常
	 * @throws ServletException 异常
	 */
	public String perform(BaseForm baseForm) throws CtrlException,
			IOException, ServletException {
		// 1 -------- 获得要执行的方法名称
		String methodName = baseForm.getMethod();
		// With no method parameter, doDefault is used and written back to the form, so later code
		// sees which method ran; getRealMethod is skipped in this case.
		if (methodName == null) {
			methodName = "doDefault";
			baseForm.setMethod(methodName);
		} else {
			// Subclasses can override getRealMethod to map the request value to a different method
			// name.
			methodName = getRealMethod(methodName);
		}
		// 2 -------- 获得实际执行方法的结果
		Object[] paraObjArr = new Object[] { baseForm};
		// Lookup uses the form's runtime class, so the ctrl method must be public and declare
		// exactly the concrete form class as its only parameter.
		Object rtnObj = getMethodResult(baseForm.getRequest(), this, methodName, paraObjArr);
		// A null return also fails this check and raises CtrlException.
		if (rtnObj instanceof String) {
			return (String) rtnObj;
		} else {
			throw new CtrlException("错误的返回类型:" + methodName);
		}
	}

	/**
	 * 设置对应的servlet
	 * 
	 * @param servlet Servlet
	 */
	void setServlet(CtrlServlet servlet) {
		this.servlet = servlet;
	}

	/**
	 * 取得对应的servlet
	 * 
	 * @return CtrlServlet
	 */
	public CtrlServlet getServlet() {
		return this.servlet;
	}

	/**
	 * 设置自定义跳转
	 * 
	 * @param url String 自定义跳转
	 * @return String 返回值
	 */
	public String getCustomFwd(String url) {
		// The URL is appended directly, e.g. "a.jsp" gives "glb_fwd_custom->a.jsp".
		return GLB_FWD_CUSTOM + url;
	}

	/**
	 * 设置全局跳转
	 * 
	 * @param url String 全局跳转
	 * @return String 返回值
	 */
	public String getGlobalFwd(String url) {
		return GLB_FWD_GLOBAL + url;
	}

	/**
	 * 获得response的PrintWriter对象
	 * 
	 * @param form BaseForm
	 * @return PrintWriter
	 * @throws CtrlException 异常
	 */
	public PrintWriter getWriter(BaseForm form) throws CtrlException {
		// The content type must be set before getWriter; once the writer is taken, the charset can
		// no longer change.
		form.getResponse().setContentType(getServlet().getContentType());
		try {
			return form.getResponse().getWriter();
		} catch (IOException e) {
			e.printStackTrace(System.out);
			throw new CtrlException("从response中获取Writer出错(msg:"
					+ e.getMessage() + ")");
		}
	}

	/**
	 * 返回response的ServletOutputSream对象
	 * 
	 * @param form BaseForm
	 * @return ServletOutputStream
	 * @throws CtrlException 异常
	 */
	public ServletOutputStream getOutputStream(BaseForm form)
			throws CtrlException {
		try {
			return form.getResponse().getOutputStream();
		} catch (IOException e) {
			e.printStackTrace(System.out);
			throw new CtrlException("从response中获取OutputStream出错(msg:"
					+ e.getMessage() + ")");
		}
	}
	
	/**
	 * 得到表单
	 * @param request request
	 * @return BaseForm
	 */
	public static BaseForm getBaseForm(HttpServletRequest request) {
		return (BaseForm) request.getAttribute(BaseForm.REQ_ATTR_FORM);
	}
	
	/**
	 * 得到根据表单得到的request查询条件Map
	 * @param request request
	 * @return Map
	 */
	public static Map getRequestMap(HttpServletRequest request) {
		BaseForm form = getBaseForm(request);
		if (form != null) {
			return form.getRequestMap();
		} else {
			// With no form in the request, a fresh empty map is returned, so changes to it are not
			// kept anywhere.
			return new HashMap();
		}			
	}

	/**
	 * 得到方法的返回值，本方法能够相对准确的找到对应的方法，并执行 主要通过参数类型动态进行反射调用，运行时决定要调用的方法
	 * 
	 * @param request request
	 * @param obj 执行方法的实例（不应为String）
	 * @param methodName 方法名称
	 * @param paraObjArr 参数Object[]
	 * @return 返回的结果
	 * @throws CtrlException 异常
	 */
	public static Object getMethodResult(HttpServletRequest request, Object obj, String methodName, Object[] paraObjArr)
			throws CtrlException {
		Class[] paraTypeArr = new Class[paraObjArr.length];
		for (int i = 0; i < paraTypeArr.length; i++) {
			// Every argument must be non-null, or getClass throws NullPointerException; the exact
			// runtime classes become the signature.
			paraTypeArr[i] = paraObjArr[i].getClass();
		}
		return getMethodResult(request, obj, methodName, paraObjArr, paraTypeArr, null);
	}

	/**
	 * 得到方法的返回值
	 * 
	 * @param request request
	 * @param obj 执行方法的实例（不应为String）
	 * @param methodName 方法名称
	 * @param paraObjArr 参数值的Object[]
	 * @param paraTypeArr 参数类型Class[]
	 * @param methodRtnClass 必须返回的类型
	 * @return Object
	 * @throws CtrlException 异常
	 */
	public static Object getMethodResult(HttpServletRequest request, Object obj, String methodName, Object[] paraObjArr,
			Class[] paraTypeArr, Class methodRtnClass) throws CtrlException {
		// 1 -------- 判断对应的方法是否存在
		Method method = null;
		try {
			// getMethod matches public methods only, including inherited ones, and needs exact
			// parameter types.
			method = obj.getClass().getMethod(methodName, paraTypeArr);
		} catch (SecurityException e) {
			e.printStackTrace(System.out);
			throw new CtrlException("SecurityException:" + e.getMessage());
		} catch (NoSuchMethodException e) {
			// For doDefault, the message depends on whether the request carried a method parameter
			// at all.
			if (methodName.equals("doDefault")) {
				if (General.isValid(request.getParameter("method"))) {
					throw new CtrlException("错误的Ctrl方法:" + methodName);
				} else {
					throw new CtrlException("你调用Ctrl时没有指定method参数");
				}
			} else {
				throw new CtrlException("错误的Ctrl方法:" + methodName);
			}
		}
		// 2 -------- 判断方法的返回值类型
		if (methodRtnClass != null) {
			// Types are compared by name, so int and Integer do not match.
			if (!methodRtnClass.getName().equals(method.getReturnType().getName())) {
				throw new CtrlException("错误的方法返回类型:" + method.getReturnType().getName() + "; 必须为"
						+ methodRtnClass.getName());
			}
		}
		try {
			return method.invoke(obj, paraObjArr);
		} catch (InvocationTargetException e) {
			// The invoked method's own exception arrives wrapped; a CtrlException is rethrown as
			// is, and anything else is reduced to its message.
			Throwable t = e.getCause();
			if (t instanceof CtrlException) {
				// ctrl自己抛出的异常，不new，免得将真正的信息抹去
				throw (CtrlException) t;
			} else {
				t.printStackTrace(System.out);
				throw new CtrlException("运行时错误:" + t.getMessage());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace(System.out);
			throw new CtrlException("参数错误:" + e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace(System.out);
			throw new CtrlException("非法入口:" + e.getMessage());
		}
	}

	/**
	 * 处理method中实际要运行的方法 在一般控制器基类中，该方法原样返回method，子类可进行覆盖，自定义如何进行方法分派。
	 * 
	 * @param methodPara String
	 * @return String
	 */
	protected String getRealMethod(String methodPara) {
		return methodPara;
	}

}
