package com.jalnovia.frame.util;

import java.lang.reflect.Array;
import java.sql.Timestamp;

/************************************************************************/
/* 功 能：实现基本数据格式的转换									  	*/
/************************************************************************/

public class ConvertUtil {
	/**
	 * Held in a static field, so every instance reads and writes one shared default.
	 */
	private static Boolean defaultBoolean = Boolean.FALSE;

	public boolean getDefaultBoolean() {
		return defaultBoolean.booleanValue();
	}

	public void setDefaultBoolean(boolean defaultBoolean) {
		// Writes the static field, so the new default applies to every later convert call in the
		// JVM, not just to this instance.
		this.defaultBoolean = new Boolean(defaultBoolean);
	}

	private static Byte defaultByte = new Byte((byte) 0);

	public byte getDefaultByte() {
		return defaultByte.byteValue();
	}

	public void setDefaultByte(byte defaultByte) {
		this.defaultByte = new Byte(defaultByte);
	}

	private static Character defaultCharacter = new Character(' ');

	public char getDefaultCharacter() {
		return defaultCharacter.charValue();
	}

	public void setDefaultCharacter(char defaultCharacter) {
		this.defaultCharacter = new Character(defaultCharacter);
	}

	private static Double defaultDouble = new Double(0);

	public double getDefaultDouble() {
		return defaultDouble.doubleValue();
	}

	public void setDefaultDouble(double defaultDouble) {
		this.defaultDouble = new Double(defaultDouble);
	}

	private static Float defaultFloat = new Float(0);

	public float getDefaultFloat() {
		return defaultFloat.floatValue();
	}

	public void setDefaultFloat(float defaultFloat) {
		this.defaultFloat = new Float(defaultFloat);
	}

	private static Integer defaultInteger = new Integer(0);

	public int getDefaultInteger() {
		return defaultInteger.intValue();
	}

	public void setDefaultInteger(int defaultInteger) {
		this.defaultInteger = new Integer(defaultInteger);
	}

	private static Long defaultLong = new Long(0);

	public long getDefaultLong() {
		return defaultLong.longValue();
	}

	public void setDefaultLong(long defaultLong) {
		this.defaultLong = new Long(defaultLong);
	}

	private static Short defaultShort = new Short((short) 0);

	public short getDefaultShort() {
		return defaultShort.shortValue();
	}

	public void setDefaultShort(short defaultShort) {
		this.defaultShort = new Short(defaultShort);
	}

	// Convert various other types to String

	public static String convert(Object value) {
		if (value == null)
			return null;
		if (value.getClass().isArray()) {
			// An empty array gives null.
			value = (Array.getLength(value) > 0) ? Array.get(value, 0) : null;
			if (value == null)
				return null;
			else
				return value.toString();
		} else {
			return value.toString();
		}
	}

	// Convert String into various other types

	private static Class stringClass = String.class;

	/**
	 * Parses a string into clazz. Primitive targets never yield null; a bad or null input falls
	 * back to the shared default, so "abc" for int.class gives the boxed default 0. Wrapper
	 * targets such as Integer.class yield null instead.
	 */
	public static Object convert(String value, Class clazz) {

		if (clazz == stringClass) {
			if (value == null) {
				return (null);
			} else {
				return (value);
			}

		} else if (clazz == int.class) {
			// The primitive result comes back boxed, because the return type is Object.
			return (convertInteger(value, defaultInteger));

		} else if (clazz == boolean.class) {
			return (convertBoolean(value, defaultBoolean));

		} else if (clazz == long.class) {
			return (convertLong(value, defaultLong));

		} else if (clazz == double.class) {
			return (convertDouble(value, defaultDouble));
		} else if (clazz == char.class) {
			return (convertCharacter(value, defaultCharacter));
		}

		else if (clazz == byte.class) {
			return (convertByte(value, defaultByte));
		} else if (clazz == float.class) {
			return (convertFloat(value, defaultFloat));
		} else if (clazz == short.class) {
			return (convertShort(value, defaultShort));
		}

		// handle Integer type which may be also accepted conversion

		else if (clazz == Integer.class) {
			return (convertInteger(value, null));

			// handle Boolean type which may be also accepted then
			// convert

		} else if (clazz == Boolean.class) {
			return (convertBoolean(value, null));
			// handle Long type which may be also accepted

		} else if (clazz == Long.class) {
			return (convertLong(value, null));
			// handle Double type which may be also accepted

		} else if (clazz == Double.class) {
			return (convertDouble(value, null));

			// handle Character type which may be also accepted

		} else if (clazz == Character.class) {
			return (convertCharacter(value, null));

			// handle Byte type which may be also accepted

		} else if (clazz == Byte.class) {
			return (convertByte(value, null));
			// handle Float type which may be also accepted

		} else if (clazz == Float.class) {
			return (convertFloat(value, null));

			// handle Short type which may be also accepted

		} else if (clazz == Short.class) {
			return (convertShort(value, null));

			// handle Timestamp type which may be also accepted

		} else if (clazz == Timestamp.class) {
			return (convertTimestamp(value, null));

		} else {
			if (value == null) {
				return (null);
			} else {
				return (value.toString());
			}
		}
	}

