/*
 * Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served by Maven Central (2.x
 * moved to other packages): a layout around one list that runs refresh and load-more through its
 * listeners, with no pull gesture (autoRefresh/autoLoadMore start them).
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("上拉加载更多");
    }

    @Override
    public View getView() {
        return this;
    }
}
