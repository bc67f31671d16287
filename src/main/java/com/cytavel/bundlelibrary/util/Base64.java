package com.cytavel.bundlelibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 (standard alphabet, no line breaks) of bytes, and of images re-encoded as JPEG no larger
 * than a given number of kilobytes.
 */
public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data, int offset, int len) {
        return android.util.Base64.encodeToString(data, offset, len, android.util.Base64.NO_WRAP);
    }

    /**
     * The image file as a JPEG of at most maxKb kilobytes (quality lowered step by step, to 10 at
     * the least), in Base64.
     *
     * @throws IOException when the file is not an image that can be read
     */
    public static String encodeImageFile(String path, int maxKb) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("not a readable image: " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        return encode(bytes, 0, bytes.length);
    }

    /** As {@link #encodeImageFile}, but null when the file cannot be read. */
    public static String encodeFile(String path, int maxKb) {
        try {
            return encodeImageFile(path, maxKb);
        } catch (IOException e) {
            return null;
        }
    }

    public static String encodeImage(String path, int maxKb) {
        return encodeFile(path, maxKb);
    }
}
