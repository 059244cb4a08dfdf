/*
 * Writes values into bean properties by reflection. populate walks a map and finds each key's
 * writable property through PropertyUtil. doWrite then converts the value with getValue to the
 * setter's parameter type and invokes the setter. getValue flattens JSON arrays and String arrays,
 * turns numbers and booleans into text, and leaves the actual conversion to ConvertUtil. Values
 * that cannot be made to fit are skipped silently, not reported.
 */
package com.jalnovia.frame.util;

import com.jalnovia.frame.json.JsonArray;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

/************************************************************************/
/* 功 能：按属性的类型向对象写入值(request参数、JSON值、其它对象的属性)		  	*/
/************************************************************************/
public class BeanUtil {

	private BeanUtil() {
	}

	public static String getProperty(Object bean, String name)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// Reads the property through its getter, then turns the value into a string with
		// ConvertUtil.
		return ConvertUtil.convert(PropertyUtil.getProperty(bean, name));
	}

	/**
	 * 将value转换成setter的参数类型后写入；转换后仍不合类型的值跳过。
	 * 带索引的setter(int, value)按索引逐个写入数组中的元素。name和prefix只用于出错信息。
	 */
	public static void doWrite(Object bean, Method setter, Object value, String name, String prefix) throws Exception {
		Class[] typeArr = setter.getParameterTypes();
		try {
			if (typeArr.length == 2) {
				// For an indexed setter, the value is converted to an array of the element type.
				// For example, setX(int, String) given String[]{"a","b"} already matches String[],
				// so the result is setX(0,"a") and then setX(1,"b").
				Object arr = getValue(value, Array.newInstance(typeArr[1], 0).getClass());
				for (int i = 0; arr != null && i < Array.getLength(arr); i++)
					setter.invoke(bean, new Object[] { new Integer(i), Array.get(arr, i) });
				return;
			}
			Class type = typeArr[0];
			Object newVal = getValue(value, type);
			// A null result is written only when the input itself was null and the parameter is an
			// object type. A non-null result must be an instance of the type, or the type must be
			// primitive so that reflection unboxes it. So a failed conversion, or a null for an
			// int setter, leaves the property unchanged.
			if (newVal == null ? (value == null && !type.isPrimitive()) : (type.isPrimitive() || type.isInstance(newVal)))
				setter.invoke(bean, new Object[] { newVal });
		} catch (InvocationTargetException e) {
			// Only exceptions thrown by the setter itself are wrapped, with prefix and name in the
			// message. Other reflection errors propagate unchanged.
			throw new IllegalArgumentException(new StringBuffer("设置属性(").append(General.getString(prefix)).append(name)
					.append(")出错:").append(e.getCause()).toString());
		}
	}

	/**
	 * 值已是该类型时原样返回；String、String[]、数值、布尔及JSON数组经ConvertUtil转换
	 */
	private static Object getValue(Object value, Class type) {
		if (value == null || type.isInstance(value))
			return value;
		// JSON array elements become their text, so they follow the String[] path below.
		if (value instanceof JsonArray) {
			JsonArray jsonArr = (JsonArray) value;
			String[] strArr = new String[jsonArr.length()];
			for (int i = 0; i < strArr.length; i++)
				strArr[i] = jsonArr.getString(i);
			value = strArr;
		}
		if (value instanceof String[]) {
			String[] strArr = (String[]) value;
			if (type.isArray())
				return ConvertUtil.convert(strArr, type);
			// A scalar target takes the first element. An empty array becomes null here and falls
			// through to return null, so doWrite skips it.
			value = (strArr.length > 0) ? strArr[0] : null;
		} else if (value instanceof Number || value instanceof Boolean) {
			value = value.toString();
		}
		if (value instanceof String && !type.isArray())
			return ConvertUtil.convert((String) value, type);
		// Anything else yields null, for example a String for an array type or an object with no
		// conversion path.
		return null;
	}

	/**
	 * map中每个对应可写属性的key写入bean，其余的key跳过
	 */
	public static void populate(Object bean, Map map) throws Exception {
		populate(bean, map, null);
	}

	/**
	 * 数据对象(AiUtil.isObdObject)的属性带"_"前缀，如key "userName"写入"_userName"
	 */
	public static void populateByObj(Object obj, Map map) throws Exception {
		populate(obj, map, AiUtil.isObdObject(obj) ? "_" : null);
	}

	private static void populate(Object bean, Map map, String prefix) throws Exception {
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// Keys are converted to text, so a non-String key matches a property through its
			// toString.
			PropertyDescriptor descriptor = PropertyUtil.getPropertyDescriptor(bean, String.valueOf(entry.getKey()), prefix);
			if (descriptor != null && descriptor.getWriteMethod() != null)
				doWrite(bean, descriptor.getWriteMethod(), entry.getValue(), String.valueOf(entry.getKey()), prefix);
		}
	}
}
