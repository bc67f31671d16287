/*
 * Stands in for Alibaba vlayout's BaseLayoutHelper (com.alibaba.android:vlayout, not on Maven
 * Central): keeps the padding a range is given.
 */
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class BaseLayoutHelper extends LayoutHelper {
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public int getPaddingLeft() { return paddingLeft; }
    public void setPaddingLeft(int value) { paddingLeft = value; }
    public int getPaddingRight() { return paddingRight; }
    public void setPaddingRight(int value) { paddingRight = value; }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }
}
