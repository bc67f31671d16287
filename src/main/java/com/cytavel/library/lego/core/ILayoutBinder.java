/*
 * Contract a card uses to create and bind one adapter's items and to follow their lifecycle:
 * attach state, valid-exposure checks, and view attach, detach and recycle. Implementations must
 * supply the count, holder creation and binding. The defaults let a simple binder report a single
 * view type 0, no extra, no performance tracker and no self-notifying.
 */
package com.cytavel.library.lego.core;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytavel.library.lego.engine.support.IModulePerformance;

/**
 * Makes and binds the item views of one adapter of a card; view types are local (0..90).
 */
public interface ILayoutBinder {

    int getItemCount();

    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int viewType);

    default int getMultiViewType(int position) {
        return 0;
    }

    default LayoutBinderExtra getLayoutExtra() {
        return null;
    }

    default IModulePerformance getPerf() {
        return null;
    }

    default boolean getNotifyBySelf() {
        return false;
    }

    default void setNotifyBySelf(boolean notifyBySelf) {
    }

    void setAttachedState(boolean isAttached);

    boolean isAttached();

    /**
     * Returns a boxed Boolean, so null is possible as well as true or false.
     */
    Boolean isValidExpose(View itemView, int[] itemLocInWindow, View recyclerView, int[] rvLocInWindow, int startOffset, int endOffset);

    void onValidExpose(int position);

    void onBindLayoutView(View layoutView);

    void onUnBindLayoutView(View layoutView);

    void onViewAttachedToWindow(RecyclerView.ViewHolder holder);

    void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);

    void onViewRecycled(RecyclerView.ViewHolder holder);
}
