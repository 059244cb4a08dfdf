/*
 * Declares the web-layer services the framework reads through one configured object: FTP
 * connection settings, the operator and log user for a request, export file naming and size
 * limits, navigation, forwarding, common error setup and language lookup. The two constants are
 * the keys WebConfig.doLoad reads from its init map to obtain that object, first as a built
 * instance and then as a class name.
 */
package com.jalnovia.frame.web;

import com.jalnovia.frame.bean.MultiLang;
import com.jalnovia.frame.bean.Navigate;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IWebContext {
    /**
     * Key whose map value is the class name WebConfig instantiates when no built object is found
     * under INIT_OBJ_NAME; it also appears in the error raised when that fails.
     */
    public final static String INIT_PARA_NAME = "webContextClass";
    /**
     * Key WebConfig checks first; a non-null value under it is used as-is and the class-name key
     * is then ignored.
     */
    public final static String INIT_OBJ_NAME = "webContext";

    public String getFtpServer();

    public String getFtpUser();

    public String getFtpPswd();

    public String getTmpFtpPath();

    public String getFtpRoot();

    public int getOpId(HttpServletRequest request);

    public String getOpName(HttpServletRequest request);

    public String getLogUser(HttpServletRequest request);

    public String getExportFileName(HttpServletRequest request, String fo);

    public Navigate getNavigate(HttpServletRequest request,
                                HttpServletResponse response);

    /**
     * Declared to throw the servlet and IO exceptions a request forward can raise, so callers must
     * handle both.
     */
    public void doForward(HttpServletRequest request,
                          HttpServletResponse response, String path) throws
        ServletException, IOException;

    public void setCommonErr(HttpServletRequest request,
                             HttpServletResponse response, String logId,
                             String id, String backUrl);

    public String getSelectHtml(HttpServletRequest request);

    public int getExportPageSize();

    public int getExportSheetSize();

    public String getLang(HttpServletRequest request, MultiLang res);

    public String getLangByInfo(HttpServletRequest request, String info);

    public boolean isFtpPath();
}
