/* Stands in for Alibaba vlayout's RangeGridLayoutHelper (com.alibaba.android:vlayout, not on Maven Central): a grid with gaps and a span lookup whose start follows the range. */
package com.alibaba.android.vlayout.layout;

public class RangeGridLayoutHelper extends BaseLayoutHelper {
    private final int spanCount;
    private int hGap, vGap;
    private boolean autoExpand = true;
    private GridLayoutHelper.SpanSizeLookup spanSizeLookup;

    public RangeGridLayoutHelper(int spanCount) {
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setHGap(int hGap) { this.hGap = hGap; }
    public void setVGap(int vGap) { this.vGap = vGap; }
    public void setAutoExpand(boolean autoExpand) { this.autoExpand = autoExpand; }

    public void setSpanSizeLookup(GridLayoutHelper.SpanSizeLookup lookup) {
        spanSizeLookup = lookup;
        if (lookup != null) lookup.setStartPosition(getStartPosition());
    }

    @Override
    public void setRange(int start, int count) {
        super.setRange(start, count);
        if (spanSizeLookup != null) spanSizeLookup.setStartPosition(start);
    }
}
