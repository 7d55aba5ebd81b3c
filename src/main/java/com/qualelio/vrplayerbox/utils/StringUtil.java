package com.qualelio.vrplayerbox.utils;

import java.util.Locale;

public class StringUtil {

    /** 金额：千位加逗号，保留两位小数，如 1,234.50 */
    public static String D2NiceComma(double value) {
        // Locale.US fixes comma grouping and a dot for decimals; e.g. 1234.5 gives "1,234.50".
        return String.format(Locale.US, "%,.2f", value);
    }

    /** 秒数转为 mm:ss，满一小时为 hh:mm:ss */
    public static String transToTime(int seconds) {
        // E.g. 3725 s gives "01:02:05" and 125 s gives "02:05".
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
