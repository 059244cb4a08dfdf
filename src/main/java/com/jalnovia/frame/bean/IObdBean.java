/*
 * Marker interface for cloneable, serializable beans that gives every implementing class a shared
 * set of default field values.
 */
package com.jalnovia.frame.bean;

import java.io.Serializable;
import java.sql.Timestamp;

public interface IObdBean extends Cloneable, Serializable {

    /** 缺省的Timestamp类型值(1970-01-01 00:00:00.000)) */
    public static final Timestamp DEFAULT_TIMESTAMP = new Timestamp(0);
    
    /** 缺省的String类型值("") */
    public static final String DEFAULT_STRING = "";

    /** 缺省的short类型值(0) */
    public static final short DEFAULT_SHORT = 0;

    /** 缺省的int类型值(0) */
    public static final int DEFAULT_INT = 0;

    /** 缺省的long类型值(0) */
    public static final long DEFAULT_LONG = 0;

    /** 缺省的double类型值(0) */
    public static final long DEFAULT_DOUBLE = 0;

    /** 缺省的float类型值(0) */
    public static final long DEFAULT_FLOAT = 0;

}