	// Convert String array into various other types

	public static Object convert(String values[], Class clazz) {

		Class componentType = clazz.getComponentType();
		// A String[] target returns the same array, not a copy.
		if (componentType == stringClass) {
			if (values == null) {
				return (null);
			} else {
				return (values);
			}
		}

		// A null array gives null for every other array type too.
		if (values == null) {
			return (null);
		}
		int len = values.length;

		// handle primitive type then convert

		if (componentType == int.class) {
			int array[] = new int[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertInteger(values[i], defaultInteger).intValue();
			}
			return array;

		} else if (componentType == boolean.class) {
			boolean array[] = new boolean[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertBoolean(values[i], defaultBoolean)
						.booleanValue();
			}
			return array;

		} else if (componentType == long.class) {
			long array[] = new long[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertLong(values[i], defaultLong).longValue();
			}
			return array;

		} else if (componentType == double.class) {
			double array[] = new double[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertDouble(values[i], defaultDouble)
						.doubleValue();
			}
			return array;
		} else if (componentType == char.class) {
			char array[] = new char[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertCharacter(values[i], defaultCharacter)
						.charValue();
			}
			return array;
		}

		else if (componentType == byte.class) {
			byte array[] = new byte[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertByte(values[i], defaultByte).byteValue();
			}
			return array;
		} else if (componentType == float.class) {
			float array[] = new float[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertFloat(values[i], defaultFloat).floatValue();
			}
			return array;
		} else if (componentType == short.class) {
			short array[] = new short[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertShort(values[i], defaultShort).shortValue();
			}
			return array;
		}

		// handle Integer type which may be also accepted

		else if (componentType == Integer.class) {
			Integer array[] = new Integer[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertInteger(values[i], null);
			}
			return array;
			// handle Boolean type which may be also accepted then
			// convert

		} else if (componentType == Boolean.class) {
			Boolean array[] = new Boolean[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertBoolean(values[i], null);
			}
			return array;

			// handle Long type which may be also accepted

		} else if (componentType == Long.class) {
			Long array[] = new Long[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertLong(values[i], null);
			}
			return array;

			// handle Double type which may be also accepted

		} else if (componentType == Double.class) {
			Double array[] = new Double[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertDouble(values[i], null);
			}
			return array;

			// handle Character type which may be also accepted

		} else if (componentType == Character.class) {
			Character array[] = new Character[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertCharacter(values[i], null);
			}
			return array;

			// handle Byte type which may be also accepted

		} else if (componentType == Byte.class) {
			Byte array[] = new Byte[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertByte(values[i], null);
			}
			return array;

			// handle Float type which may be also accepted

		} else if (componentType == Float.class) {
			Float array[] = new Float[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertFloat(values[i], null);
			}
			return array;

			// handle Short type which may be also accepted

		} else if (componentType == Short.class) {
			Short array[] = new Short[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertShort(values[i], null);
			}
			return array;

		} else if (componentType == Timestamp.class) {
			Timestamp array[] = new Timestamp[len];
			for (int i = 0; i < len; i++) {
				array[i] = convertTimestamp(values[i], null);
			}
			return array;

		} else {
			if (values == null) {
				return (null);
			} else {
				String array[] = new String[len];
				for (int i = 0; i < len; i++) {
					array[i] = values[i].toString();
				}
				return (array);
			}
		}

	}

