/*
 * Routes every GET and POST through perform, which runs one request end to end. It finds the
 * module's CtrlDesc in the shared CtrlCollection singleton, gets a cached BaseCtrl and a BaseForm
 * (which may be held in the session), and populates the form. It then calls doPrepForm, the
 * controller's perform and doPrepPage, and doForward turns the returned forward name into a
 * dispatch, an error page or nothing. init must run first: it reads init parameters, fills the
 * collection through doLoadCtrl and registers path prefixes. Requests with no configured module go
 * to doSelfPerform instead.
 */
package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.bean.AiResult;
import com.jalnovia.frame.util.General;
import com.jalnovia.frame.util.ServletUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CtrlServlet extends HttpServlet {
    private static final long serialVersionUID = 8756506632635668402L;

    //是否调试模式
    private boolean debug = false;

    //当默认路径加载时，是否将路径名转换成小写模式。
    private boolean lowerCaseWebPath = false;

    //编码方式，缺省为GBK。
    private static String encodeType = "GBK";

    //设置返回类型与编码方式。
    private static String contentType = "text/html; charset=GBK";

    //返回提示信息结果的页面。
    private static String messagePageUrl = "/common/message.jsp";

    //控制器对象缓冲(多个请求同时读写)
    private Map ctrlMap = new Hashtable();

    //配置信息集合
    private CtrlCollection ctrlCltn = CtrlCollection.getInstance();

    //默认的Form类名
    private String defaultFormClass = "com.jalnovia.frame.ctrl.SessionForm";

    //缺省的MpReqHandler处理类名
    private String multipartClass = "com.jalnovia.frame.bean.ApacheMpReqHandler";

    public CtrlServlet() { }

    //初始化Servlet,获得配置参数，使用CtrlCollection单例来加载配置
    public void init() throws ServletException {
        //获得debug
        debug = General.getBool(getInitParameter("debug"));
        //获得对默认路径的转换与否，true表示转换为小写，false(缺省)表示不转换。
        lowerCaseWebPath = General.getBool(getInitParameter("lowerCaseWebPath"));
        // encodeType and contentType change together, so pages written directly by this servlet
        // use the same charset that perform uses to parse requests; for example, encodeType UTF-8
        // gives "text/html; charset=UTF-8". Both fields are static, so the last instance to
        // initialise sets them for every instance.
        String initEncodeType = getInitParameter("encodeType");
        if (initEncodeType != null) {
            encodeType = initEncodeType;
            contentType = new StringBuffer("text/html; charset=").append(initEncodeType).toString();
        }

        String initMsgPageUrl = getInitParameter("messagePageUrl");
        if (initMsgPageUrl != null) {
            messagePageUrl = initMsgPageUrl;
        }

        //加载配置
        doLoadCtrl();

        //处理默认路径前缀
        try {
            // cc is the same singleton as ctrlCltn, so the prefixes added here are seen by
            // getModuleByRequest on later requests.
            CtrlCollection cc = CtrlCollection.getInstance();
            String ctrlPathInfo = getInitParameter("ctrlPathInfo");
            // ctrlPathInfo has the form prefix|value||prefix|value. For "a|b||c|d", splitting on
            // "||" gives "a|b" and "c|d", and each is split on "|" to pass ("a","b") and then
            // ("c","d") to doAddPathPrefix. The check for a bar after position 0 skips values that
            // have no bar or start with one.
            if ((ctrlPathInfo != null) && (ctrlPathInfo.indexOf("|") > 0)) {
                String strArr[] = General.getStrArr(ctrlPathInfo, "||");
                for (int i = 0; i < strArr.length; i++) {
                    String tmpArr[] = General.getStrArr(strArr[i], "|");
                    cc.doAddPathPrefix(tmpArr[0], tmpArr[1]);
                }
            }

            // A blank or whitespace-only value keeps SessionForm as the default form class.
            String dftFormCls = getInitParameter("defaultFormClass");
            if ((dftFormCls != null) && (dftFormCls.trim().length() > 0)) {
                defaultFormClass = dftFormCls;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception in this block is rethrown as a ServletException that carries only the
            // message, which makes init fail.
            throw new ServletException(ex.getMessage());
        }
    }

    //Process the HTTP Get request
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        perform(request, response);
    }

    //Process the HTTP Post request
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        perform(request, response);
    }

    public void destroy() { }

    //该Servlet的主要处理逻辑
    protected void perform(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Every doShowTimeUsed call measures from this one start time, so the logged times add up
        // across the stages rather than timing each stage alone.
        long performBgnTime = System.currentTimeMillis();

        //module相当于ctrl.properties文件中配置的key值
        String module = CtrlCollection.getModuleByRequest(request);
        CtrlDesc curCd = ctrlCltn.getCtrlDesc(module);
        // The parsed parameter map is reused below, both for the real form and for the fallback
        // BaseForm.
        Map map = ServletUtil.doParseRequestMap(request, encodeType, multipartClass, null, null);
        // When no module matches, no controller or form is created and doForward is not reached.
        if (curCd == null) {
            doSelfPerform(request, response);
            return;
        }

        doWriteLog(new StringBuffer("@########## ").append(curCd.getCtrl()).append(":bgn perform......... @").append("User:").append(request.getSession().getId()).toString());

        BaseCtrl ctrl = null;
        BaseForm form = null;
        String fwdName = null;

        // Each failing stage sets fwdName to the error forward and leaves this labelled block, so
        // every configured request ends in exactly one doForward call with a non-null form.
        process: {
            try {
                ctrl = getCtrl(curCd.getCtrl());
                form = this.getForm(request, curCd.getForm());
            } catch (Exception e) {
                //取不到Form时，由一个BaseForm把错误带到信息页面
                if (form == null) {
                    form = new BaseForm();
                    try {
                        form.doInit(request, response, map, module);
                    } catch (CtrlException ce) {
                        // A failure to initialise the fallback form is only printed, and the error
                        // forward still goes ahead.
                        ce.printStackTrace(System.out);
                    }
                }
                fwdName = doException(request, response, form, e, new StringBuffer("模块(").append(module).append(")配置不正确").toString());
                break process;
            }

            doShowTimeUsed("getting ctrl and form", performBgnTime);
            ctrl.setServlet(this);
            try {
                //参数设置
                form.doInit(request, response, map, module);
            } catch (Exception e) {
                fwdName = doException(request, response, form, e, new StringBuffer("BeanUtils.populate异常(模块:").append(module).append(").").toString());
                break process; //需要检查设给form的参数的名称及数量何否正确
            }

            doShowTimeUsed("populate form", performBgnTime);

            //要由具体的Modul的具体Form类实现处理逻辑，并返回相应的forward name
            try {
                // doPrepPage runs only when ctrl.perform returns normally; if either prepare step
                // or perform throws, the catch clauses take over and the page is not prepared.
                form.doPrepForm();
                fwdName = ctrl.perform(form);
                form.doPrepPage();
            } catch (CtrlException e) { //Form抛出的异常Form自己就知道是个什么错误，所以简单地把异常信息都放在AiResult中返回即可。
                fwdName = doException(request, response, form, e);
            } catch (Exception e) { //Form抛出的异常Form自己就知道是个什么错误，所以简单地把异常信息都放在AiResult中返回即可。
                fwdName = doException(request, response, form, e);
            } catch (Throwable t) {
                fwdName = doException(request, response, form, t);
            }
        }

        doForward(fwdName, curCd, form);
        doShowTimeUsed("perform request", performBgnTime);
        doWriteLog(new StringBuffer("@########## ").append(curCd.getCtrl()).append(":end perform:").append(form.getMethod()).append(". @User:").append(form.getRequest().getSession().getId()).toString());
    }

    //获得相应的Ctrl类的一个单例
    protected BaseCtrl getCtrl(String ctrlClsName) throws Exception {
        // Controllers are created once per class name and shared by all requests, so any field a
        // controller keeps is seen by concurrent requests. The first read takes no lock. On a
        // miss, the map is checked again inside the lock, so two first requests cannot both create
        // an instance.
        BaseCtrl ctrl = (BaseCtrl) ctrlMap.get(ctrlClsName);
        if (ctrl == null) {
            synchronized (encodeType) {
                ctrl = (BaseCtrl) ctrlMap.get(ctrlClsName);
                if (ctrl == null) {
                    // The class is loaded and initialised with this servlet's class loader and
                    // needs a public no-argument constructor. A class that is not a BaseCtrl
                    // throws before it is cached, so every later request for it fails the same
                    // way.
                    Class clazz = Class.forName(ctrlClsName, true, this.getClass().getClassLoader());
                    Object obj = clazz.newInstance();
                    if (!(obj instanceof BaseCtrl)) {
                        throw new CtrlException(new StringBuffer("Ctrl类(").append(ctrlClsName).append(")必须继承BaseCtrl.").toString());
                    }

                    ctrl = (BaseCtrl) obj;
                    ctrlMap.put(ctrlClsName, ctrl);
                }
            }
        }

        return ctrl;
    }

    //获得相应的Form类的一个实例
    protected BaseForm getForm(HttpServletRequest request, String formClsName) throws Exception {
        BaseForm form = null;
        if (formClsName == null || formClsName.length() == 0) {
            formClsName = defaultFormClass;
        }

        // The session attribute key is the form's class name. Only ISessionForm instances are
        // stored, so other forms are created new on each request.
        form = (BaseForm) request.getSession().getAttribute(formClsName);
        if (form == null) {
            Class clazz = Class.forName(formClsName, true, this.getClass().getClassLoader());
            form = (BaseForm) clazz.newInstance();
            if (form instanceof ISessionForm) {
                request.getSession().setAttribute(formClsName, form);
            }
        } else {
            // A form reused from the session would otherwise carry the previous request's result
            // into this one.
            form.setResult(null);
            //method只对本次请求有效，没有时执行doDefault
            form.setMethod(null);
        }

        return form;
    }

    //异常等错误处理
    protected String doException(HttpServletRequest request, HttpServletResponse response, BaseForm form, Throwable t) {
        // This overload adds no message prefix, so the exception's own message is used as it
        // stands.
        return doException(request, response, form, t, null);
    }

    protected String doException(HttpServletRequest request, HttpServletResponse response, BaseForm form, Throwable t, String message) {
        //国际化信息要先有request才能取得
        if (t instanceof MultiLangCtrlException) {
            ((MultiLangCtrlException) t).setRequest(request);
        }
        t.printStackTrace(System.out);
        // The prefix is written into the exception's own AiResult. For example, a message
        // "模块(x)配置不正确" with a result message "m" becomes "模块(x)配置不正确,m".
        if (t instanceof CtrlException) {
            CtrlException ce = (CtrlException) t;
            if (message != null) {
                ce.getAiResult().setMsg(new StringBuffer(message).append(",").append(ce.getAiResult().getMsg()).toString());
            }

            form.setResult(ce.getAiResult());
        } else {
            // The caller's message replaces the exception's message instead of being added to it,
            // and the stack trace goes into the detail. The return value is always GLB_FWD_ERROR,
            // which makes doForward show form.getResult().
            String errMsg = (message != null) ? message : t.getMessage();
            form.setResult(new AiResult(1, errMsg, General.getStackTrace(t)));
        }

        return BaseCtrl.GLB_FWD_ERROR;
    }

    //由Ctrl自己主动处理（可能加载的时候出问题）
    protected void doSelfPerform(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        //返回一个页面，应该先设定返回的类型
        doWriteLog(new StringBuffer("@########## CtrlServlet:bgn perform @User:").append(request.getSession().getId()).toString());
        String servletPath = request.getServletPath();
        String curMethod = request.getParameter("method");
        response.setContentType(contentType);
        if (servletPath.indexOf("/ctrl.") == 0 || servletPath.indexOf("/*.") == 0) {
            if ((curMethod == null) || (curMethod.length() == 0)) {
                response.getWriter().println("<body style='background-color: #b1c1eb'>");
                response.getWriter().println("  <br><br><br><br>");
                response.getWriter().println("  <center>你好，这是CtrlServlet.</center>");
                response.getWriter().println("</body>");
            } else {
                if (curMethod.equals("reload") && !InetAddress.getByName(request.getRemoteAddr()).isLoopbackAddress()) {
                    //只能从本机重载配置
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    response.getWriter().println("<body style='background-color: #b1c1eb'>");
                    response.getWriter().println("  <br><br><br><br>");
                    response.getWriter().println("  <center>CtrlServlet: 只能从本机重载ctrl配置.</center>");
                    response.getWriter().println("</body>");
                } else if (curMethod.equals("reload")) {
                    //重载时其它请求等待，不会取不到ctrl
                    synchronized (ctrlCltn) {
                        // Clearing before loading drops modules that were removed from the files.
                        // ctrlMap is not cleared, so controller instances created earlier stay in
                        // use after a reload.
                        ctrlCltn.doClear();
                        doLoadCtrl();
                    }
                    response.getWriter().println("<body style='background-color: #b1c1eb'>");
                    response.getWriter().println("  <br><br><br><br>");
                    response.getWriter().println("  <center>CtrlServlet: 重载ctrl配置成功！</center>");
                    response.getWriter().println("</body>");
                } else {
                    response.getWriter().println("<body style='background-color: #b1c1eb'>");
                    response.getWriter().println("  <br><br><br><br>");
                    response.getWriter().println(new StringBuffer("  <center>你好，这是CtrlServlet; <br><br>\n").append("无法识别的method(").append(escapeHtml(curMethod)).append(").</center>").toString());
                    response.getWriter().println("</body>");
                }
            }
        } else {
            response.getWriter().println("<body style='background-color: #b1c1eb'>");
            response.getWriter().println("  <br><br><br><br>");
            response.getWriter().println(new StringBuffer("  <center>没有配置ctrl(").append(escapeHtml(servletPath)).append("),method为").append((curMethod != null) ? escapeHtml(curMethod) : "(空)").append(".</center>").toString());
            response.getWriter().println("</body>");
        }

        doWriteLog(new StringBuffer("@########## CtrlServlet:end perform @User:").append(request.getSession().getId()).toString());
    }

    //转义HTML特殊字符，避免请求内容原样输出到页面
    private static String escapeHtml(String str) {
        if (str == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    protected void doLoadCtrl() throws ServletException {
        InputStream is = null;
        //获得资源
        List isList = new ArrayList();
        // confFile is a comma-separated list of context-relative resources, and entries that are
        // not found are skipped without an error. Without confFile, ctrl.properties is read from
        // the class path.
        String confFile = getInitParameter("confFile");
        if (confFile != null) {
            String[] confFileArr = General.getStrArr(confFile, ",");
            for (int i = 0; i < confFileArr.length; i++) {
                is = getServletContext().getResourceAsStream(confFileArr[i]);
                if (is != null) {
                    isList.add(is);
                }
            }
        } else {
            is = this.getClass().getClassLoader().getResourceAsStream("ctrl.properties");
            if (is != null) {
                isList.add(is);
            }
        }

        // Files are processed in list order, but entries within one file come in Properties (hash
        // table) order, not in the order they appear in the file.
        for (int i = 0; i < isList.size(); i++) {
            Properties props = new Properties();
            try {
                // The stream is closed only after a successful load. A load failure stops the
                // whole load with a ServletException that names the exception class.
                props.load((InputStream) isList.get(i));
                ((InputStream) isList.get(i)).close();
            } catch (Exception e) {
                e.printStackTrace(System.out);
                throw new ServletException(new StringBuffer(e.getClass().getName()).append(":").append(e.getMessage()).toString());
            }

            //ctrl.properties中的模块名（相当于key）
            String curProp = null;
            for (Enumeration enm = props.propertyNames(); enm.hasMoreElements();) {
                curProp = (String) enm.nextElement();
                ctrlCltn.addCtrlProp(curProp, props.getProperty(curProp));
            }
        }
    }

    /**
     * NONE and ERROR must match exactly, while CUSTOM and GLOBAL are matched as prefixes. Only
     * names that are not special are looked up in the module's own forward map.
     */
    protected boolean isSpecialFwd(String fwdName) {
        boolean isSpecial = false;
        if (fwdName.equals(BaseCtrl.GLB_FWD_NONE)) {
            isSpecial = true;
        } else if (fwdName.equals(BaseCtrl.GLB_FWD_ERROR)) {
            isSpecial = true;
        } else if (fwdName.indexOf(BaseCtrl.GLB_FWD_CUSTOM) == 0) {
            isSpecial = true;
        } else if (fwdName.indexOf(BaseCtrl.GLB_FWD_GLOBAL) == 0) {
            isSpecial = true;
        }

        return isSpecial;
    }

    /**
     * The result is stored under its runtime class name, so a MultiLangResult is stored under that
     * class name and not under AiResult's.
     */
    protected void doProcessError(HttpServletRequest request, HttpServletResponse response, AiResult opResult) throws ServletException, IOException {
        String msgPageUrl = getMessagePageUrl();
        if (msgPageUrl != null) {
            request.setAttribute(opResult.getClass().getName(), opResult);
            request.getRequestDispatcher(msgPageUrl).forward(request, response);
        } else {
            response.setContentType(contentType);
            response.getWriter().println("<body style='background-color: #b1c1eb'>");
            response.getWriter().println("  <br><br><br><br>");
            response.getWriter().println(new StringBuffer("  <center>错误提示: ").append(opResult.getMsg()).append("</center>").toString());
            if (opResult.getDetail() != null) {
                response.getWriter().println(new StringBuffer("  <center>错误详情: ").append(opResult.getDetail()).append("</center>").toString());
            }

            response.getWriter().println("</body>");
        }
    }

    /**
     * The two brace-wrapped values of fwdPage are markers that choose the last step, not real
     * pages. GLB_FWD_NONE reaches the final else, so nothing is dispatched and the controller is
     * expected to have written the response itself.
     */
    protected void doForward(String fwdName, CtrlDesc curCd, BaseForm form) throws ServletException, IOException {
        String fwdPage = null;
        AiResult opResult = null;
        // A null or empty forward name is shown on the error page as "not_define".
        if (fwdName == null || fwdName.length() == 0) {
            opResult = new AiResult();
            opResult.setMsg("没有配置forward页面");
            fwdName = "not_define";
            fwdPage = "{error page}";
        } else if (!isSpecialFwd(fwdName)) {
            fwdPage = (String) curCd.getFwdMap().get(fwdName);
            if (fwdPage == null || fwdPage.length() == 0) {
                opResult = new AiResult();
                opResult.setMsg(new StringBuffer("没有找到配置的forward页面(").append(fwdName).append(")").toString());
                fwdName = new StringBuffer(fwdName).append("(not fount)").toString();
                fwdPage = "{error page}";
            }
        } else if (fwdName.equals(BaseCtrl.GLB_FWD_ERROR)) {
            opResult = form.getResult();
            fwdPage = "{error page}";
        } else if (fwdName.indexOf(BaseCtrl.GLB_FWD_CUSTOM) == 0) {
            // Whatever follows the custom prefix is used directly as the page path.
            fwdPage = fwdName.substring(BaseCtrl.GLB_FWD_CUSTOM.length());
        } else if (fwdName.indexOf(BaseCtrl.GLB_FWD_GLOBAL) == 0) {
            String newFwdName = fwdName.substring(BaseCtrl.GLB_FWD_GLOBAL.length());
            // Global forwards are looked up in the forward map of the module configured under the
            // key "global", not in the current module's map.
            curCd = ctrlCltn.getCtrlDesc("global");
            fwdPage = (String) curCd.getFwdMap().get(newFwdName);
            if (fwdPage == null || fwdPage.length() == 0) {
                opResult = new AiResult();
                opResult.setMsg(new StringBuffer("没有找到配置的global forward页面(").append(fwdName).append(")").toString());
                fwdName = new StringBuffer(fwdName).append("(not fount)").toString();
                fwdPage = "{error page}";
            }
        } else {
            fwdPage = "{user redirects directly}";
        }

        doWriteLog(new StringBuffer("@@@@ CtrlServlet.perform:forwarding to \"").append(fwdName).append("\"->\"").append(fwdPage).append("\"").toString());
        if (fwdPage.equals("{error page}")) {
            doProcessError(form.getRequest(), form.getResponse(), opResult);
        } else if (!fwdPage.equals("{user redirects directly}")) {
            // A relative page is resolved against the folder of the servlet path. For example,
            // servlet path "/user/list.do" and page "a.jsp" give "/user/a.jsp". With
            // lowerCaseWebPath on, "/User/list.do" gives "/user/a.jsp".
            if (fwdPage.charAt(0) != '/') {
                String servletPath = form.getRequest().getServletPath();
                if (lowerCaseWebPath) {
                    servletPath = servletPath.toLowerCase();
                }
                servletPath = servletPath.substring(0, servletPath.lastIndexOf("/"));
                fwdPage = new StringBuffer(servletPath).append("/").append(fwdPage).toString();
            }

            form.getRequest().getRequestDispatcher(fwdPage).forward(form.getRequest(), form.getResponse());
        }
    }

    /**
     * Logs only in debug mode, and the time is the number of milliseconds since refTime.
     */
    protected void doShowTimeUsed(String timeDesc, long refTime) {
        if (debug) {
            long curTime = System.currentTimeMillis();
            doWriteLog(new StringBuffer("@@@@ CtrlServlet.perform:the total time used when ").append(timeDesc).append(" is ").append(curTime - refTime).append(" ms.").toString());
        }
    }

    /**
     * All log lines of this servlet go to standard output; a subclass can override this method to
     * send them elsewhere.
     */
    protected void doWriteLog(String strLog) {
        System.out.println(strLog);
    }

    //提供属性的对外接口
    public String getEncodeType() {
        return encodeType;
    }

    public String getContentType() {
        return contentType;
    }

    public static String getMessagePageUrl() {
        return messagePageUrl;
    }
}
