package com.cytavel.platform.scan.kernal.intes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** A scan screen as the result handlers see it. */
public interface IAutoScanView {
    Context getContext();

    Activity getActivity();

    /** Closes the screen, handing the bundle back to whoever opened it. */
    void finishWithResult(Bundle bundle);

    /** The handling of one result is over: scanning starts again. */
    void onSessionEnd();

    /** Scanning stops while a result is handled. */
    void onSessionPause();

    void showLoading();

    void hideLoading();

    void showErrorDialog();

    /** The code is not one of ours. */
    default void showOtherCode() {
        showErrorDialog();
    }

    /** Handling the code failed: scan again. */
    default void onScanFailed() {
        onSessionEnd();
    }
}
