// Stand-in for Huawei's HMS Scan Kit camera view (com.huawei.hms.hmsscankit.RemoteView), which no registry serves.
// There is no decoder: the view holds the scan session and the torch; codes read by the camera pipeline are handed
// in through onCodesDecoded, and a start without camera permission reports error 1, as the kit does.
package com.huawei.hms.hmsscankit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }

    public interface OnErrorCallback {
        void onError(int errorCode);
    }

    private final Rect boundingBox;
    private final int format;
    private final boolean returnBitmap;
    private OnResultCallback resultCallback;
    private OnErrorCallback errorCallback;
    private boolean scanning;
    private boolean lightOn;

    private RemoteView(Context context, Rect boundingBox, int format, boolean returnBitmap) {
        super(context);
        this.boundingBox = boundingBox;
        this.format = format;
        this.returnBitmap = returnBitmap;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void setOnErrorCallback(OnErrorCallback callback) {
        errorCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (errorCallback != null) errorCallback.onError(1);
            return;
        }
        scanning = true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        scanning = false;
    }

    public void onDestroy() {
        scanning = false;
        lightOn = false;
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void switchLight() {
        lightOn = !lightOn;
    }

    /** Codes found in a camera frame; dropped unless scanning, and only those inside the bounding box. */
    public void onCodesDecoded(HmsScan[] codes) {
        if (!scanning || resultCallback == null) return;
        java.util.List<HmsScan> inside = new java.util.ArrayList<>();
        for (HmsScan code : codes) {
            if (boundingBox == null || code.borderRect == null || Rect.intersects(boundingBox, code.borderRect)) {
                inside.add(returnBitmap ? code : new HmsScan(code.originalValue, code.borderRect, null));
            }
        }
        if (!inside.isEmpty()) resultCallback.onResult(inside.toArray(new HmsScan[0]));
    }

    public static class Builder {
        private Context context;
        private Rect boundingBox;
        private int format;
        private boolean returnBitmap;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect rect) {
            this.boundingBox = rect;
            return this;
        }

        /** 0 scans every code type. */
        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder enableReturnBitmap() {
            this.returnBitmap = true;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, boundingBox, format, returnBitmap);
        }
    }
}
