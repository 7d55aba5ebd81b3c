/*
 * Produces lowercase hex MD5 digests: md5 hashes the UTF-8 bytes of one string, and md5Signature
 * hashes a secret, then the key-sorted name and value pairs, then the secret again.
 */
package com.dortero.csmall.mall_api.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class CsMallMD5 {
    public static String md5(String plainText) {
        // Rejects null and empty input with IllegalArgumentException, so callers must supply at
        // least one character.
        if (plainText == null || plainText.length() == 0)
            throw new IllegalArgumentException("String to encript cannot be null or zero length");
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            try {
                md.update(plainText.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] hash = md.digest();

            for (int i = 0; i < hash.length; i++) {
                // Pads single-digit bytes so every byte yields two characters: 0x0a becomes "0a"
                // instead of "a", keeping the result 32 characters long.
                if ((0xff & hash[i]) < 0x10) {
                    hexString.append("0" + Integer.toHexString((0xFF & hash[i])));
                } else {
                    hexString.append(Integer.toHexString(0xFF & hash[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
        }

        return hexString.toString();
    }

    public static String md5Signature(TreeMap<String, String> params, String appSecret) {
        String result = null;

        // Example: params {b=2, a=1} with secret S give the string Sa1b2S before hashing.
        StringBuffer orgin = new StringBuffer(appSecret);
        orgin = appendSortedParams(params, orgin);
        // Null params make the whole signature null rather than throwing.
        if (orgin == null) {
            return null;
        }
        orgin = orgin.append(appSecret);


        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(orgin.toString().getBytes("utf-8"));
            result = toHexString(bytes);
        } catch (Exception e) {
            // Any failure, including a missing MD5 provider or charset, surfaces as an unchecked
            // RuntimeException.
            throw new RuntimeException("sign error !");
        }
        return result;
    }


    private static String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < bytes.length; ++i) {

            String hex = Integer.toHexString(0xff & bytes[i]);
            if (hex.length() == 1) {
                sb.append("0").append(hex);
            } else {
                sb.append(hex);
            }
        }

        return sb.toString();
    }


    private static StringBuffer appendSortedParams(TreeMap<String, String> params,
                                                   StringBuffer orgin) {
        if (params == null) {
            return null;
        } else {
            // Copying into a fresh TreeMap orders names by natural String order; values are still
            // read from params, and a null value is appended as the text null.
            Map map = new TreeMap();
            map.putAll(params);
            Iterator iter = map.keySet().iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                orgin.append(name).append(params.get(name));
            }
            return orgin;
        }
    }
}
