/*
 * Static helpers for null-tolerant text, number parsing with defaults, literal-string splitting,
 * joining and replacing, HTML and XML escaping, charset reinterpretation, date formatting, stack
 * traces and reflective instantiation. The number parsers swallow every exception, so null, blank
 * or malformed input simply yields the default. getReplaceStr is built on getStrArr and
 * getStrJoin, and the escapers are built on getReplaceStr.
 */
package com.jalnovia.frame.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/************************************************************************/
/* 功 能：通用的字符串、数值与对象处理									  	*/
/************************************************************************/
public class General {

	private General() {
	}

	/**
	 * 字符串不为null且不全为空白
	 */
	public static boolean isValid(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static String getString(Object obj) {
		return getString(obj, "");
	}

	public static String getString(Object obj, String dft) {
		return (obj == null) ? dft : obj.toString();
	}

	//------------------------------------------------------------------------------------------
	public static int getInt(String str) {
		return getInt(str, 0);
	}

	/**
	 * The text is trimmed first, so " 42 " gives 42. A null string throws inside the try and
	 * yields dft. Overflowing values and text such as "4.2" also yield dft.
	 */
	public static int getInt(String str, int dft) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return dft;
		}
	}

	public static short getShort(String str) {
		return getShort(str, (short) 0);
	}

	public static short getShort(String str, short dft) {
		try {
			return Short.parseShort(str.trim());
		} catch (Exception e) {
			return dft;
		}
	}

	public static long getLong(String str) {
		return getLong(str, 0L);
	}

	public static long getLong(String str, long dft) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return dft;
		}
	}

	public static double getDouble(String str) {
		return getDouble(str, 0);
	}

	/**
	 * Trimmed text such as " 1.5 " parses to 1.5. null or "abc" give dft.
	 */
	public static double getDouble(String str, double dft) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return dft;
		}
	}

	public static boolean getBool(String str) {
		return getBool(str, false);
	}

	/**
	 * 与ConvertUtil相同：yes/true/on为真，no/false/off为假，不区分大小写；其余为dft
	 */
	public static boolean getBool(String str, boolean dft) {
		// null or unrecognised text converts to null, which selects dft. For example,
		// getBool("ON") is true and getBool("maybe", true) is true.
		Object value = ConvertUtil.convert(str, Boolean.class);
		return (value == null) ? dft : ((Boolean) value).booleanValue();
	}

	//------------------------------------------------------------------------------------------
	/**
	 * 按字面分隔符(可为多个字符)拆分，保留空串
	 */
	public static String[] getStrArr(String str, String delim) {
		List list = new ArrayList();
		int bgn = 0;
		int pos = 0;
		// Each match ends a piece, so delimiters next to each other or at the edges give empty
		// strings. For example, getStrArr(",a,,b", ",") is {"", "a", "", "b"}.
		while ((pos = str.indexOf(delim, bgn)) >= 0) {
			list.add(str.substring(bgn, pos));
			bgn = pos + delim.length();
		}
		// The remainder after the last delimiter is always added, so the result has at least one
		// element. Text without the delimiter gives a one-element array.
		list.add(str.substring(bgn));
		return (String[]) list.toArray(new String[list.size()]);
	}

	public static String[] getStrArr(List list) {
		String[] strArr = new String[list.size()];
		for (int i = 0; i < strArr.length; i++) {
			strArr[i] = getString(list.get(i));
		}
		return strArr;
	}

	/**
	 * Separators go only between elements. An empty array gives "", and null elements are appended
	 * as "null".
	 */
	public static String getStrJoin(String[] strArr, String sep) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strArr.length; i++) {
			if (i > 0)
				sb.append(sep);
			sb.append(strArr[i]);
		}
		return sb.toString();
	}

	/**
	 * Each row is joined with colSep first, then the row texts are joined with rowSep. For
	 * example, {{"a","b"},{"c"}} with rowSep ";" and colSep "," gives "a,b;c".
	 */
	public static String getStrJoin(String[][] strArr2D, String rowSep, String colSep) {
		String[] rowArr = new String[strArr2D.length];
		for (int i = 0; i < strArr2D.length; i++) {
			rowArr[i] = getStrJoin(strArr2D[i], colSep);
		}
		return getStrJoin(rowArr, rowSep);
	}

	/**
	 * Replaces every literal occurrence without treating from as a regex. For example,
	 * getReplaceStr("a.b.c", ".", "-") is "a-b-c".
	 */
	public static String getReplaceStr(String src, String from, String to) {
		return getStrJoin(getStrArr(src, from), to);
	}

	public static String getStrSpace(int n) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++)
			sb.append(' ');
		return sb.toString();
	}

	public static String getStrByUpperFirstChar(String str) {
		if (str == null || str.length() == 0)
			return str;
		return new StringBuffer(str.substring(0, 1).toUpperCase()).append(str.substring(1)).toString();
	}

	public static String getStrForXml(String str) {
		return getReplaceStr(getStrForHtml(str), "'", "&apos;");
	}

	public static String getStrForHtml(String str) {
		if (str == null)
			return null;
		// & is escaped first; otherwise the & in the &lt;, &gt; and &quot; added afterwards would
		// be escaped a second time.
		str = getReplaceStr(str, "&", "&amp;");
		str = getReplaceStr(str, "<", "&lt;");
		str = getReplaceStr(str, ">", "&gt;");
		return getReplaceStr(str, "\"", "&quot;");
	}

	/**
	 * 以fromCharset取得字节，再按toCharset还原成字符串
	 */
	public static String getCharsetConvert(String str, String fromCharset, String toCharset) {
		if (str == null)
			return null;
		try {
			// The characters of str are encoded with fromCharset and the bytes decoded with
			// toCharset. For example, going from ISO-8859-1 to UTF-8 recovers text whose UTF-8
			// bytes had been read as Latin-1.
			return new String(str.getBytes(fromCharset), toCharset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name is logged, and the input is returned unchanged.
			doPrintLog(e);
			return str;
		}
	}

	//------------------------------------------------------------------------------------------
	public static String getDate(Date date) {
		// A new SimpleDateFormat is created on every call, because that class is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String getDateAndTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static void doPrintLog(Throwable t) {
		// Writes to standard output, not standard error.
		t.printStackTrace(System.out);
	}

	/**
	 * 通过public无参构造函数建立实例；类名为null或无法加载、建立时返回null
	 */
	public static Object getNewInstance(String className) {
		if (className == null)
			return null;
		try {
			// The name is trimmed first. Catching Throwable means class-loading errors end in null
			// just as exceptions do.
			return Class.forName(className.trim()).newInstance();
		} catch (Throwable t) {
			doPrintLog(t);
			return null;
		}
	}
}
