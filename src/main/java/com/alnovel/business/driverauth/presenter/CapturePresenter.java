package com.alnovel.business.driverauth.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView;
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter;

import kotlin.Pair;

/** The driver-auth document camera: the screen shows frame, album and tips; the presenter sizes, saves and returns the photo. */
public interface CapturePresenter extends BasePresenter {
    void ensurePermissions();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setCallbackId(String callbackId);

    void setCapturedImage(byte[] imageData);

    int getScreenWidth();

    int getScreenHeight();

    void applyParamsJson(String paramsJson);

    void returnFilePath(String filePath);

    int getPreviewWidth();

    int getPreviewHeight();

    void processCapture();

    void openGallery2();

    String getBizSceneCode();

    String getCaptureMode();

    Bitmap getGuideBitmap();

    Pair<Integer, Integer> getOverlayPosition();

    /** The camera screens (photo and video) show what they have of these; the rest are left as they are. */
    interface View extends ErrorMessageView {
        default void setCarMaskVisible(boolean visible) {}

        default void showCarTip(Spanned text) {}

        void showTip(Spanned text);

        default void setGalleryVisible(boolean visible) {}

        default void showPhotoTip() {}

        default void showCarTipOnly() {}

        default void onReady() {}

        default void showWarning(Spanned text) {}

        default void onClose() {}

        default void onPrepared() {}

        default void onReleased() {}

        default void onFlashChanged(boolean isOpen) {}

        default void onCaptureChanged(boolean isOpen) {}

        void finish();

        void setResult(int resultCode, Intent data);
    }
}
