package com.cytavel.router.listener;

import android.content.Intent;

import com.cytavel.router.HelloUriRequest;

/** Outcome of a HelloUriRequest; a listener overrides only what it needs. */
public interface OnCompleteListener {
    default void onSuccess(HelloUriRequest request) {
    }

    default void onError(HelloUriRequest request, int resultCode) {
    }

    /** The page was reached (after onSuccess). */
    default void onArrival() {
    }

    /** The page was not reached (after onError). */
    default void onLost() {
    }

    /** For listeners that are handed the result of a page opened with a request code; the router does not call it. */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
