/*
 * Holds a null-safe emptiness check in which a whitespace-only string still counts as non-empty.
 */
package com.bridavo.xjz.utils;

public class StringUtils {

    /**
     * null 或空字符串返回 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
