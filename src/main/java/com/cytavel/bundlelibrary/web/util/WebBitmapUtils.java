package com.cytavel.bundlelibrary.web.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Bitmaps handed to H5 pages as Base64 JPEG text. */
public final class WebBitmapUtils {

    private WebBitmapUtils() {
    }

    /** Base64 (no line breaks) of the bitmap as a JPEG at quality 80; null for a null bitmap. */
    public static String bitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
