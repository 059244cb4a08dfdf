/*
 * Tests AiUtil's text helpers and its conversion of exceptions into AiResult. Money amounts are in
 * fen (hundredths): 12300 gives 123 yuan exactly, 1050 gives 10 yuan 5 jiao, and zero or negative
 * amounts give an empty string. The exception tests install TestWebContext first, because
 * multi-language messages are resolved through the configured web context.
 */
package com.jalnovia.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnovia.frame.bean.AiResult;
import com.jalnovia.frame.bean.MultiLang;
import com.jalnovia.frame.bean.MultiLangResult;
import com.jalnovia.frame.ctrl.CtrlException;
import com.jalnovia.frame.ctrl.MultiLangCtrlException;
import com.jalnovia.frame.ctrl.TestWebContext;
import com.jalnovia.frame.web.IWebContext;
import com.jalnovia.frame.web.WebConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AiUtilTest {

	@Test
	public void formalMoneyAndNames() {
		assertEquals("壹佰贰拾叁元整", AiUtil.getFormalMoney(12300));
		assertEquals("壹拾元伍角", AiUtil.getFormalMoney(1050));
		assertEquals("壹仟零壹元整", AiUtil.getFormalMoney(100100));
		assertEquals("壹仟零壹拾元整", AiUtil.getFormalMoney(101000));
		assertEquals("壹万零伍元整", AiUtil.getFormalMoney(1000500));
		assertEquals("伍拾万捌仟伍佰零捌元贰角柒分", AiUtil.getFormalMoney(50850827));
		assertEquals("壹亿元整", AiUtil.getFormalMoney(10000000000L));
		assertEquals("壹亿零伍仟元整", AiUtil.getFormalMoney(10000500000L));
		assertEquals("", AiUtil.getFormalMoney(0));
		assertEquals("", AiUtil.getFormalMoney(-500));

		// Underscored database names become camel case, and a name without underscores stays
		// unchanged.
		assertEquals("userNameX", AiUtil.getObdNameFromDbName("user_name_x"));
		assertEquals("id", AiUtil.getObdNameFromDbName("id"));
		assertEquals("BIT_USER_NAME", AiUtil.getBitNameFromDbName("user_name"));

		// Lookup ignores case ("DOC") and maps related extensions to one image; unknown types fall
		// back to other.bmp.
		assertEquals("ppt.bmp", AiUtil.getImgNameByFileType("pps"));
		assertEquals("htm.bmp", AiUtil.getImgNameByFileType("html"));
		assertEquals("doc.bmp", AiUtil.getImgNameByFileType("DOC"));
		assertEquals("other.bmp", AiUtil.getImgNameByFileType("xyz"));

		// Cells are tab-separated and rows are newline-separated.
		assertEquals("a\tb", AiUtil.getAjaxInfo(new String[] { "a", "b" }));
		assertEquals("a\tb\nc\td", AiUtil.getAjaxInfo(new String[][] { { "a", "b" }, { "c", "d" } }));
	}

	@Test
	public void aiResultFromExceptions() throws Exception {
		Map m = new HashMap();
		m.put(IWebContext.INIT_OBJ_NAME, new TestWebContext());
		// Must run before the multi-language case, which reads the language through this context.
		WebConfig.doInit(m);
		Map params = new HashMap();
		params.put("lang", "zh");

		// A CtrlException keeps its message and detail and gets code -9001; a null request is
		// enough for this case.
		AiResult ar = AiUtil.getAiResult(null, new CtrlException("failed", "why"));
		assertEquals(-9001, ar.getCode());
		assertEquals("failed", ar.getMsg());
		assertEquals("why", ar.getDetail());

		ar = AiUtil.getAiResult(Fakes.request(params, null), new MultiLangCtrlException(new MultiLang("err.code")));
		assertTrue(ar instanceof MultiLangResult);
		// The request supplies lang=zh, so TestWebContext yields "zh:err.code".
		assertEquals("zh:err.code", ar.getMsg());

		ar = AiUtil.getAiResult(null, new IllegalStateException("plain"));
		assertEquals(0, ar.getCode());
		assertEquals("plain", ar.getMsg());
		// Any other exception gets code 0, and its detail starts with the exception's toString
		// text.
		assertTrue(ar.getDetail().startsWith("java.lang.IllegalStateException: plain"));
	}
}
