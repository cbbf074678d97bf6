package com.valralio.util;

import android.util.Base64;

public class ByteEncoder {
    /**
     * Base64 text of the bytes, in wrapped lines when wrap is set, else on one line.
     */
    public static String encode(byte[] bytes, boolean wrap) {
        // DEFAULT breaks the text into lines with line feeds; NO_WRAP keeps it on one line, as a
        // single-line field needs.
        return Base64.encodeToString(bytes, wrap ? Base64.DEFAULT : Base64.NO_WRAP);
    }
}
