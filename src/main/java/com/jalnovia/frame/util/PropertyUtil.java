/*
 * Reads bean properties through JavaBeans introspection. getPropertyDescriptors lists a class's
 * properties without "class", and the name-based lookups scan that list. getProperty and
 * getPropertyType throw NoSuchMethodException when the property is absent or has no getter.
 * BeanUtil uses the prefix variant to map plain map keys onto prefixed property names.
 */
package com.jalnovia.frame.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/************************************************************************/
/* 功 能：通过JavaBeans内省读取对象的属性								  	*/
/************************************************************************/
public class PropertyUtil {

	private PropertyUtil() {
	}

	/**
	 * 对象的全部属性，不含Object的"class"
	 */
	public static PropertyDescriptor[] getPropertyDescriptors(Object bean) {
		BeanInfo beanInfo = null;
		try {
			// bean must be non-null. Introspection failures are rethrown as
			// IllegalArgumentException that carries only the message.
			beanInfo = Introspector.getBeanInfo(bean.getClass());
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		PropertyDescriptor[] pdArr = beanInfo.getPropertyDescriptors();
		List list = new ArrayList();
		for (int i = 0; i < pdArr.length; i++) {
			// Drops the class property that getClass contributes to every bean.
			if (!pdArr[i].getName().equals("class"))
				list.add(pdArr[i]);
		}
		return (PropertyDescriptor[]) list.toArray(new PropertyDescriptor[list.size()]);
	}

	public static PropertyDescriptor getPropertyDescriptor(Object bean, String name) {
		PropertyDescriptor[] pdArr = getPropertyDescriptors(bean);
		for (int i = 0; i < pdArr.length; i++) {
			// Linear scan with an exact, case-sensitive name match. The descriptor list is rebuilt
			// on every lookup; nothing is cached in this class.
			if (pdArr[i].getName().equals(name))
				return pdArr[i];
		}
		return null;
	}

	/**
	 * prefix不为null时查找prefix+name，如数据对象的"_userName"
	 */
	public static PropertyDescriptor getPropertyDescriptor(Object bean, String name, String prefix) {
		return getPropertyDescriptor(bean, (prefix == null) ? name : prefix + name);
	}

	public static Object getSimpleProperty(Object bean, String name)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// Same as getProperty: the name is used as given, with no parsing of nested or indexed
		// forms.
		return getProperty(bean, name);
	}

	public static Object getProperty(Object bean, String name)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Method getter = getPropertyDescriptorOrFail(bean, name).getReadMethod();
		if (getter == null)
			throw new NoSuchMethodException(new StringBuffer("属性(").append(name).append(")不可读").toString());
		// An exception thrown by the getter reaches the caller wrapped in
		// InvocationTargetException.
		return getter.invoke(bean, new Object[0]);
	}

	public static Class getPropertyType(Object bean, String name)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		return getPropertyDescriptorOrFail(bean, name).getPropertyType();
	}

	private static PropertyDescriptor getPropertyDescriptorOrFail(Object bean, String name) throws NoSuchMethodException {
		PropertyDescriptor descriptor = getPropertyDescriptor(bean, name);
		if (descriptor == null)
			throw new NoSuchMethodException(new StringBuffer("没有属性(").append(name).append(")").toString());
		return descriptor;
	}
}
