/*
 * Checks ArrayMap as an insertion-ordered map that accepts a null key, returns the previous value
 * from put, reads by index or by key, and reorders its entries by value with doOrder.
 */
package com.jalnovia.frame.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Comparator;

import org.junit.Test;

public class ArrayMapTest {

	@Test
	public void keepsOrderAndSortsByValue() {
		ArrayMap am = new ArrayMap();
		am.put("b", "2");
		am.put("a", "3");
		am.put(null, "0");
		assertNull(am.put("c", "1"));
		// Replacing a's value keeps a at its original position, index 1.
		assertEquals("3", am.put("a", "9"));
		assertEquals("[b, a, null, c]", am.keySet().toString());
		assertEquals("9", am.get(1));
		assertEquals("a", am.getKey(1));
		assertEquals("0", am.get(null));
		assertTrue(am.containsKey(null));
		assertEquals(3, am.getIndex("c"));
		assertEquals(-1, am.getIndex("x"));
		assertNull(am.get(4));
		assertNull(am.get("x"));

		am.put("d", "1");
		am.doOrder(new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((String) o1).compareTo((String) o2);
			}
		});
		// Entries are sorted by value and keep their insertion order when values tie, so c comes
		// before d. The null key, with value 0, comes first.
		assertEquals("{null=0, c=1, d=1, b=2, a=9}", am.toString());
		assertEquals("c", am.getKey(1));
		assertEquals(4, am.getIndex("a"));
	}
}
