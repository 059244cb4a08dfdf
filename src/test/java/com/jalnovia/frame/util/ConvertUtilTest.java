/*
 * Tests ConvertUtil turning request text into primitives, wrappers, Timestamps and arrays, and
 * turning objects back into text. Invalid text falls back to a default for primitive targets and
 * to null for wrappers; for example, "12.5" or "x" gives 0 for int but null for Integer.
 */
package com.jalnovia.frame.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.Test;

public class ConvertUtilTest {

	@Test
	public void convertsTextToPrimitivesWrappersAndTimestamps() {
		// The result is boxed even for primitive targets, hence the wrapper comparisons.
		assertEquals(new Integer(12), ConvertUtil.convert("12", int.class));
		assertEquals(new Long(12), ConvertUtil.convert("12", long.class));
		assertEquals(new Short((short) 12), ConvertUtil.convert("12", short.class));
		assertEquals(new Byte((byte) 12), ConvertUtil.convert("12", byte.class));
		assertEquals(new Double(1.5), ConvertUtil.convert("1.5", double.class));
		assertEquals(new Float(1.5f), ConvertUtil.convert("1.5", float.class));
		// "ON" counts as true. "1" does not, giving false for boolean and null for Boolean.
		assertEquals(Boolean.TRUE, ConvertUtil.convert("ON", boolean.class));
		assertEquals(Boolean.FALSE, ConvertUtil.convert("no", Boolean.class));
		// A char takes the first character, and empty text gives a space.
		assertEquals(new Character('a'), ConvertUtil.convert("abc", char.class));
		assertEquals("x", ConvertUtil.convert("x", String.class));
		assertEquals(new Integer(3), ConvertUtil.convert("3", Integer.class));

		// Fractional or out-of-range text counts as invalid, e.g. "300" as a byte gives 0.
		assertEquals(new Integer(0), ConvertUtil.convert("12.5", int.class));
		assertEquals(new Byte((byte) 0), ConvertUtil.convert("300", byte.class));
		assertEquals(Boolean.FALSE, ConvertUtil.convert("1", boolean.class));
		assertEquals(new Character(' '), ConvertUtil.convert("", char.class));
		assertNull(ConvertUtil.convert("x", Integer.class));
		assertNull(ConvertUtil.convert("x", Double.class));
		assertNull(ConvertUtil.convert("1", Boolean.class));
		assertNull(ConvertUtil.convert((String) null, Long.class));
		// Null text acts like invalid text: the primitive default for double and float, and null
		// for wrappers.
		assertEquals(new Double(0), ConvertUtil.convert((String) null, double.class));
		assertEquals(new Float(0), ConvertUtil.convert((String) null, float.class));
		assertNull(ConvertUtil.convert((String) null, Double.class));

		// A date alone gets midnight. "2024-1-2", without two-digit month and day, is rejected, as
		// is a non-digit in the day.
		assertEquals(Timestamp.valueOf("2024-01-02 00:00:00.0"), ConvertUtil.convert("2024-01-02", Timestamp.class));
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.0"), ConvertUtil.convert("2024-01-02 03:04:05", Timestamp.class));
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.6"), ConvertUtil.convert("2024-01-02 03:04:05.6", Timestamp.class));
		assertNull(ConvertUtil.convert("2024-1-2", Timestamp.class));
		assertNull(ConvertUtil.convert("2024-01-0x 03:04:05", Timestamp.class));

		// The defaults are static state, changed through an instance and read by the static
		// convert. They are reset at the end so later tests see 0 and false.
		ConvertUtil cu = new ConvertUtil();
		cu.setDefaultInteger(7);
		cu.setDefaultBoolean(true);
		assertEquals(new Integer(7), ConvertUtil.convert("x", int.class));
		assertEquals(Boolean.TRUE, ConvertUtil.convert("x", boolean.class));
		// Each element is converted alone, so the bad element takes the current default, 7.
		assertArrayEquals(new int[] { 1, 7 }, (int[]) ConvertUtil.convert(new String[] { "1", "x" }, int[].class));
		cu.setDefaultInteger(0);
		cu.setDefaultBoolean(false);
	}

	@Test
	public void convertsArraysAndObjects() {
		assertArrayEquals(new long[] { 1, 0 }, (long[]) ConvertUtil.convert(new String[] { "1", "x" }, long[].class));
		assertTrue(((boolean[]) ConvertUtil.convert(new String[] { "yes" }, boolean[].class))[0]);
		assertArrayEquals(new Integer[] { new Integer(1), null }, (Integer[]) ConvertUtil.convert(new String[] { "1", "x" }, Integer[].class));
		String[] strArr = { "a", "b" };
		// A String[] target returns the same array, not a copy.
		assertTrue(strArr == ConvertUtil.convert(strArr, String[].class));
		assertNull(ConvertUtil.convert((String[]) null, String[].class));
		assertNull(ConvertUtil.convert((String[]) null, int[].class));
		assertArrayEquals(new Timestamp[] { Timestamp.valueOf("2024-01-02 00:00:00.0") },
				(Timestamp[]) ConvertUtil.convert(new String[] { "2024-01-02" }, Timestamp[].class));

		// An array converts to text through its first element, and a null element gives null.
		assertEquals("1", ConvertUtil.convert(new int[] { 1, 2 }));
		assertNull(ConvertUtil.convert(new String[] { null }));
		// Other objects convert by their string form.
		assertEquals("5", ConvertUtil.convert(new Integer(5)));
		assertNull(ConvertUtil.convert((Object) null));
	}
}
