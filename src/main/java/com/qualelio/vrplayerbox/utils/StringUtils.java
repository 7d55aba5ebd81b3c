/*
 * Counts text length where each UTF-16 char above 0x7F counts 2; e.g. "ab" plus one Chinese
 * character gives 4.
 */
package com.qualelio.vrplayerbox.utils;

public class StringUtils {

    /** 字数：汉字等非 ASCII 字符算 2 个，其余算 1 个 */
    public static int getWordCount(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            count += text.charAt(i) > 0x7F ? 2 : 1;
        }
        return count;
    }
}
