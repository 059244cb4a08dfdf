/*
 * Holds a message code and its arguments, and turns them into localized text through the web
 * context's getLang, using the request it holds. A request must be set before toString is called,
 * or it throws IllegalStateException.
 */
package com.jalnovia.frame.bean;

import com.jalnovia.frame.web.WebConfig;

import javax.servlet.http.HttpServletRequest;

/**
 * 国际化信息
 * <p>
 *
 */

public class MultiLang {

    /**
     * Stored per instance, so text resolved later uses whichever request was set last.
     */
    private HttpServletRequest request;
    private String msgCode = null;
    private String[] msgArgs = null;

    public MultiLang(String msgCode) {
        this.msgCode = msgCode;
    }

    public MultiLang(String msgCode, String[] msgArgs) {
        this.msgCode = msgCode;
        this.msgArgs = msgArgs;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String[] getMsgArgs() {
        return msgArgs;
    }

    public void setMsgArgs(String[] msgArgs) {
        this.msgArgs = msgArgs;
    }

    public String toString() {
        if(request == null)
            throw new IllegalStateException("please set HttpServletRequest first");
        return WebConfig.getInstance().getWebContext().getLang(request, this);
    }

    public String toString(HttpServletRequest request) {
        // Keeps the given request, so later calls to the plain toString reuse it.
        this.request = request;
        return this.toString();
    }

}
