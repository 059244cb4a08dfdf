package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.bean.AiResult;
import com.jalnovia.frame.bean.IMultipartRequestHandler;
import com.jalnovia.frame.util.BeanUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Title: Form基类
 * <p>Description: 接受Web请求参数的基类，通过该类和CtrlServlet实现request请求内容对ctrl中pojo对象的传递 <p/> 子类要注意按页面对应的CTRL进行命名
 * 
 */
public class BaseForm {

    /**
     * REQ_ATTR_FORM
     */
    public static final String REQ_ATTR_FORM = "form";

    // 自动产生属性
    private String module;
    private String method;
    private Map reqMap;
    private List entityList;

    // 内部用属性
    private HttpServletRequest request;
    private HttpServletResponse response;
    private IMultipartRequestHandler mrh = null;

    // 操作结果
    private AiResult opResult;


    /**
     * form初始化
     * 
     * @param request request
     * @param response response
     * @param reqMap 请求参数Map
     * @param module 模块定位符
     * @throws CtrlException 异常
     */
    public void doInit(HttpServletRequest request, HttpServletResponse response, Map reqMap, String module)
            throws CtrlException {
        // 先初始化属性
        this.request = request;
        this.response = response;
        this.module = module;
        this.reqMap = reqMap;
        // 将form设置到request中
        request.setAttribute(REQ_ATTR_FORM, this);
        // The multipart handler is moved out of the request so that only this form holds it; it is
        // null when no handler was set.
        mrh = (IMultipartRequestHandler) request.getAttribute("MultipartRequestHandler");
        request.removeAttribute("MultipartRequestHandler");
        // 自动填充
        doPopulate();
    }

    /**
     * 自动填充form对象，如果子类有特殊填充形式，可覆盖该方法<br>
     * 默认形式：简单类型的填充
     * 
     * @exception CtrlException 异常
     */
    protected void doPopulate() throws CtrlException {
        try {
            // Fields are filled from reqMap, which must be set first; any failure is wrapped in
            // CtrlException.
            BeanUtil.populate(this, getRequestMap());
        } catch (Exception e) {
            throw new CtrlException(e);
        }
    }

    /**
     * 返回request参数Map
     * 
     * @return Map
     */
    public Map getRequestMap() {
        // Null until doInit has run.
        return reqMap;
    }

    /**
     * 返回定位符
     * 
     * @return String
     */
    public String getModule() {
        return module;
    }

    /**
     * 返回实体对象的集合
     * 
     * @return List
     */
    public List getEntityList() {
        // Created on first access, so callers never receive null.
        if (entityList == null) {
            entityList = new ArrayList();
        }
        return entityList;
    }

    /**
     * 返回方法
     * 
     * @return String
     */
    public String getMethod() {
        return method;
    }

    /**
     * 设置方法
     * 
     * @param method String
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * 取得request对象
     * 
     * @return HttpServletRequest
     */
    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * 取得response对象
     * 
     * @return HttpServletResponse
     */
    public HttpServletResponse getResponse() {
        return response;
    }

    /**
     * form预先进行的处理
     * 
     * @exception CtrlException 异常
     */
    public void doPrepForm() throws CtrlException {
    }

    /**
     * Form预先进行的处理
     * 
     * @exception CtrlException 异常
     */
    public void doPrepPage() throws CtrlException {
    }


    /**
     * Form类似getRequest的返回，但不返回Httpservletrequest
     * 
     * @return IMultipartRequestHandler
     */
    public IMultipartRequestHandler getMultiPartRequestHandler() {
        // Null when the request carried no MultipartRequestHandler attribute.
        return mrh;
    }

    /**
     * 通过request得到BaseForm
     * 
     * @param request request
     * @return BaseForm
     */
    public static BaseForm getBaseForm(HttpServletRequest request) {
        return (BaseForm) request.getAttribute(REQ_ATTR_FORM);
    }

    /**
     * 返回操作结果 (内部使用)
     * 
     * @return Result
     */
    public final AiResult getResult() {
        return opResult;
    }

    /**
     * 设置操作结果 (内部使用)
     * 
     * @param opResult
     *            Result
     */
    public final void setResult(AiResult opResult) {
        this.opResult = opResult;
    }

}
