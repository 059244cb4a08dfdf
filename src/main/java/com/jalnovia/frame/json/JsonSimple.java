package com.jalnovia.frame.json;

import org.json.JSONObject;

// for boolean type in java, write it as "true" or "false" not bool{default value 0}.
public class JsonSimple {
    private Object bean;
    public JsonSimple(Object bean) {
        this.bean = bean;
    }
    /**
     * Strings get double quotes (with quotes, backslashes and control characters escaped) and
     * Characters single quotes; every other value, Boolean and null included, is written by
     * String.valueOf.
     */
    public String toString(){
        if(bean instanceof String){
            return JSONObject.quote((String) bean);
        }
        if(bean != null && bean.getClass() == Character.class){
            return new StringBuffer("'").append(String.valueOf(bean)).append("'").toString();
        }
        return String.valueOf(bean);
    }
}
