package com.jalnovia.openboss.obsystem.openbuffer;

/**
 * 替身(stand-in): 数据缓冲库(openbuffer)中数据对象的基类，该库无法获得。
 * 子类的属性为get_x/set_x对，并各有一个public long常量BIT_X；setter调用doSetUsed(BIT_X)记下该字段已设置。
 */
public class CobdDataObject {

	//已设置字段的位标志
	private long usedSet = 0;

	public boolean is_usedSet(long bit) {
		return (usedSet & bit) != 0;
	}

	protected void doSetUsed(long bit) {
		usedSet |= bit;
	}
}
