/*
 * Holds a table of strings with up to three key axes. X, Y and Z keys name the positions, and the
 * cells are kept in one flat list. A doInit overload must be called first: it fixes the axis
 * sizes, builds the key lists and fills every cell with null. After that, cells can be read and
 * written by position or by key, and whole rows, columns and slices can be exported as arrays. A
 * 2D table is a 3D table with a single Z layer, so every 2D method works on layer 0.
 */
package com.jalnovia.frame.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Title: TableWrapper 简单表格Bean
 * </p>
 * <p>
 * Description: 用来封装简单格式的二维和三维表格
 * </p>
 */
public class TableWrapper {
	/**
	 * Recorded by doInit. It does not change how cells are stored.
	 */
	public final static short DIMENSION_2D = 2;
	public final static short DIMENSION_3D = 3;
	
	private short dimension = 0;
	/**
	 * Stored and returned without being read by any other code in this class.
	 */
	private short tableFlag = 0;
	
	/**
	 * The key list sizes fix the table's size. The setters replace keys in place and never resize
	 * the lists.
	 */
	private List xkeyList = null;
	private List ykeyList = null;
	private List zkeyList = null;
	/**
	 * Cells in x-fastest order, sized to the product of the three axis sizes. It stays null until
	 * some doInit has run.
	 */
	private List dataList = null;
	private List xflagList = null;
	private List yflagList = null;
	private List zflagList = null;
	
	/**
	 * Takes ownership of the given lists. Callers pass fresh lists so that later key edits do not
	 * affect the caller's data.
	 */
	protected void doInitKeys(List xkeyList, List ykeyList, List zkeyList) {
		this.xkeyList = xkeyList;
		this.ykeyList = ykeyList;
		this.zkeyList = zkeyList;
		// e.g. 3 x keys, 2 y keys and 1 z key give 6 cells.
		int dataSize = xkeyList.size() * ykeyList.size() * zkeyList.size();
		List tempDataList = new ArrayList(dataSize);
		for (int i = 0; i < dataSize; i++) {
			tempDataList.add(null);
		}
		this.dataList = tempDataList;
	}
	
	/**
	 * Returns -1 when any coordinate is outside its axis. This is the signal that lookups by an
	 * unknown key also end up with, because indexOf returns -1.
	 */
	protected int getDatumPos(int x, int y, int z) {
		if (x < 0 || y < 0 || z < 0 || x >= xkeyList.size() 
				|| y >= ykeyList.size() || z >= zkeyList.size()) {
			return -1;
		}
		// e.g. with 3 x keys and 2 y keys, cell (1,1,1) sits at 1 + 1*3 + 1*3*2 = 10.
		return x + y * xkeyList.size() + z * xkeyList.size() * ykeyList.size();
	}
	
