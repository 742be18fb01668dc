/*
 * Reads a whole asset file into memory and returns it as text; IOExceptions from opening or
 * reading reach the caller, and try-with-resources closes the stream either way.
 */
package com.android.groupsharetrip.widget.citypicker.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsUtil {

    /**
     * 读取 assets 中的文本文件（UTF-8）
     */
    public static String getFromAssets(Context context, String fileName) throws IOException {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once at the end keeps multi-byte characters that were split across two
            // reads intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
