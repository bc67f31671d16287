/*
 * Contract for a map marker cover item that adds type grouping, three icon slots and four numeric
 * display states to the base cover item operations.
 */
package com.cytavel.mapbundle.cover.marker;

import com.cytavel.mapbundle.cover.ICoverItem;

public interface ICoverMarker extends ICoverItem{

    int STATE_NORMAL = 1;
    int STATE_SELECTED = 2;
    int STATE_ALERT = 3;
    int STATE_HIDDEN = 4;

    void setType(String type);
    String getType();

    void setIcons(Object normalBitmap, Object selectBitmap, Object blackBitmap);
    void setState(int state);
    void applyState(int state);
    void release();
    void showAlert();
    void showNormal();
}
