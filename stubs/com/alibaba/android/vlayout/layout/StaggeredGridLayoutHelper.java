/* Stands in for Alibaba vlayout's StaggeredGridLayoutHelper (com.alibaba.android:vlayout, not on Maven Central): lanes and gaps; with the stand-in's single column there are no gaps to close. */
package com.alibaba.android.vlayout.layout;

public class StaggeredGridLayoutHelper extends BaseLayoutHelper {
    private int lane = 1;
    private int hGap, vGap;

    public void setLane(int lane) { this.lane = lane; }
    public void setHGap(int hGap) { this.hGap = hGap; }
    public void setVGap(int vGap) { this.vGap = vGap; }

    /** Rebalances lanes after a scroll; one lane never has gaps. */
    private boolean checkForGaps() {
        return false;
    }
}
