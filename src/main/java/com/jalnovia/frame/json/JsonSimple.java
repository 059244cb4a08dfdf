package com.jalnovia.frame.json;

// for boolean type in java, write it as "true" or "false" not bool{default value 0}.
public class JsonSimple {
    private Object bean;
    public JsonSimple(Object bean) {
        this.bean = bean;
    }
    /**
     * Strings get double quotes and Characters single quotes; every other value, Boolean included,
     * is written by String.valueOf.
     */
    public String toString(){
        if(bean instanceof String){
            return new StringBuffer("\"").append(String.valueOf(bean)).append("\"").toString();
        }
        if(bean.getClass() == Character.class){
            return new StringBuffer("'").append(String.valueOf(bean)).append("'").toString();
        }
        return String.valueOf(bean);
    }
}
