package com.cytavel.publicbundle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** App folders, file copies, small text files and bitmap compression. */
public final class FileUtils {

    private FileUtils() {
    }

    private static String withSlash(File dir) {
        return dir.getAbsolutePath() + File.separator;
    }

    /** The app's cache folder, ending in a separator. */
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        return withSlash(dir != null ? dir : context.getCacheDir());
    }

    /** The app's files folder, ending in a separator. */
    public static String getFileDirPath(Context context) {
        return withSlash(context.getFilesDir());
    }

    /** The app's own folder of the given type (e.g. Environment.DIRECTORY_DCIM), created if needed; null when unavailable. */
    public static String getDirPath(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            return null;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /** As getDirPath, falling back to a folder of that name in the app's files folder. */
    public static String getFilePath(Context context, String type) {
        String path = getDirPath(context, type);
        if (path != null) {
            return path;
        }
        File dir = new File(context.getFilesDir(), type);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Copies src over dst; false when src is missing or the copy fails. */
    public static boolean copyFile(String src, String dst) {
        File from = new File(src);
        if (!from.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File sharedFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** Reads a text file kept in the shared storage root; null when absent or unreadable. */
    public static String readString(String name) {
        File file = sharedFile(name);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** Writes text to a file in the shared storage root; false when it cannot be written. */
    public static boolean writeString(String content, String name) {
        try (OutputStream out = new FileOutputStream(sharedFile(name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /**
     * A JPEG copy of the bitmap of at most maxKb kilobytes: the quality is lowered in steps of 10
     * until it fits (or reaches 10).
     */
    public static Bitmap compressBitmap(double maxKb, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024.0 > maxKb && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
