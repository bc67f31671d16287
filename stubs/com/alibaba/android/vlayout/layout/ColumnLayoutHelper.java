/* Stands in for Alibaba vlayout's ColumnLayoutHelper (com.alibaba.android:vlayout, not on Maven Central): column weights and an aspect ratio. */
package com.alibaba.android.vlayout.layout;

public class ColumnLayoutHelper extends BaseLayoutHelper {
    private float[] weights = new float[0];
    private float aspectRatio = Float.NaN;

    public void setWeights(float[] weights) {
        this.weights = weights == null ? new float[0] : weights.clone();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
