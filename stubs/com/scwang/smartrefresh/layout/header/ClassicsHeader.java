/*
 * Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served by Maven Central (2.x
 * moved to other packages): a layout around one list that runs refresh and load-more through its
 * listeners, with no pull gesture (autoRefresh/autoLoadMore start them).
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {
    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("下拉刷新");
    }

    @Override
    public View getView() {
        return this;
    }
}
