/*
 * Receives the index of the item a wheel has just selected.
 */
package com.cytavel.mapcommon.ui.widget.wheelview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
