/*
 * Turns bytes into lowercase hex, two characters per byte with the high nibble first, so 0x3A
 * gives "3a"; a null array gives null.
 */
package com.app.verify;

public class HexEncoder {
    public static String toHex(byte[] bytes) {
        if (bytes == null) return null;

        final StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (byte b : bytes) {
            sb.append(SYMBOLS.charAt((b & 0xF0) >> 4));
            sb.append(SYMBOLS.charAt((b & 0xF)));
        }

        return sb.toString();
    }

    private static final String SYMBOLS = "0123456789abcdef";
}
