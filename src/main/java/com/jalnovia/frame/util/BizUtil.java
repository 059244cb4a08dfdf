/*
 * Copies values between CobdDataObject structures and IObdBean beans by reflection, pairing each
 * bean property p with the data property _p. Both single-object methods first require the data
 * class's simple name, minus its first character, to equal the bean's simple name. The list
 * methods clear the target list and convert each element into a new destClass instance.
 */
package com.jalnovia.frame.util;

import com.jalnovia.frame.bean.AiResult;
import com.jalnovia.frame.bean.IObdBean;
import com.jalnovia.openboss.obsystem.openbuffer.CBSErrorMsg;
import com.jalnovia.openboss.obsystem.openbuffer.CobdDataObject;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.List;

public class BizUtil {
	private BizUtil() {
	}

	/**
	 * Same mapping as AiUtil.getAiResult(CBSErrorMsg), but it fills an existing result: code, the
	 * hint as msg, and the message as detail.
	 */
	public static void doConvertFrmObd(final CBSErrorMsg errMsg, final AiResult opResult) {
		opResult.setCode(errMsg.get_errorCode());
		opResult.setMsg(errMsg.get_hint());
		opResult.setDetail(errMsg.get_errorMsg());
	}

	/**
	 * Package names are ignored, so data class CUser pairs with bean User, and any other pairing
	 * throws IllegalArgumentException. For each bean property with a setter, the value of _name on
	 * the data object goes to BeanUtil.doWrite; properties without a setter are not written.
	 */
	public static void doConvertFrmObd(final CobdDataObject obdData, final IObdBean obdBean) throws Exception {
		String obdDataClassName = obdData.getClass().getName();
		obdDataClassName = obdDataClassName.substring(obdDataClassName.lastIndexOf(".")+1);
		String obdBeanClassName = obdBean.getClass().getName();
		obdBeanClassName = obdBeanClassName.substring(obdBeanClassName.lastIndexOf(".")+1);
		if(!obdDataClassName.substring(1).equals(obdBeanClassName)) {
			throw new IllegalArgumentException("不是同一个Obd结构");
		}
		PropertyDescriptor descriptor = null;
		PropertyDescriptor[] pdArr = PropertyUtil.getPropertyDescriptors(obdBean);
		Method setter = null;
		String propName = null;
		Object value = null;

		for(int i=0; i<pdArr.length; i++){
			setter = null;
			descriptor = pdArr[i];
			propName = descriptor.getName();
			if(propName!=null){
				value = PropertyUtil.getSimpleProperty(obdData, new StringBuffer("_").append(propName).toString());
				setter = descriptor.getWriteMethod();
				if(setter != null) {
					BeanUtil.doWrite(obdBean, setter, value, propName, null);
				}
			}
		}
	}

	/**
	 * Reverse of the method above: iterates the bean's properties and writes only where the data
	 * object has a _name property with a setter. Data properties with no bean counterpart stay as
	 * they were.
	 */
	public static void doConvertForObd(final IObdBean obdBean, final CobdDataObject obdData) throws Exception {
		String obdDataClassName = obdData.getClass().getName();
		obdDataClassName = obdDataClassName.substring(obdDataClassName.lastIndexOf(".")+1);
		String obdBeanClassName = obdBean.getClass().getName();
		obdBeanClassName = obdBeanClassName.substring(obdBeanClassName.lastIndexOf(".")+1);
		if(!obdDataClassName.substring(1).equals(obdBeanClassName)) {
			throw new IllegalArgumentException("不是同一个Obd结构");
		}
		PropertyDescriptor descriptor = null;
		PropertyDescriptor[] pdArr = PropertyUtil.getPropertyDescriptors(obdBean);
		String propName = null;

		for(int i=0; i<pdArr.length; i++){
			descriptor = pdArr[i];
			propName = descriptor.getName();
			if(propName!=null){
				PropertyDescriptor destDescriptor = PropertyUtil.getPropertyDescriptor(obdData, new StringBuffer("_").append(propName).toString());
				if(destDescriptor!=null) {
					Method setter = destDescriptor.getWriteMethod();
					if(setter != null) {
						Object value = PropertyUtil.getSimpleProperty(obdBean, propName);
						BeanUtil.doWrite(obdData, setter, value, new StringBuffer("_").append(propName).toString(), null);
					}
				}
			}
		}
	}

	/**
	 * destClass needs a no-argument constructor reachable by newInstance and must yield IObdBean
	 * instances. If a conversion throws, the target list keeps the elements added so far.
	 */
	public static void doConvertFrmObd(final List obdDataList, final List obdBeanList, final Class destClass) throws Exception {
		obdBeanList.clear();
		CobdDataObject obdData = null;
		IObdBean obdBean = null;
		for(int i=0; i<obdDataList.size(); i++) {
			obdData = (CobdDataObject) obdDataList.get(i);
			obdBean = (IObdBean) destClass.newInstance();
			doConvertFrmObd(obdData, obdBean);
			obdBeanList.add(obdBean);
		}
	}

	/**
	 * Works like the list method above in the other direction; destClass must yield CobdDataObject
	 * instances.
	 */
	public static void doConvertForObd(final List obdBeanList, final List obdDataList, final Class destClass) throws Exception {
		obdDataList.clear();
		CobdDataObject obdData = null;
		IObdBean obdBean = null;
		for(int i=0; i<obdBeanList.size(); i++) {
			obdBean = (IObdBean) obdBeanList.get(i);
			obdData = (CobdDataObject) destClass.newInstance();
			doConvertForObd(obdBean, obdData);
			obdDataList.add(obdData);
		}
	}

}
