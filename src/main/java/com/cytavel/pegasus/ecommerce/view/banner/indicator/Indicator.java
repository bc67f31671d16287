/*
 * Banner page indicator: told the page count, scroll progress and selected page; supplies its view
 * and FrameLayout params.
 */
package com.cytavel.pegasus.ecommerce.view.banner.indicator;

import android.view.View;
import android.widget.FrameLayout;

public interface Indicator {

    void onPageScrolled(int position, float positionOffset);

    void onPageSelected(int position);

    void initIndicatorCount(int count);

    FrameLayout.LayoutParams getParams();

    View getView();
}
