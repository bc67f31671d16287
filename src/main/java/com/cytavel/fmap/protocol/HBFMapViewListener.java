package com.cytavel.fmap.protocol;

import android.view.View;

/** Receives the view a marker should show, or null when the resource has none. */
public interface HBFMapViewListener {
    void getViewCallback(View view);
}
