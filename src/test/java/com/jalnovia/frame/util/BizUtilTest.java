/*
 * Tests BizUtil copying between CUser, which has get_x/set_x accessors, and the User bean, both
 * singly and by list. It also tests AiUtil's handling of error messages, used-field bits and
 * filling objects from request maps. Mismatched types raise IllegalArgumentException in both
 * directions.
 */
package com.jalnovia.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnovia.frame.bean.AiResult;
import com.jalnovia.frame.bean.MultiLangResult;
import com.jalnovia.openboss.obsystem.openbuffer.CBSErrorMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BizUtilTest {

	/**
	 * Bean unrelated to CUser, used to trigger the mismatched-structure error.
	 */
	public static class Other implements com.jalnovia.frame.bean.IObdBean {
	}

	@Test
	public void convertsDataObjectsBothWays() throws Exception {
		CUser cu = new CUser();
		cu.set_userName("Ann");
		cu.set_userAge(30);
		User u = new User();
		BizUtil.doConvertFrmObd(cu, u);
		assertEquals("Ann", u.getUserName());
		assertEquals(30, u.getUserAge());

		u.setUserName("Bob");
		CUser back = new CUser();
		BizUtil.doConvertForObd(u, back);
		assertEquals("Bob", back.get_userName());
		assertEquals(30, back.get_userAge());

		List datas = new ArrayList();
		datas.add(cu);
		datas.add(back);
		List beans = new ArrayList();
		// This stale entry is gone afterwards, so list conversion replaces the target list's
		// contents instead of appending.
		beans.add("stale");
		BizUtil.doConvertFrmObd(datas, beans, User.class);
		assertEquals(2, beans.size());
		assertEquals("Bob", ((User) beans.get(1)).getUserName());
		List datas2 = new ArrayList();
		BizUtil.doConvertForObd(beans, datas2, CUser.class);
		assertEquals("Ann", ((CUser) datas2.get(0)).get_userName());

		try {
			BizUtil.doConvertFrmObd(cu, new Other());
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("不是同一个Obd结构", e.getMessage());
		}
		try {
			BizUtil.doConvertForObd(new Other(), cu);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void errorMessagesUsedBitsAndStruct() {
		// Per the asserts below, the second argument becomes the detail and the third becomes the
		// message.
		CBSErrorMsg err = new CBSErrorMsg(42, "db failed", "try later");
		AiResult ar = new AiResult();
		BizUtil.doConvertFrmObd(err, ar);
		assertEquals(42, ar.getCode());
		assertEquals("try later", ar.getMsg());
		assertEquals("db failed", ar.getDetail());
		ar = AiUtil.getAiResult(err);
		assertEquals("try later", ar.getMsg());
		assertEquals("db failed", ar.getDetail());
		// The multi-language result uses the detail text, "db failed", as its message.
		MultiLangResult mlr = AiUtil.getMultiLangResult(err);
		assertEquals(42, mlr.getCode());
		assertEquals("db failed", mlr.getMsg());
		assertEquals("db failed", mlr.getDetail());

		CUser cu = new CUser();
		assertTrue(AiUtil.isObdObject(cu));
		assertFalse(AiUtil.isObdObject(new User()));
		Map reqMap = new HashMap();
		// Request maps may hold String[] values, and keys with no matching field are ignored.
		reqMap.put("user_name", new String[] { "Ann" });
		reqMap.put("no_such", "x");
		// Keys for a data object are database names (user_name), while the User bean below takes
		// its property name (userAge).
		AiUtil.doSetStruct(cu, reqMap);
		assertEquals("Ann", cu.get_userName());
		// Only fields assigned on this object are marked: user_age was never set here, and no_such
		// has no BIT_ constant to check.
		assertTrue(AiUtil.isUsedSet(cu, "user_name"));
		assertFalse(AiUtil.isUsedSet(cu, "user_age"));
		assertFalse("no BIT_ constant", AiUtil.isUsedSet(cu, "no_such"));

		User u = new User();
		reqMap.put("userAge", "5");
		AiUtil.doSetStruct(u, reqMap);
		assertEquals(5, u.getUserAge());
	}
}
