/*
 * isNotEmpty treats only null and "" as empty, so a value made only of spaces counts as not empty.
 */
package org.bi.util;

public class StringTools {

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * 数组转为逗号分隔的字符串
	 */
	public static String arryToStr(String[] array) {
		return String.join(",", array);
	}
}
