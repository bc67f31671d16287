// Stands in for AMap's SCTX SDK navigation view (not served): a plain view the driver route
// manager can be bound to.
package com.amap.sctx;

import android.content.Context;
import android.widget.FrameLayout;

public class SCTXNaviView extends FrameLayout {
    public SCTXNaviView(Context context) {
        super(context);
    }
}
