/*
 * Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served by Maven Central (2.x
 * moved to other packages): a layout around one list that runs refresh and load-more through its
 * listeners, with no pull gesture (autoRefresh/autoLoadMore start them).
 */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/** Base of custom headers: a view with the header callbacks, doing nothing by default. */
public abstract class InternalAbstract extends RelativeLayout {
    protected InternalAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getView() {
        return this;
    }

    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    /** How long (ms) the header stays after a refresh finished. */
    public int onFinish(RefreshLayout layout, boolean success) {
        return 500;
    }
}
