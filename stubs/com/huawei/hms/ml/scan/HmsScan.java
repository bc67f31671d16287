// Stand-in for Huawei's HMS Scan Kit (com.huawei.hms.ml.scan), which no registry serves: one decoded code.
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Holds only a code's text, border and bitmap, while Scan Kit's HmsScan also reports the code's
 * type.
 */
public class HmsScan {
    public final String originalValue;
    public final Rect borderRect;
    public final Bitmap originalBitmap;

    public HmsScan(String originalValue, Rect borderRect, Bitmap originalBitmap) {
        this.originalValue = originalValue;
        this.borderRect = borderRect;
        this.originalBitmap = originalBitmap;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public Rect getBorderRect() {
        return borderRect;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }
}
