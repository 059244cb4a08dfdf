/*
 * Ajax action that echoes the note parameter into the returned AjaxData. When an uploaded part
 * named file is present, it also adds that part's file name and its size as text.
 */
package com.jalnovia.example.ajax;

import com.jalnovia.frame.bean.AjaxData;
import com.jalnovia.frame.bean.IFileInfo;
import com.jalnovia.frame.ctrl.ServletCtrl;
import com.jalnovia.frame.util.ServletUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//按约定找到: /ajax/file.do?method=info&ajax=true
public class FileCtrl extends ServletCtrl {

    public AjaxData info(HttpServletRequest request, HttpServletResponse response) {
        AjaxData ad = new AjaxData();
        ad.set("note", ServletUtil.getStrPara(request, "note"));
        IFileInfo fi = ServletUtil.getFilePara(request, "file");
        // With no file info, only note is placed in the result.
        if (fi != null) {
            ad.set("fileName", fi.getFileName());
            // The size is stored as its decimal text, for example "12".
            ad.set("size", String.valueOf(fi.getSize()));
        }
        return ad;
    }
}
