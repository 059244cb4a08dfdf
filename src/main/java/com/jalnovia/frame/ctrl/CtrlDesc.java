package com.jalnovia.frame.ctrl;

import java.util.HashMap;
import java.util.Map;

/**
 * Title: 控制器描述类
 * <p>Description:对应一个Ctrl信息, 将Ctrl信息封装 <p/>
 * 
 */
public class CtrlDesc {

    // 要处理的bean类
    private String form;
    // 增删改查操作的类
    private String ctrl;
    // 跳转字典
    private Map fwdMap;

    /**
     * Creates a new instance of CtrlDesc.
     */
    public CtrlDesc() {
    }

    /**
     * 取得form名称
     * 
     * @return String
     */
    public String getForm() {
        return form;
    }

    /**
     * 设置form名称
     * 
     * @param form String
     */
    public void setForm(String form) {
        this.form = form;
    }

    /**
     * 取得Ctrl名称
     * 
     * @return String
     */
    public String getCtrl() {
        return ctrl;
    }

    /**
     * 设置Ctrl名称
     * 
     * @param ctrl String
     */
    public void setCtrl(String ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * 取得跳转字典Map
     * 
     * @return Map
     */
    public Map getFwdMap() {
        // Created on first access; addCtrlProp puts "fwd." entries here.
        if (fwdMap == null) {
            fwdMap = new HashMap();
        }
        return fwdMap;
    }

}
