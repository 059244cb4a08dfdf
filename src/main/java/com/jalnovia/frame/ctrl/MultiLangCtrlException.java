/*
 * A CtrlException whose result is always a MultiLangResult, so localised text can be resolved once
 * the request is known. CtrlServlet.doException calls setRequest before it reads the message. The
 * constructors that take an Exception build the result from that exception and can take an
 * optional MultiLang message.
 */
package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.bean.MultiLang;
import com.jalnovia.frame.bean.MultiLangResult;

import javax.servlet.http.HttpServletRequest;

public class MultiLangCtrlException extends CtrlException {
    public MultiLangCtrlException(MultiLang msg) {
        this(msg, (MultiLang) null);
    }

    public MultiLangCtrlException(Exception e) {
        this(null, e);
    }

    public MultiLangCtrlException(MultiLang msg, Exception e) {
        super(e);
        MultiLangResult mlResult = new MultiLangResult(-9009, e);
        if (msg != null) {
            mlResult.setMsg(msg);
        }

        aiResult = mlResult;
    }

    public MultiLangCtrlException(MultiLang msg, MultiLang detail) {
        this(new MultiLangResult(-9001, msg, detail));
    }

    public MultiLangCtrlException(MultiLangResult mlResult) {
        super(mlResult);
    }

    /**
     * The cast holds because every constructor stores a MultiLangResult in aiResult.
     */
    public void setRequest(HttpServletRequest request) {
        MultiLangResult mlResult = (MultiLangResult) aiResult;
        mlResult.setRequest(request);
    }
}
