/*
 * Hashes text to lowercase hex through CsMallMD5, and returns a fixed constant for an empty
 * string.
 */
package com.qualelio.vrplayerbox.utils;

import com.dortero.csmall.mall_api.util.CsMallMD5;

public class MD5 {

    /** 小写十六进制的 MD5。CsMallMD5 不收空串，空串（比如没填的密码）直接给出它的 MD5 */
    public static String md5(String text) {
        return text.isEmpty() ? "d41d8cd98f00b204e9800998ecf8427e" : CsMallMD5.md5(text);
    }
}
