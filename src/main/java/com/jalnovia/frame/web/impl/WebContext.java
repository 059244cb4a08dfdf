/*
 * Default IWebContext whose methods return fixed values without reading the request or response.
 * String and object getters return null, int getters return 0, and doForward and setCommonErr have
 * empty bodies. getLangByInfo hands back its info argument unchanged, and isFtpPath reports true.
 * This class can be named under IWebContext.INIT_PARA_NAME for WebConfig to create through its
 * public no-argument constructor.
 */
package com.jalnovia.frame.web.impl;

import com.jalnovia.frame.bean.MultiLang;
import com.jalnovia.frame.bean.Navigate;
import com.jalnovia.frame.web.IWebContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebContext
    implements IWebContext {

    public WebContext() {
    }

    public String getFtpServer() {
        return null;
    }

    public String getFtpUser() {
        return null;
    }

    public String getFtpPswd() {
        return null;
    }

    public String getTmpFtpPath() {
        return null;
    }

    public String getFtpRoot() {
        return null;
    }

    /**
     * Always returns 0 here, whatever request is passed.
     */
    public int getOpId(HttpServletRequest request) {
        return 0;
    }

    public String getOpName(HttpServletRequest request) {
        return null;
    }

    public String getLogUser(HttpServletRequest request) {
        return null;
    }

    public String getExportFileName(HttpServletRequest request, String fo) {
        return null;
    }

    public Navigate getNavigate(HttpServletRequest request,
                                HttpServletResponse response) {
        return null;
    }

    /**
     * Empty body: nothing is forwarded and the response is left as it was.
     */
    public void doForward(HttpServletRequest request,
                          HttpServletResponse response, String path) throws
        ServletException, IOException {

    }

    public void setCommonErr(HttpServletRequest request,
                             HttpServletResponse response, String logId,
                             String id, String backUrl) {

    }

    public String getSelectHtml(HttpServletRequest request) {
        return null;
    }

    /**
     * Both export sizes come back as 0, so code using this context receives 0 for the page and
     * sheet limits.
     */
    public int getExportPageSize() {
        return 0;
    }

    public int getExportSheetSize() {
        return 0;
    }

    public String getLang(HttpServletRequest request, MultiLang res) {
        return null;
    }

    /**
     * Returns the given text as-is, so a call with "title" yields "title", and null yields null.
     */
    public String getLangByInfo(HttpServletRequest request, String info){
        return info;
    }

    /**
     * Fixed at true, even though every FTP getter above returns null.
     */
    public boolean isFtpPath(){
        return true;
    }
}
