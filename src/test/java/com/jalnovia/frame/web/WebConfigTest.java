/*
 * Checks that WebConfig.doInit rejects a map whose IWebContext.INIT_PARA_NAME entry names no
 * loadable class, throwing AiException with a fixed message and the configured name in the result
 * detail, and that getInstance then returns a WebContext.
 */
package com.jalnovia.frame.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnovia.frame.bean.AiException;
import com.jalnovia.frame.web.impl.WebContext;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class WebConfigTest {

	@Test
	public void wrongClassFailsThenOpenfrmPropertiesLoads() {
		Map m = new HashMap();
		m.put(IWebContext.INIT_PARA_NAME, "no.such.Context");
		try {
			WebConfig.doInit(m);
			fail();
		} catch (AiException e) {
			assertEquals("webContextClass配置不正确", e.getMessage());
			assertEquals("当前的配置是no.such.Context", e.getAiResult().getDetail());
		}
		assertTrue(WebConfig.getInstance().getWebContext() instanceof WebContext);
	}
}
