package com.gensee.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return null == s || s.length() == 0;
    }

    /** UTF-8 form encoding; null gives "". */
    public static String urlEncode(String s) {
        if (null == s) {
            return "";
        }
        try {
            // Spaces become '+', as in form encoding, not %20.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this return is not expected to run.
            return s;
        }
    }

    /** Decodes a hex string of UTF-8 bytes ("e4bda0" → the text); an odd or non-hex string is returned as it is. */
    public static String hexStr2Str(String hex) {
        // A null or odd-length string cannot be whole pairs of hex digits.
        if (null == hex || hex.length() % 2 != 0) {
            return hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return hex;
            }
            // Example: "e4" gives hi 14 and lo 4, so the byte is 0xe4.
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        // Bytes that are not valid UTF-8 become replacement characters rather than an error.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
