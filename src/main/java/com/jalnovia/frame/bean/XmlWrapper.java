package com.jalnovia.frame.bean;

/**
 * <p>
 * 封装传送Xml格式数据的类型
 * </p>
 *
 */
public class XmlWrapper extends AjaxData{


}
