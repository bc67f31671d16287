/*
 * Stands in for Alibaba vlayout's LayoutHelper (com.alibaba.android:vlayout, not on Maven Central):
 * the layout description of one sub-adapter's range, kept but not laid out by the stand-in manager.
 */
package com.alibaba.android.vlayout;

public abstract class LayoutHelper {
    private int startPosition;
    private int itemCount;

    public void setRange(int start, int count) {
        startPosition = start;
        itemCount = count;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getItemCount() {
        return itemCount;
    }
}
