/*
 * Collects response properties in one map and renders them as an XML document or as JSON. Keys
 * stored through set are upper-cased, while keys stored through put keep their case. A new object
 * already holds RESULT=true and success=true, because the constructor calls setResult.
 */
package com.jalnovia.frame.bean;

import com.jalnovia.frame.util.General;
import com.jalnovia.frame.util.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AjaxData {
	
	private Map propMap=new HashMap();
	
	public AjaxData(){
		setResult(true);
	}
	
	/**
	 * Writes two entries, "RESULT" through set and lowercase "success" through put, so both keys
	 * change together.
	 */
	public void setResult(boolean result){
		set("result", String.valueOf(result));
		put("success", String.valueOf(result));
	}
	
	public void setMessage(String message){
		set("message", message);
	}
	
	public void setDetail(String detail){
		set("detail", detail);
	}
	
	public void set(String key,String value){
		// Null keys are dropped; "p1" is stored as "P1".
		if(key!=null) propMap.put(key.toUpperCase(), value);
	}
	
	public void put(String key,Object value){
		if(key!=null) propMap.put(key, value);
	}
	
	public void clear(){
		propMap.clear();
	}
	
	public String toXml(){
		return toXml("GBK");
	}
	
	public String toXml(String xmlEncode){
		StringBuffer sb=new StringBuffer();
        // The encoding name goes only into the XML declaration; the returned Java string itself is
        // not encoded.
        sb.append("<?xml version ='1.0' encoding = '").append(xmlEncode).append("'?>\n\n");
		sb.append("<root>");
        if(propMap!=null){  	
        	// HashMap order is unspecified, so the order of the p elements can vary between runs.
        	Iterator iterator = propMap.keySet().iterator(); 
        	String curKey;
        	Object curObj;
            while (iterator.hasNext()) {
				curKey = iterator.next().toString();
				curObj = propMap.get(curKey);
				sb.append("<p k=\"").append(curKey).append("\">");
				// A null value gives an empty p element; other values pass through
				// General.getStrForXml first.
				if(curObj!=null) 
					sb.append(General.getStrForXml(curObj.toString()));
		           sb.append("</p>");
		     }
        }
        sb.append("</root>");
        return sb.toString();
	}
	
	public String toJson(){
		return JsonUtil.doMarshal(propMap);
	}
	
	
	public static void main(String[] args){
		AjaxData xw=new AjaxData();
		xw.set("p1", "gikoo1");
		xw.set("p2", "gikoo2");
		xw.set("p3", "gikoo3");		
		xw.set("p4", "gikoo4");
		xw.set("p5", "gikoo5");
		
		System.out.println("s-:"+xw.toXml("GBK"));

	}
	
	

}
