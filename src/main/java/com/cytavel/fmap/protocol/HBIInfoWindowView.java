package com.cytavel.fmap.protocol;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * A marker or info-window view the Flutter map can ask for by resource key. Implementations are
 * listed as services (META-INF/services) and looked up by {@link #getResId()} in
 * {@link HBMarkerInfoWindowViewFactory}.
 */
public interface HBIInfoWindowView {

    /** The key the Flutter side names this view by. */
    String getResId();

    /** The info window for a marker, built from the params Flutter sent. */
    View getInfoWindowView(Context context, Map<String, Object> paramsJson, HBFMapActionListener actionCallback);

    /** The marker's own view; handed to the listener (possibly later, or null when there is none). */
    void getMarkView(Context context, Map<String, Object> paramsJson, HBFMapViewListener listener,
                     HBFMapActionListener actionCallback);
}
