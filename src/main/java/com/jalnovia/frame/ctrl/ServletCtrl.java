/*
 * Dispatches the request by name to one of this controller's own (request, response) methods,
 * using the form's method or doDefault when it has none. With ajax=true, the result is written
 * back directly as JSON (json=true) or as XML and no page is forwarded; an AjaxData is serialised
 * first, and any exception becomes an AjaxData with result false. Otherwise a returned String is
 * used as a custom forward, and null means the method wrote the response itself.
 */
package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.bean.AiResult;
import com.jalnovia.frame.bean.AjaxData;
import com.jalnovia.frame.util.AiUtil;
import com.jalnovia.frame.util.ServletUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletCtrl extends BaseCtrl {

    public String perform(BaseForm baseForm)
            throws CtrlException, IOException, ServletException {
        String methodName = baseForm.getMethod();
        // The default is stored back on the form so that CtrlServlet's end-of-request log shows
        // the method that actually ran.
        if (methodName == null) {
            methodName = "doDefault";
            baseForm.setMethod(methodName);
        }
        HttpServletRequest request = baseForm.getRequest();
        HttpServletResponse response = baseForm.getResponse();

        Object[] paraObjArr = new Object[]{request, response};
        Class[] paraTypeArr = new Class[]{HttpServletRequest.class, HttpServletResponse.class};

        boolean ajax = ServletUtil.getBoolPara(request, "ajax");
        boolean json = ServletUtil.getBoolPara(request, "json");
        Object rtnObj = null;
        if (ajax) {
            try {
                rtnObj = getMethodResult(request, this, methodName, paraObjArr, paraTypeArr, null);
                if (rtnObj instanceof AjaxData) {
                    if (json) {
                        rtnObj = ((AjaxData) rtnObj).toJson();
                    } else {
                        rtnObj = ((AjaxData) rtnObj).toXml();
                    }
                }
            } catch (Exception e) {
                // In ajax mode, exceptions are turned into an error reply here and never reach
                // CtrlServlet; in the other mode they propagate to its doException.
                AiResult ar = AiUtil.getAiResult(request, e);
                e.printStackTrace();
                AjaxData xw = new AjaxData();
                xw.setResult(false);
                xw.setMessage(ar.getMsg());
                xw.setDetail(ar.getDetail());
                if (json) {
                    rtnObj = xw.toJson();
                } else {
                    rtnObj = xw.toXml();
                }
            }
        } else {
            rtnObj = getMethodResult(request, this, methodName, paraObjArr, paraTypeArr, null);
        }
        if (rtnObj == null) {
            return GLB_FWD_NONE;
        }

        // An AjaxData returned without ajax=true is not serialised, so it falls through to the
        // exception below.
        if (rtnObj instanceof String) {
            String fwdPage = (String) rtnObj;
            if (ajax) {
                if (json) {
                    ServletUtil.doWriteJson(response, fwdPage);
                    System.out.println(new StringBuffer("json:").append(fwdPage).toString());
                } else {
                    ServletUtil.doWriteXml(response, fwdPage);
                    System.out.println(new StringBuffer("xml:").append(fwdPage).toString());
                }
                return GLB_FWD_NONE;
            }

            return super.getCustomFwd(fwdPage);
        }

        throw new CtrlException(new StringBuffer("错误的返回类型:").append(methodName).toString());
    }

    /**
     * Returns the "to" parameter as the page, so perform passes it to getCustomFwd; if the
     * parameter is missing, the result is null and no page is forwarded.
     */
    public String go(HttpServletRequest request,
                     HttpServletResponse response) throws CtrlException {
        return request.getParameter("to");
    }
}
