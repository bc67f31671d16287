/* Stands in for Alibaba vlayout's GridLayoutHelper (com.alibaba.android:vlayout, not on Maven Central): a span count and the span of each item. */
package com.alibaba.android.vlayout.layout;

public class GridLayoutHelper extends BaseLayoutHelper {
    private final int spanCount;
    private SpanSizeLookup spanSizeLookup;

    public GridLayoutHelper(int spanCount) {
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        spanSizeLookup = lookup;
    }

    public abstract static class SpanSizeLookup {
        private int startPosition;

        public int getStartPosition() {
            return startPosition;
        }

        public void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }

        public abstract int getSpanSize(int position);
    }
}
