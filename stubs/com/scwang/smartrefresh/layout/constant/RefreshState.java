/*
 * Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served by Maven Central (2.x
 * moved to other packages): a layout around one list that runs refresh and load-more through its
 * listeners, with no pull gesture (autoRefresh/autoLoadMore start them).
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish
}
