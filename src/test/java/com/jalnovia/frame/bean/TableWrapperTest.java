/*
 * Checks TableWrapper on 2D and 3D string tables addressed by index or by key, and checks
 * Navigate's paging figures.
 */
package com.jalnovia.frame.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TableWrapperTest {

	@Test
	public void table2DByIndexAndKey() {
		// Indexes are given as (x, y): x picks the column within a row and y picks the row, so
		// getString(1, 0) is "b".
		String[][] arr = { { "a", "b", "c" }, { "d", "e", "f" } };
		TableWrapper tw = new TableWrapper();
		assertFalse(tw.isInited());
		tw.doInit(arr);
		assertTrue(tw.isInited());
		assertEquals(TableWrapper.DIMENSION_2D, tw.getDimension());
		assertEquals("b", tw.getString(1, 0));
		// Without key lists, the keys are the index texts, so ("2","1") means column 2 of row 1,
		// which is "f".
		assertEquals("f", tw.getString("2", "1"));
		// Out-of-range indexes and unknown keys give the text [错误] instead of throwing.
		assertEquals("[错误]", tw.getString(3, 0));
		assertEquals("[错误]", tw.getString(0, -1));
		assertEquals("[错误]", tw.getString("x", "0"));

		// Key lists are fitted to the table size. The two x keys are padded with the index text
		// "2" for the third column, and the extra y key "t" is dropped.
		tw.setXkeyList(Arrays.asList(new String[] { "x", "y" }));
		tw.setYkeyList(Arrays.asList(new String[] { "r", "s", "t" }));
		assertArrayEquals(new String[] { "x", "y", "2" }, tw.getXkeyArr());
		assertArrayEquals(new String[] { "r", "s" }, tw.getYkeyArr());
		tw.setString(1, 1, "E");
		assertEquals("E", tw.getString("y", "s"));
		assertArrayEquals(new String[] { "d", "E", "f" }, tw.getDataXarr(1));
		assertArrayEquals(new String[] { "c", "f" }, tw.getDataYarr(2));
		assertArrayEquals(new String[][] { { "a", "b", "c" }, { "d", "E", "f" } }, tw.getDataArr2D());
		// In the keyed copy, row 0 holds a null corner followed by the x keys, and each later row
		// starts with its y key.
		assertArrayEquals(new String[][] { { null, "x", "y", "2" }, { "r", "a", "b", "c" }, { "s", "d", "E", "f" } },
				tw.getDataArr2DWithKey());

		tw = new TableWrapper();
		// Initialising from key lists alone gives a table of that size whose cells start as null.
		tw.doInit(Arrays.asList(new String[] { "x1", "x2" }), Arrays.asList(new String[] { "y1" }));
		tw.setString(1, 0, "v");
		assertEquals("v", tw.getString("x2", "y1"));
		assertEquals(null, tw.getString("x1", "y1"));
	}

	@Test
	public void table3DByIndexAndKey() {
		// The data is indexed as [z][y][x], so getString(1,0,1) is "d" and getDataZarr(0,0)
		// collects {"a","c"} across the outer level.
		String[][][] arr = { { { "a", "b" } }, { { "c", "d" } } };
		TableWrapper tw = new TableWrapper();
		tw.doInit(arr);
		assertEquals(TableWrapper.DIMENSION_3D, tw.getDimension());
		assertEquals("d", tw.getString(1, 0, 1));
		assertEquals("d", tw.getString("1", "0", "1"));
		assertEquals("[错误]", tw.getString(0, 0, 2));
		assertArrayEquals(new String[] { "a", "c" }, tw.getDataZarr(0, 0));
		assertArrayEquals(arr, tw.getDataArr3D());
		assertArrayEquals(new String[][] { { "c", "d" } }, tw.getDataArr2D(1));

		tw.doInit(Arrays.asList(new String[] { "x" }), Arrays.asList(new String[] { "y" }), Arrays.asList(new String[] { "z1", "z2" }));
		tw.setString(0, 0, 1, "v");
		assertEquals("v", tw.getString("x", "y", "z2"));
		tw.doInit(2, 3, 4);
		// doInit with sizes allocates an empty table of 2 by 3 by 4.
		assertEquals(2 * 3 * 4, tw.getXsize() * tw.getYsize() * tw.getZsize());
	}

	@Test
	public void navigatePageFigures() {
		Navigate nav = new Navigate();
		// With 30 rows per page, page 3 of 61 rows gives 3 pages and an offset of (3-1)*30=60. The
		// tail is cut to 61 instead of 90.
		nav.setPageSize(30);
		nav.setPageId(3);
		nav.setRowCount(61);
		assertEquals(3, nav.getPageCount());
		assertEquals(60, nav.getPageOffset());
		assertEquals(61, nav.getPageTail());
		// Exactly 60 rows make 2 pages. With the page id still at 3, the tail is 60.
		nav.setRowCount(60);
		assertEquals(2, nav.getPageCount());
		assertEquals(60, nav.getPageTail());
		nav.setPageId(1);
		nav.setRowCount(60);
		assertEquals(0, nav.getPageOffset());
		assertEquals(30, nav.getPageTail());
		// A page size of 0 puts all rows on a single page.
		nav.setPageSize(0);
		nav.setRowCount(61);
		assertEquals(1, nav.getPageCount());
	}
}
