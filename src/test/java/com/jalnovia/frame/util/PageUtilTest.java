/*
 * Checks PageUtil's escaping for hidden inputs and JavaScript strings, and its shortening of text
 * to a byte limit.
 */
package com.jalnovia.frame.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PageUtilTest {

	@Test
	public void hiddenInputsAndJavaScriptText() {
		// A null element is written as the text null, while a null array gives an empty string.
		assertEquals("<input type='hidden' name=\"n\" value=\"a&quot;&lt;&#39;\"/>\n<input type='hidden' name=\"n\" value=\"null\"/>",
				PageUtil.getFormDescOfStrArr("n", new String[] { "a\"<'", null }));
		assertEquals("", PageUtil.getFormDescOfStrArr("n", null));
		// CRLF and a lone CR both become \n, and </ becomes <\/; the single-quote variant below
		// escapes ' but leaves " as is.
		assertEquals("a\\\"b\\\\c<\\/d\\ne\\nf", PageUtil.getStrForQuote("a\"b\\c</d\r\ne\rf"));
		assertEquals("it\\'s\\n\"", PageUtil.getStrForSglQuote("it's\n\""));
		assertEquals("", PageUtil.getStrForQuote(null));
		assertEquals("[\"a\",\"b\\\"\"]", PageUtil.getJsDescOfStrArr(new String[] { "a", "b\"" }));
		assertEquals("[]", PageUtil.getJsDescOfStrArr(null));
		assertEquals("[\n[\"a\",\"b\"],\n[\"c\"]\n]", PageUtil.getJsDescOfStrArr2D(new String[][] { { "a", "b" }, { "c" } }));
		assertEquals("[]", PageUtil.getJsDescOfStrArr2D(null));
	}

	@Test
	public void shortTextAndTagText() {
		// The limit counts bytes in the given charset and never splits a character: in GBK each
		// Chinese character takes 2 bytes, so "ab中" is 4 and adding 文 would make 6 > 5; in UTF-8
		// each takes 3, so 8 bytes hold only two.
		assertEquals("中文字", PageUtil.getShortString("中文字符串", "GBK", 6));
		assertEquals("ab中", PageUtil.getShortString("ab中文cd", "GBK", 5));
		assertEquals("ab中文cd", PageUtil.getShortString("ab中文cd", "GBK", 8));
		assertEquals("中文", PageUtil.getShortString("中文字", "UTF-8", 8));
		// When the text is cut, the full text goes HTML-escaped into the title and bold dots are
		// appended.
		assertEquals("<span title=\"ab中文&lt;d\">ab中<b>...</b></span>", PageUtil.getShortDesc("ab中文<d", "GBK", 5));
		assertEquals("short", PageUtil.getShortDesc("short", "GBK", 8));
		assertEquals("", PageUtil.getShortDesc(null, "GBK", 8));
		assertEquals("text", PageUtil.getTagText("<a>text</a>", "a"));
	}
}
