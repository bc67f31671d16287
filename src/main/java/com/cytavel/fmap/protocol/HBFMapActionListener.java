package com.cytavel.fmap.protocol;

import java.util.Map;

/** Receives a tap inside a marker or info-window view (e.g. {"clickName": ...}) to pass to Flutter. */
public interface HBFMapActionListener {
    void onActionCallback(Map<String, Object> params);
}
