package com.syvoro.blelibrary.Utils;

/**
 * Hex text of byte arrays, two upper-case chars a byte, e.g. {0x0A, 0x1F} gives "0A1F"; the form
 * HBCommand(String) parses back.
 */
public class HexUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byteArrayToString(byte[] bytes) {
        if (bytes == null) return "";
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
