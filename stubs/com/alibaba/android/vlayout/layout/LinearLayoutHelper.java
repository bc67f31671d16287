/* Stands in for Alibaba vlayout's LinearLayoutHelper (com.alibaba.android:vlayout, not on Maven Central): items in a column with a divider height. */
package com.alibaba.android.vlayout.layout;

public class LinearLayoutHelper extends BaseLayoutHelper {
    private int dividerHeight;

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }
}
