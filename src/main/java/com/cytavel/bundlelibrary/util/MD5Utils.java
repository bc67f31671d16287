/*
 * Hashes text with MD5 and writes the 16-byte digest as hex; encode is only another name for md5.
 */
package com.cytavel.bundlelibrary.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text's UTF-8 bytes, as 32 lower-case hex digits; "" for null.
 */
public class MD5Utils {

    private MD5Utils() {
    }

    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first. Masking with 0xf drops the sign
                // bits that >> carries, so the byte 0xA3 becomes "a3".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String text) {
        return md5(text);
    }
}