	/**
	 * Only yes/true/on and no/false/off are read, in any case: "ON" gives TRUE and "0" gives
	 * defaultValue.
	 */
	private static Boolean convertBoolean(String value, Boolean defaultValue) {
		if (value == null)
			return (defaultValue);
		else if (value.equalsIgnoreCase("yes")
				|| value.equalsIgnoreCase("true")
				|| value.equalsIgnoreCase("on"))
			return Boolean.TRUE;
		else if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false")
				|| value.equalsIgnoreCase("off"))
			return Boolean.FALSE;
		else
			return (defaultValue);

	}

	/**
	 * Convert String to a Byte object.
	 */

	private static Byte convertByte(String value, Byte defaultValue) {
		try {
			// A null, malformed or out-of-range string raises NumberFormatException and falls back
			// to defaultValue: "300" gives defaultValue, since a byte holds -128..127.
			return (new Byte(value));
		} catch (NumberFormatException e) {
			return (defaultValue);
		}
	}

	/**
	 * Convert String to a Character object.
	 */
	private static Character convertCharacter(String value,
			Character defaultValue) {
		// Only the first character is kept, so "abc" gives 'a'. An empty or null string gives
		// defaultValue.
		if (value == null || value.length() == 0)
			return (defaultValue);
		else
			return (new Character(value.charAt(0)));
	}

	/**
	 * Convert String to a Double object.
	 */
	private static Double convertDouble(String value, Double defaultValue) {
		try {
			if (value == null)
				return (defaultValue);
			return (new Double(value));
		} catch (NumberFormatException e) {
			return (defaultValue);
		}
	}

	/**
	 * Convert String to a Float object.
	 */

	private static Float convertFloat(String value, Float defaultValue) {
		try {
			if (value == null)
				return (defaultValue);
			return (new Float(value));
		} catch (NumberFormatException e) {
			return (defaultValue);
		}
	}

	/**
	 * Convert String to a Integer object.
	 */

	private static Integer convertInteger(String value, Integer defaultValue) {
		try {
			// Decimals and overflow both fail here: "12.5" and "3000000000" each give
			// defaultValue.
			return (new Integer(value));
		} catch (NumberFormatException e) {
			return (defaultValue);
		}

	}

	/**
	 * Convert String to a Long object.
	 */

	private static Long convertLong(String value, Long defaultValue) {
		try {
			return (new Long(value));
		} catch (NumberFormatException e) {
			return (defaultValue);
		}

	}

	/**
	 * Convert String to a Short object.
	 */

	private static Short convertShort(String value, Short defaultValue) {
		try {
			return (new Short(value));
		} catch (NumberFormatException e) {
			return (defaultValue);
		}
	}

	/**
	 * Convert String to a timestamp object.
	 */
	private static Timestamp convertTimestamp(String value,
			Timestamp defaultValue) {

		if (value != null) {
			Timestamp outVal = null;

			// Length 10 is read as a bare date (yyyy-mm-dd) and padded to midnight. That gives 21
			// characters, the shortest form the range check below accepts.
			if (value.length() == 10) {
				value += " 00:00:00.0";
			} else if (value.length() == 19) {
				value += ".0";
			}

			// 21..23 characters allow one to three fraction digits. A string of any other length
			// gives null, not defaultValue.
			if (value.length() >= 21 && value.length() <= 23) {
				try {
					outVal = Timestamp.valueOf(value);
				} catch (IllegalArgumentException e) {
					outVal = defaultValue;
				}
			}
			return outVal;
		} else
			return (defaultValue);
	}

}
