package com.calvivan.utils;

public class ParseUtils {

	/**
	 * Parses a number sent as text; null or text that is no number gives 0.
	 */
	public static double getDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}
}
