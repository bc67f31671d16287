/*
 * Stands in for Alibaba vlayout's VirtualLayoutManager (com.alibaba.android:vlayout), which Maven
 * Central does not serve. A plain vertical list: the layout helpers' grids, columns and sticky
 * rows are not laid out, every item takes its own row.
 */
package com.alibaba.android.vlayout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VirtualLayoutManager extends LinearLayoutManager {

    public VirtualLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public LayoutParams(RecyclerView.LayoutParams source) {
            super(source);
        }
    }
}
