/*
 * Resolves an image Uri to a readable path in up to three steps. A file Uri gives its own path. A
 * content Uri is first asked for its media-store DATA column, and when that yields no readable
 * file the content is streamed into a new cache file. Other schemes, and any failure along the
 * way, give null.
 */
package com.cytavel.bundlelibrary.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Turns an image Uri (file, media store or any content provider) into a readable file path. */
public final class GetImagePathUtil {

    private GetImagePathUtil() {
    }

    /** The file path behind the Uri; content without a path is copied to the cache. Null when unreadable. */
    public static String getImagePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Any exception from the query is swallowed, so a provider that rejects the DATA
        // projection still falls through to the copy below.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the provider lacks the column, and a listed path is
                // used only if this process can read it.
                String path = index >= 0 ? cursor.getString(index) : null;
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
        }
        // Each call that reaches this point writes a fresh cache file, named by the current time
        // in milliseconds.
        File out = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, so the loop ends there.
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            // A partly written copy is deleted, so it is not returned.
            out.delete();
            return null;
        }
    }
}
