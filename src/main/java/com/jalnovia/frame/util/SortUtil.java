/*
 * Stable sorting of a list, or of a range of an array, that can move a parallel list the same way.
 * doSort sorts an array of positions instead of the elements themselves. doReorder then applies
 * that permutation to the main list and, with the same positions, to the sync list.
 */
package com.jalnovia.frame.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/************************************************************************/
/* 功 能：稳定排序，可同步移动另一个列表(数组)中对应位置的元素				  	*/
/************************************************************************/
public class SortUtil {

	private SortUtil() {
	}

	/**
	 * asc为false时按比较器的逆序排列；syncList不为null时其元素随list同样移动
	 */
	public static void sortBy(List list, List syncList, Comparator c, boolean asc) {
		doSort(list, syncList, c, 0, list.size() - 1, asc);
	}

	public static void sortBy(Object[] objArr, Object[] syncArr, Comparator c, boolean asc) {
		partSortBy(objArr, syncArr, c, 0, objArr.length - 1, asc ? 1.0 : -1.0);
	}

	/**
	 * 只对bgn..end(含)之间排序；order大于0为升序，小于0为降序
	 */
	public static void partSortBy(Object[] objArr, Object[] syncArr, Comparator c, int bgn, int end, double order) {
		// Arrays.asList writes through to the arrays, so the arrays are sorted in place. An order
		// of exactly 0 counts as ascending.
		doSort(Arrays.asList(objArr), (syncArr == null) ? null : Arrays.asList(syncArr), c, bgn, end, order >= 0);
	}

	private static void doSort(final List list, List syncList, final Comparator c, int bgn, int end, final boolean asc) {
		if (bgn > end)
			return;
		// Positions are absolute, from bgn to end, so the comparator reads the list directly. For
		// example, bgn=2 and end=4 give {2,3,4}.
		Integer[] idxArr = new Integer[end - bgn + 1];
		for (int i = 0; i < idxArr.length; i++)
			idxArr[i] = new Integer(bgn + i);
		//Arrays.sort对对象数组是稳定的
		Arrays.sort(idxArr, new Comparator() {
			public int compare(Object o1, Object o2) {
				int iRtn = c.compare(list.get(((Integer) o1).intValue()), list.get(((Integer) o2).intValue()));
				// Descending order negates the comparison, so equal elements still keep their
				// original relative order.
				return asc ? iRtn : -iRtn;
			}
		});
		doReorder(list, idxArr, bgn);
		if (syncList != null)
			doReorder(syncList, idxArr, bgn);
	}

	private static void doReorder(List list, Integer[] idxArr, int bgn) {
		// The list is copied first because set overwrites slots that later reads still need. For
		// example, with list [x,y] and positions {1,0}, slot 0 takes the old y and slot 1 takes
		// the old x.
		List oldList = new ArrayList(list);
		for (int i = 0; i < idxArr.length; i++)
			list.set(bgn + i, oldList.get(idxArr[i].intValue()));
	}
}
