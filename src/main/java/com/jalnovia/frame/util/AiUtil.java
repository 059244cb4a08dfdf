/*
 * Static helpers for servlet code built on CobdDataObject structures. Underscore column names
 * become field names, which doSetStruct uses to rekey request maps. They also become BIT_ constant
 * names, which isUsedSet uses to test a field's flag by reflection. getNavigateAutoSet fills a
 * Navigate from request parameters and stores it on the request. The remaining methods turn error
 * messages and exceptions into result objects, spell fen amounts in formal Chinese numerals, join
 * Ajax text and pick an icon name.
 */
package com.jalnovia.frame.util;

import com.jalnovia.frame.bean.AiResult;
import com.jalnovia.frame.bean.MultiLangResult;
import com.jalnovia.frame.bean.Navigate;
import com.jalnovia.frame.ctrl.CtrlException;
import com.jalnovia.frame.ctrl.MultiLangCtrlException;
import com.jalnovia.openboss.obsystem.openbuffer.CBSErrorMsg;
import com.jalnovia.openboss.obsystem.openbuffer.CobdDataObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AiUtil {
	/**
	 * Splits on underscores via General.getStrArr, keeps the first piece as is, and joins each
	 * later piece after General.getStrByUpperFirstChar, with no separator.
	 */
	public static String getObdNameFromDbName(final String dbName) {
		final String[] strArr = General.getStrArr(dbName, "_");
		final StringBuffer sb = new StringBuffer();
		sb.append(strArr[0]);
		for(int i=1; i<strArr.length; i++) {
			sb.append(General.getStrByUpperFirstChar(strArr[i]));
		}
		return sb.toString();
	}

	/**
	 * Upper-cases the name in the default locale and prefixes BIT_, so acct_id gives BIT_ACCT_ID.
	 */
	public static String getBitNameFromDbName(final String dbName) {
		return new StringBuffer("BIT_").append(dbName.toUpperCase()).toString();
	}

	/**
	 * Reflects the public method is_usedSet(long) and the public long field named by
	 * getBitNameFromDbName, and passes that field's value as the flag. Any failure, such as a
	 * missing field or a null result, is logged and returns false, so false can also mean the
	 * lookup failed.
	 */
	public static boolean isUsedSet(final CobdDataObject odObj, final String dbName) {
		final boolean retFlag;
		try {
			final Method method = odObj.getClass().getMethod("is_usedSet", new Class[] { long.class });
			final String bitName = getBitNameFromDbName(dbName);
			final Field field = odObj.getClass().getField(bitName);
			final long bitFlag = field.getLong(odObj);
			final Boolean used = (Boolean) method.invoke(odObj, new Object[] { new Long(bitFlag) });
			retFlag = used.booleanValue();
		}catch(Exception e) {
			General.doPrintLog(e);
			return false;
		}
		return retFlag;
	}

	/**
	 * Keys must be Strings. Each is renamed through getObdNameFromDbName before
	 * BeanUtil.populateByObj fills obj, and keys that rename alike keep only the value iterated
	 * last. Populate errors are printed and rethrown as IllegalStateException.
	 */
	public static void doSetStruct(Object obj, Map reqMap) {
		final Map obdMap = new HashMap();
		final Iterator it = reqMap.keySet().iterator();
		String curName = null;
		Object curValue = null;

		while(it.hasNext()) {
			curName = (String) it.next();
			curValue = reqMap.get(curName);
			curName = getObdNameFromDbName(curName);
			obdMap.put(curName, curValue);
		}
		try {
			BeanUtil.populateByObj(obj, obdMap);
		} catch(Exception e) {
			e.printStackTrace(System.out);
			throw new IllegalStateException("从request map中设置obd结构值时出错");
		}
	}

	public static Navigate getNavigateAutoSet(HttpServletRequest request, HttpServletResponse response) {
		final Navigate navigate = new Navigate();
		doSetNavigate(navigate, request, response);
		return navigate;
	}

	/**
	 * Only parameters that are present are applied, so absent ones keep their current values, and
	 * non-numeric ones throw NumberFormatException. The result is stored under
	 * Navigate.NAVIGATE_ATTR_NAME for later code on this request.
	 */
	public static void doSetNavigate(final Navigate navigate, final HttpServletRequest request,
			final HttpServletResponse response) {
		String curVal = request.getParameter("navigate.pageId");
		if(curVal != null) {
			navigate.setPageId(Long.parseLong(curVal));
		}
		navigate.doSynPageSize(request, response);
		curVal = request.getParameter("navigate.rowCount");
		if(curVal != null) {
			navigate.setRowCount(Long.parseLong(curVal));
		}

		curVal = request.getParameter("navigate.navFlag");
		if(curVal != null) {
			navigate.setNavFlag(Short.parseShort(curVal));
		}
		curVal = request.getParameter("navigate.orderField");
		if(curVal != null) {
			navigate.setOrderField(curVal);
		}
		curVal = request.getParameter("navigate.orderFlag");
		if(curVal != null) {
			navigate.setOrderFlag(Short.parseShort(curVal));
		}
		curVal = request.getParameter("navigate.note");
		if(curVal != null) {
			navigate.setNote(curVal);
		}
		request.setAttribute(Navigate.NAVIGATE_ATTR_NAME, navigate);
	}

	public static boolean isObdObject(final Object bean){
		return bean instanceof CobdDataObject;
	}

	/**
	 * Spells an amount in fen, walking its digits from the lowest. A positive multiple of 100
	 * drops its fen digits, starts at the 元 index and ends in 整, while zero or a negative amount
	 * skips the loop and gives an empty string. For example, 10000 fen becomes 100, only the 1
	 * writes text (壹佰), and since no 元 was written the result is 壹佰元整.
	 */
	public static String getFormalMoney(long nMoney) {
		//单位 常量
		final String[] pszFormalNumber = {  "零", "壹", "贰", "叁",  "肆", "伍", "陆", "柒", "捌", "玖"  };
		//#元以下的单位数                      0       1     2      3       4      5      6      7      8      9
		//元以上单位,每4位转换
		final String[] pszFormalLevel = {  "万", "亿", "万亿", "亿亿", "兆"  };
		//                                           0      1      2        3      4
		final int nFormalLevelSize=pszFormalLevel.length;
		//#元以下单位
		final String[] pszFormalUnit = {       "分", "角", "元", "拾", "佰", "仟"  };
		//                                                0     1     2     3     4     5
		final int nFormalUnitSize=pszFormalUnit.length;

		//#变量
		String aszPadd = "";
		String aszResult =  "";
		int nLevel = 0;//#单位等级万亿亿
		int nCount = 0;
		int nIndex = 0;
		int nPart = 0;
		int nZeroCount = 0;

		//# 如果是整数，去0再算
		if(nMoney % 100L ==0 && nMoney > 0L){
			nIndex = 2;
			aszPadd = "整";
			nMoney /= 100;
		}

		//#元以下去掉两单位，每四位转换
		while(nMoney>0)	{
			//# 取数
			nPart =(int)(nMoney % 10);

			//#处理单位等级，1 万 2 万亿  正常4个数工作后处理
			if(nIndex>=nFormalUnitSize)	{
				// Past 仟 the digit opens the next four-digit group. It takes the level name
				// instead of a unit, and only when that group is not all zeros; the index then
				// restarts at 元 so the next digit gets 拾. So 1000000 fen gives 壹万元整, and after 兆
				// the level wraps back to 万.
				nIndex=2;
				if(nMoney % 10000 != 0)	{//#本级四位全为0时不加万/亿
					aszResult=pszFormalLevel[nLevel]+aszResult ;
				}
				nLevel++;
				if(nLevel>=nFormalLevelSize)	{
					nLevel=0;
				}
			}	else	{
				//#处理一般单位
				if(nPart>0)	{
					aszResult=pszFormalUnit[nIndex]+aszResult; //#拾/佰/仟
				}
			}
			nIndex++; //#单位索引:单位独立 拾佰仟一起，所以索引循环
			nCount++;


			//#右移一单位
			nMoney /= 10;

			//#是否补零
			nZeroCount = nPart == 0 ? /*是*/nZeroCount: /*否*/nZeroCount+1;
			// nZeroCount grows on nonzero digits, so a run of zeros writes a single 零. This
			// happens only after a nonzero lower digit, only when higher digits remain, and only
			// once text exists.
			if(nPart>0)	{
				aszResult = pszFormalNumber[nPart] +aszResult;	//#数
			}	else if(nPart==0 && nZeroCount>0 && nMoney>=1L)	{//#数为0,去掉多余的补零,个位有数除外
				if(aszResult!="")	{//#数为0,去掉前面的补零
					aszResult = pszFormalNumber[0] +aszResult;
					nZeroCount=0;
				}
			}

			// With fen, the third digit is the 元 place; when it is zero its 元 unit would be
			// skipped, so 元 is added here. With 1050 fen this puts 元 ahead of 伍角. A whole-yuan
			// amount (整) starts at the 元 place and skips this.
			if(2 == nCount && aszPadd != "整" && nMoney % 10 == 0 && nMoney > 0L ) {
				aszResult = pszFormalUnit[2] + aszResult;
			}

		}//#每四位转换

		//#输出检查是否有元
		if(aszResult.indexOf("元")==-1 && aszPadd=="整")	{
			// A whole amount whose 元 digit is zero never wrote 元, so it is added before 整.
			aszPadd = "元整";
		}

		aszResult=aszResult+aszPadd;
		// A zero just before 元, 万 or 亿 is dropped, e.g. 壹拾零元 becomes 壹拾元.
		aszResult = aszResult.replaceAll("零([元万亿])", "$1");
		return aszResult;
	}

	/**
	 * Puts the error message in both msg and detail, whereas getAiResult(CBSErrorMsg) puts the
	 * hint in msg.
	 */
	public static MultiLangResult getMultiLangResult(final CBSErrorMsg bsErrMsg) {
		MultiLangResult mlr = new MultiLangResult();
		mlr.setCode(bsErrMsg.get_errorCode());
		mlr.setMsg(bsErrMsg.get_errorMsg());
		mlr.setDetail(bsErrMsg.get_errorMsg());
		return mlr;
	}

	public static AiResult getAiResult(final CBSErrorMsg bsErrMsg) {
		AiResult ar = new AiResult();
		ar.setCode(bsErrMsg.get_errorCode());
		ar.setMsg(bsErrMsg.get_hint());
		ar.setDetail(bsErrMsg.get_errorMsg());
		return ar;
	}

	/**
	 * MultiLangCtrlException is tested first; its result must be a MultiLangResult or the cast
	 * throws, and the request is attached to it. Any other exception gets a new AiResult with its
	 * message and stack trace but no code.
	 */
	public static AiResult getAiResult(final HttpServletRequest request, final Exception e) {
		AiResult ar = null;
		if(e instanceof MultiLangCtrlException) {
			MultiLangCtrlException mlce = (MultiLangCtrlException) e;
			MultiLangResult mlr = (MultiLangResult)mlce.getAiResult();
			mlr.setRequest(request);
			ar = mlr;
		}else if(e instanceof CtrlException) {
			CtrlException ce = (CtrlException) e;
			ar = ce.getAiResult();
		}else{
			ar = new AiResult();
			ar.setMsg(e.getMessage());
			ar.setDetail(General.getStackTrace(e));
		}
		return ar;
	}

	public static String getAjaxInfo(final String[] strArr) {
		return General.getStrJoin(strArr, "\t");
	}

	/**
	 * Rows are joined by newlines and cells by tabs.
	 */
	public static String getAjaxInfo(final String[][] strArr2D) {
		return General.getStrJoin(strArr2D, "\n", "\t");
	}

	/**
	 * Lower-cases the type and applies the pps, rmvb, html and mht aliases, then matches by suffix
	 * and builds the name from the whole type. So PPS gives ppt.bmp, xdoc gives xdoc.bmp and zip
	 * gives other.bmp.
	 */
	public static String getImgNameByFileType(String fileType) {
    	String imgName = new String();
    	fileType=fileType.toLowerCase();
    	if(fileType.equals("pps"))
    		fileType = "ppt";
    	if(fileType.equals("rmvb"))
    		fileType = "rm";
    	if(fileType.equals("html")||fileType.equals("mht"))
    		fileType = "htm";
    	String[] imageNameList = {"doc","xls","ppt","chm","txt","pdf","htm","jpg","gif","bmp","exe","rar","mp3","wav","mid","avi","rm","mov", "wma"};
    	boolean find = false;
    	for(int i=0;i<imageNameList.length;i++){
    		if(fileType.endsWith(imageNameList[i])){
    			imgName = new StringBuffer(fileType).append(".bmp").toString();
        		find = true;
        		break;
    		}
    	}
    	if(!find)
    		imgName="other.bmp";
    	return imgName;
    }

}
