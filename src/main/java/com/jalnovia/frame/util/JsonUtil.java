/*
 * Converts Java objects to JSON text and fills Java objects from JSON text, using the JsonObject,
 * JsonArray and JsonSimple types with bean property reflection. Marshalling turns collections into
 * arrays and then recurses: each value is written as a simple value, a nested array or a nested
 * object. Unmarshalling parses either one object or an array of objects, creates instances through
 * the no-argument constructor, and writes each JSON key through that property's setter. For
 * objects that AiUtil.isObdObject accepts, both directions use a "_" name prefix: marshalling
 * keeps only prefixed properties and removes the prefix, and unmarshalling passes the prefix to
 * the property lookup.
 */
package com.jalnovia.frame.util;

import com.jalnovia.frame.json.JsonArray;
import com.jalnovia.frame.json.JsonObject;
import com.jalnovia.frame.json.JsonSimple;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil
{
    /** 转成json字符串 **/
    public static String doMarshal(Object bean)
    {
        return doMarshal(bean, null);
    }

    /** 转成json字符串 **/
    public static String doMarshal(Object bean, Map classAliasMap)
    {
        // The bean must not be null, because getClass is called on it next. A Collection is turned
        // into an array so that it takes the array branch.
        if (bean instanceof Collection)
        {
            bean = ((Collection) bean).toArray();
        }

        // Anything that is not an array becomes a JSON object, including a Map, which is copied
        // directly.
        if (bean.getClass().isArray())
        {
            JsonArray jsonArr = doMarshalArray(bean);
            return jsonArr.toString();
        }
        else
        {
            JsonObject jsonObj = doMarshalBean(bean);
            return jsonObj.toString();
        }
    }

    /** json转做对象 **/
    public static Object doUnmarshal(String json, Class clazz)
    {
        return doUnmarshal(json, clazz, null);
    }

    /** json转做对象 **/
    public static Object doUnmarshal(String json, Object bean)
    {
        try
        {
            // Fills the given instance rather than creating a new one, so only a JSON object is
            // accepted here, not an array. Parse or write failures are printed and give null.
            JsonObject jsonObj = new JsonObject(json);
            return doUnmarshalBean(jsonObj, bean, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /** json转做对象 **/
    public static Object doUnmarshal(String json, Class clazz, Map classAliasMap)
    {
        try
        {
            json = json.trim();
            // Input starting with "[" must be an array of JSON objects. Each element gets a fresh
            // clazz instance, so clazz needs an accessible no-argument constructor.
            if (json.startsWith("["))
            {
                JsonArray jsonArr = new JsonArray(json);
                Object objArr = Array.newInstance(clazz, jsonArr.length());
                for (int i = 0; i < jsonArr.length(); i++)
                {
                    JsonObject jsonObj = jsonArr.getJsonObject(i);
                    Object bean = clazz.newInstance();
                    Array.set(objArr, i, doUnmarshalBean(jsonObj, bean, classAliasMap));
                }
                return objArr;
            }
            else
            {
                JsonObject jsonObj = new JsonObject(json);
                Object bean = clazz.newInstance();
                return doUnmarshalBean(jsonObj, bean, classAliasMap);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    protected static boolean isArrayBean(Object bean)
    {
        return bean.getClass().isArray();
    }

    /**
     * Counts as simple: null, any Number, String, Boolean, Character or Date. Such values are
     * written as a JsonSimple and are not walked as beans.
     */
    protected static boolean isSimpleBean(Object bean)
    {
        // null is written as a simple value
        if (bean == null)
        {
            return true;
        }
        if (!bean.getClass().isPrimitive())
        {
            if (!Number.class.isAssignableFrom(bean.getClass()))
            {
                if (bean.getClass().equals(String.class))
                {
                    // is string
                }
                else if (bean.getClass().equals(Boolean.class))
                {
                    // is boolean
                }
                else if (bean.getClass().equals(Character.class)
                        || (bean instanceof Date))
                {
                    // is character || Date
                }
                else
                {
                    return false;
                }
            }
        }
        return true;
    }

    protected static JsonSimple doMarshalSimple(Object bean)
    {
        return new JsonSimple(bean);
    }

    protected static JsonArray doMarshalArray(Object bean)
    {
        JsonArray jsonArr = new JsonArray();
        for (int i = 0; i < Array.getLength(bean); ++i)
        {
            Object itrBean = Array.get(bean, i);
            // a Collection is written as an array
            if (itrBean instanceof Collection)
            {
                itrBean = ((Collection) itrBean).toArray();
            }
            // The simple check runs first because it accepts null, and the array check that
            // follows would call getClass on a null element.
            if (isSimpleBean(itrBean))
            {
                jsonArr.put(doMarshalSimple(itrBean));
                continue;
            }

            if (isArrayBean(itrBean))
            {
                jsonArr.put(doMarshalArray(itrBean));
                continue;
            }

            jsonArr.put(doMarshalBean(itrBean));
        }

        return jsonArr;
    }

    protected static JsonObject doMarshalBean(Object bean)
    {
        if (bean instanceof Map)
        {
            return new JsonObject((Map) bean);
        }

        JsonObject jsonObj = new JsonObject();
        String methodPrefix = null;
        // For these objects only properties whose names start with "_" are written, and the JSON
        // key drops the prefix: for example, "_id" is written as "id", and "name" is left out.
        if (AiUtil.isObdObject(bean))
        {
            methodPrefix = "_";
        }

        PropertyDescriptor descriptor = null;
        PropertyDescriptor[] pdArr = PropertyUtil.getPropertyDescriptors(bean);
        String name = null;
        String propName = null;
        Object value = null;

        for (int i = 0; i < pdArr.length; i++)
        {
            descriptor = pdArr[i];
            name = descriptor.getName();
            if (null == methodPrefix)
            {
                propName = name;
            }
            else if (name.indexOf(methodPrefix) == 0)
            {
                name = name.substring(methodPrefix.length());
                propName = name;
            }
            else
            {
                propName = null;
            }

            try
            {                
                // Skips any name ending in "class", which includes the "class" property that comes
                // from getClass.
                if ((propName != null) && !propName.endsWith("class"))
                {
                    // Reads the value using the descriptor's full name, with the prefix still on
                    // it. The JSON key uses the stripped name.
                    value = PropertyUtil.getProperty(bean, descriptor.getName());
                    if (null != value)
                    {
                        // a Collection is written as an array
                        if (value instanceof Collection)
                        {
                            value = ((Collection) value).toArray();
                        }
                        if (isArrayBean(value))
                        {
                            value = doMarshalArray(value);
                        }
                        else if (!isSimpleBean(value))
                        {
                            value = doMarshalBean(value);
                        }
                    }
                    // A null value is still accumulated, so the key is present in the output.
                    jsonObj.accumulate(propName, value);
                }
            }
            catch (Exception e)
            {
                // A property that fails to read is printed and skipped, and the other properties
                // are still written.
                e.printStackTrace();
            }
        }

        return jsonObj;
    }

    protected static Object doUnmarshalBean(JsonObject jsonObj, Object bean, Map classAliasMap) throws Exception
    {
        String methodPrefix = null;
        if (AiUtil.isObdObject(bean))
        {
            methodPrefix = "_";
        }
        // Keys that have no matching property, or whose lookup throws, are skipped, so extra JSON
        // fields are ignored.
        for (Iterator itr = jsonObj.keys(); itr.hasNext();)
        {
            String name = (String) itr.next();
            if (null == name)
            {
                continue;
            }

            Object value = jsonObj.get(name);
            PropertyDescriptor descriptor = null;
            try
            {
                descriptor = PropertyUtil.getPropertyDescriptor(bean, name, methodPrefix);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                descriptor = null;
            }
            if (descriptor == null)
            {
                continue;
            }

            Method setter = null;
            // An indexed write method takes priority, and the plain setter is used when there is
            // none. Properties with neither, such as read-only ones, are skipped.
            if (descriptor instanceof IndexedPropertyDescriptor)
            {
                setter = ((IndexedPropertyDescriptor) descriptor).getIndexedWriteMethod();
            }
            if (setter == null)
            {
                setter = descriptor.getWriteMethod();
            }
            if (setter == null)
            {
                continue;
            }

            BeanUtil.doWrite(bean, setter, value, name, methodPrefix);
        }

        return bean;
    }
     
}
