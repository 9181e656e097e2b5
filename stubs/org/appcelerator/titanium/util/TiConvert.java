// Stand-in for the Titanium runtime's TiConvert: converts script values (numbers or strings) to Java types.
package org.appcelerator.titanium.util;

public class TiConvert {

	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}

	public static double toDouble(Object value) {
		return toNumber(value).doubleValue();
	}

	public static float toFloat(Object value) {
		return toNumber(value).floatValue();
	}

	public static int toInt(Object value) {
		return toNumber(value).intValue();
	}

	private static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof String) {
			return Double.valueOf(((String) value).trim());
		}
		throw new NumberFormatException("Unable to convert " + value);
	}
}