	/**
	 * Default keys are the positions as strings: "0", "1", and so on.
	 */
	protected List getIndexList(int size) {
		List list = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			list.add(String.valueOf(i));
		}
		return list;
	}
	
	/**
	 * Overwrites only positions that both lists have, so the target never changes size. Extra
	 * source items are ignored, and missing ones leave the old keys in place.
	 */
	protected void doCopyList(List srcList, List desList) {
		if (desList == null || srcList ==null) {
			return;
		}
		for (int i = 0; i < desList.size(); i++) {
			if (i < srcList.size()) {
				desList.set(i, srcList.get(i));
			}
		}
	}
	
	public void doInit(int xkeySize, int ykeySize) {
		dimension = DIMENSION_2D;
		List tempXkeyList = getIndexList(xkeySize);
		List tempYkeyList = getIndexList(ykeySize);
		// One dummy z key makes the 2D table a single-layer 3D one.
		List tempZkeyList = getIndexList(1);	//模拟“空”
		
		doInitKeys(tempXkeyList, tempYkeyList, tempZkeyList);
	}
	
	public void doInit(int xkeySize, int ykeySize, int zkeySize) {
		dimension = DIMENSION_3D;
		List tempXkeyList = getIndexList(xkeySize);
		List tempYkeyList = getIndexList(ykeySize);
		List tempZkeyList = getIndexList(zkeySize);
		
		doInitKeys(tempXkeyList, tempYkeyList, tempZkeyList);
	}
	
	public void doInit(List xkeyList, List ykeyList) {
		dimension = DIMENSION_2D;
		// The caller's key lists are copied, so changing them later does not move the table's
		// keys.
		List tempXkeyList = new ArrayList(xkeyList);
		List tempYkeyList = new ArrayList(ykeyList);
		List tempZkeyList = getIndexList(1);	//模拟“空”
		
		doInitKeys(tempXkeyList, tempYkeyList, tempZkeyList);
	}

	public void doInit(List xkeyList, List ykeyList, List zkeyList) {
		dimension = DIMENSION_3D;
		List tempXkeyList = new ArrayList(xkeyList);
		List tempYkeyList = new ArrayList(ykeyList);
		List tempZkeyList = new ArrayList(zkeyList);
		
		doInitKeys(tempXkeyList, tempYkeyList, tempZkeyList);
	}
	
	public void doInit(String[][] arr2D) {
		// The array is indexed [row][column], so its columns become x and its rows become y. All
		// rows are assumed to be as long as row 0.
		doInit(arr2D[0].length, arr2D.length);
		for (int i = 0; i < arr2D[0].length; i++) {
			for (int j = 0; j < arr2D.length; j++) {
				// e.g. arr2D[1][2] is stored at x=2, y=1.
				setString(i, j, 0, arr2D[j][i]);
			}
		}
	}
	
	/**
	 * 增加数组形式的表格对象初始化方式
	 * @param arr3D
	 */
	public void doInit(String[][][] arr3D) {
		// The array is indexed [z][y][x], sized from its first layer and first row.
		doInit(arr3D[0][0].length,arr3D[0].length,arr3D.length);
		for (int i = 0; i < arr3D[0][0].length; i++) {
			for (int j = 0; j < arr3D[0].length; j++) {
				for (int k = 0; k < arr3D.length; k++) {
					setString(i, j, k, arr3D[k][j][i]);
				}
			}
		}
	}
	
	/**
	 * Copies cells in flat x-fastest order. It stops at the shorter of the two lists and never
	 * resizes the table.
	 */
	public void setDataList(List inDataList) {
		for (int i = 0; i < dataList.size() && i < inDataList.size(); i++) {
			dataList.set(i, inDataList.get(i));
		}
	}
	
	/**
	 * Returns a copy, so changing it does not change the table's keys.
	 */
	public List getXkeyList() {
		return new ArrayList(xkeyList);
	}
	
	/**
	 * 如果keyList过多(Number(x-keyList) > Number(xSize)), 只用前xSize个key
	 * 如果keyList过少(Number(x-keyList) < Number(xSize)), 后面xkey用缺省的key
	 * @param keyList
	 */
	public void setXkeyList(List keyList) {
		// e.g. 3 table keys and ["a","b"] give keys "a","b","2".
		doCopyList(keyList, xkeyList);
	}
	
	public List getYkeyList() {
		return new ArrayList(ykeyList);
	}
	
	/**
	 * 如果keyList过多(Number(y-keyList) > Number(ySize)), 只用前ySize个key
	 * 如果keyList过少(Number(y-keyList) < Number(ySize)), 后面ykey用缺省的key
	 * @param keyList
	 */
	public void setYkeyList(List keyList) {
		doCopyList(keyList, ykeyList);
	}

	public List getZkeyList() {
		return new ArrayList(zkeyList);
	}
	
	/**
	 * 如果keyList过多(Number(z-keyList) > Number(zSize)), 只用前zSize个key
	 * 如果keyList过少(Number(z-keyList) < Number(zSize)), 后面zkey用缺省的key
	 * @param keyList
	 */
	public void setZkeyList(List keyList) {
		doCopyList(keyList, zkeyList);
	}
	
	public String[] getXkeyArr() {
		String[] arr = new String[xkeyList.size()];
		xkeyList.toArray(arr);
		return arr;
	}
	
	/**
	 * 如果keyArr过多(Number(x-keyArr) > Number(xSize)), 只用前xSize个key
	 * 如果keyArr过少(Number(x-keyArr) < Number(xSize)), 后面xkey用缺省的key
	 * @param arr
	 */
	public void setXkeyArr(String[] arr) {
		List list = Arrays.asList(arr);
		doCopyList(list, xkeyList);
	}

	public String[] getYkeyArr() {
		String[] arr = new String[ykeyList.size()];
		ykeyList.toArray(arr);
		return arr;
	}
	
	/**
	 * 如果keyArr过多(Number(y-keyArr) > Number(ySize)), 只用前ySize个key
	 * 如果keyArr过少(Number(y-keyArr) < Number(ySize)), 后面ykey用缺省的key
	 * @param arr
	 */
	public void setYkeyArr(String[] arr) {
		List list = Arrays.asList(arr);
		doCopyList(list, ykeyList);
	}
	
	public String[] getZkeyArr() {
		String[] arr = new String[zkeyList.size()];
		zkeyList.toArray(arr);
		return arr;
	}
	
	/**
	 * 如果keyArr过多(Number(z-keyArr) > Number(zSize)), 只用前zSize个key
	 * 如果keyArr过少(Number(z-keyArr) < Number(zSize)), 后面zkey用缺省的key
	 * @param arr
	 */
	public void setZkeyArr(String[] arr) {
		List list = Arrays.asList(arr);
		doCopyList(list, zkeyList);
	}
	
	/**
	 * Returns 0 before any doInit.
	 */
	public int getXsize() {
		return xkeyList == null ? 0 : xkeyList.size();
	}

	public int getYsize() {
		return ykeyList == null ? 0 : ykeyList.size();
	}
	
	public int getZsize() {
		return zkeyList == null ? 0 : zkeyList.size();
	}
	
	/**
	 * Returns -1 when the key is not present. With duplicate keys, the first match wins.
	 */
	public int getXkeyPos(String xkey) {
		return xkeyList.indexOf(xkey);
	}
	
	public int getYkeyPos(String ykey) {
		return ykeyList.indexOf(ykey);
	}
	
	public int getZkeyPos(String zkey) {
		return zkeyList.indexOf(zkey);
	}

	public String getXkeyByPos(int pos) {
		return (String)xkeyList.get(pos);
	}
	
	public String getYkeyByPos(int pos) {
		return (String)ykeyList.get(pos);
	}
	
	public String getZkeyByPos(int pos) {
		return (String)zkeyList.get(pos);
	}
	
	public void setXkey(int x, String xkey) {
		xkeyList.set(x, xkey);
	}
	
	public void setYkey(int y, String ykey) {
		ykeyList.set(y, ykey);
	}
	
	public void setZkey(int z, String zkey) {
		zkeyList.set(z, zkey);
	}
	
	public String getString(int x, int y) {
		return getString(x, y, 0);
	}
	
	/**
	 * An out-of-range position returns the marker "[错误]" rather than throwing, so unknown keys in
	 * the key-based overloads show that marker.
	 */
	public String getString(int x, int y, int z) {
		int iPos = getDatumPos(x, y, z);
		if (iPos < 0) {
			return "[错误]";
		}
		return (String)dataList.get(iPos);
	}
	
	/**
	 * Always reads layer 0.
	 */
	public String getString(String xkey, String ykey) {
		int x = this.xkeyList.indexOf(xkey);
		int y = this.ykeyList.indexOf(ykey);
		int z = 0;
		return getString(x, y, z);
	}
	
	public String getString(String xkey, String ykey, String zkey) {
		int x = this.xkeyList.indexOf(xkey);
		int y = this.ykeyList.indexOf(ykey);
		int z = this.zkeyList.indexOf(zkey);
		return getString(x, y, z);
	}
	
	public void setString(int x, int y, String value) {
		setString(x, y, 0, value);
	}
	
	/**
	 * Unlike getString, there is no marker here. A position of -1 from an out-of-range coordinate
	 * is passed on to the list, which throws IndexOutOfBoundsException.
	 */
	public void setString(int x, int y, int z, String value) {
		int iPos = getDatumPos(x, y, z);
		dataList.set(iPos, value);
	}
	
	public String[] getDataYarr(int x) {
		return getDataYarr(x, 0);
	}
	
	/**
	 * Gives the column at x across all y values of layer z, with the same out-of-range marker as
	 * getString.
	 */
	public String[] getDataYarr(int x, int z) {
		String[] arr = new String[getYsize()];
		
		for (int i = 0; i < arr.length; i++) {
			arr[i] = getString(x, i, z);
		}
		
		return arr;
	}
	
	public String[] getDataXarr(int y) {
		return getDataXarr(y, 0);
	}	
	
	public String[] getDataXarr(int y, int z) {
		String[] arr = new String[getXsize()];
		
		for (int i = 0; i < arr.length; i++) {
			arr[i] = getString(i, y, z);
		}
		
		return arr;
	}
	
	public String[] getDataZarr(int x, int y) {
		String[] arr = new String[getZsize()];
		
		for (int i = 0; i < arr.length; i++) {
			arr[i] = getString(x, y, i);
		}
		
		return arr;
	}

	public String[][] getDataArr2D() {
		return getDataArr2D(0);
	}
	
	public String[][] getDataArr2DWithKey() {
		return getDataArr2DWithKey(0);
	}
	
	/**
	 * The result is indexed [y][x], the same layout that doInit(String[][]) takes, so the two
	 * round-trip.
	 */
	public String[][] getDataArr2D(int z) {
		String[][] arr2D = new String[getYsize()][getXsize()];
		
		for (int i = 0; i < arr2D.length; i++) {
			for (int j = 0; j < arr2D[0].length; j++) {
				arr2D[i][j] = getString(j, i, z);
			}
		}
		
		return arr2D;
	}
	
	public String[][] getDataArr2DWithKey(int z) {
		// One extra row and column hold the keys. Cell [0][0] stays null.
		String[][] arr2D = new String[getYsize()+1][getXsize()+1];
		String[] xkeyArr = getXkeyArr();
		String[] ykeyArr = getYkeyArr();
		
		for (int i = 0; i < arr2D.length - 1; i++) {
			arr2D[i+1][0] = ykeyArr[i];
			for (int j = 0; j < arr2D[0].length - 1; j++) {
				// The x key header row is filled during the first data row.
				if (i == 0) {
					arr2D[0][j+1] = xkeyArr[j];
				}
				arr2D[i+1][j+1] = getString(j, i, z);
			}
		}
		
		return arr2D;
	}
	
	/**
	 * Indexed [z][y][x], matching the layout doInit(String[][][]) reads.
	 */
	public String[][][] getDataArr3D() {
		String[][][] arr3D = new String[getZsize()][getYsize()][getXsize()];
		
		for (int i = 0; i < arr3D.length; i++) {
			for (int j = 0; j < arr3D[0].length; j++) {
				for (int k = 0; k < arr3D[0][0].length; k++) {
					arr3D[i][j][k] = getString(k, j, i);
				}
			}
		}
		
		return arr3D;
	}
	
	public short getDimension() {
		return dimension;
	}

	public short getTableFlag() {
		return tableFlag;
	}

	public void setTableFlag(short tableFlag) {
		this.tableFlag = tableFlag;
	}

	/**
	 * Returns null if no flag list was set. Otherwise it returns a copy. The flag lists are not
	 * checked against the key sizes.
	 */
	public List getXflagList() {
		return (xflagList == null) ? null : new ArrayList(xflagList);
	}

	/**
	 * Copies the list, so a null argument throws.
	 */
	public void setXkeyFlagList(List xflagList) {
		this.xflagList = new ArrayList(xflagList);
	}

	public List getYflagList() {
		return (yflagList == null) ? null : new ArrayList(yflagList);
	}

	public void setYflagList(List yflagList) {
		this.yflagList = new ArrayList(yflagList);
	}

	public List getZflagList() {
		return (zflagList == null) ? null : new ArrayList(zflagList);
	}

	public void setZflagList(List zflagList) {
		this.zflagList = new ArrayList(zflagList);
	}

	/**
	 * 是否初始化过了
	 */
	public boolean isInited() {
		// True once any doInit has run, since only doInitKeys sets dataList.
		if (dataList != null) {
			return true;
		} else {
			return false;
		}
	}
}
