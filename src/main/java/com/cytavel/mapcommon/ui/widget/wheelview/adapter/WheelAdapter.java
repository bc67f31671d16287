/*
 * Gives wheel items by position, the item count, and the position of a given item.
 */
package com.cytavel.mapcommon.ui.widget.wheelview.adapter;

public interface WheelAdapter<T> {

    T getItem(int position);

    int getItemsCount();

    int indexOf(T item);
}
