/*
 * Stands in for Alibaba vlayout's DelegateAdapter (com.alibaba.android:vlayout, not on Maven
 * Central): one RecyclerView adapter made of sub-adapters placed one after another. View types of
 * the sub-adapters must not collide; each sub-adapter's notifications are passed on at its offset.
 */
package com.alibaba.android.vlayout;

import android.util.Pair;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract LayoutHelper onCreateLayoutHelper();
    }

    private final List<Adapter> adapters = new ArrayList<>();
    private final Map<Adapter, RecyclerView.AdapterDataObserver> observers = new HashMap<>();
    private final Map<Integer, Adapter> adapterByType = new HashMap<>();
    private final Map<Adapter, LayoutHelper> helpers = new HashMap<>();

    /**
     * The layout manager argument is ignored here, so the layout helpers are never handed to it,
     * unlike vlayout, where the delegate adapter passes its sub-adapters' helpers to that manager.
     */
    public DelegateAdapter(VirtualLayoutManager layoutManager) {
    }

    public void setAdapters(List<? extends Adapter> list) {
        for (Adapter adapter : adapters) {
            adapter.unregisterAdapterDataObserver(observers.remove(adapter));
        }
        adapters.clear();
        helpers.clear();
        addAdapters(list);
    }

    public void addAdapters(List<? extends Adapter> list) {
        for (Adapter adapter : list) {
            Observer observer = new Observer(adapter);
            observers.put(adapter, observer);
            adapter.registerAdapterDataObserver(observer);
            adapters.add(adapter);
            helpers.put(adapter, adapter.onCreateLayoutHelper());
        }
        updateRanges();
    }

    public void removeAdapters(List<? extends Adapter> list) {
        for (Adapter adapter : list) {
            if (adapters.remove(adapter)) {
                adapter.unregisterAdapterDataObserver(observers.remove(adapter));
                helpers.remove(adapter);
            }
        }
        updateRanges();
    }

    private void updateRanges() {
        int start = 0;
        for (Adapter adapter : adapters) {
            int count = adapter.getItemCount();
            helpers.get(adapter).setRange(start, count);
            start += count;
        }
    }

    private int offsetOf(Adapter target) {
        int offset = 0;
        for (Adapter adapter : adapters) {
            if (adapter == target) return offset;
            offset += adapter.getItemCount();
        }
        return -1;
    }

    /** The sub-adapter at a list position, with the position inside it as first. */
    public Pair<Integer, Adapter> findAdapterByPosition(int position) {
        if (position < 0) return null;
        int offset = 0;
        for (Adapter adapter : adapters) {
            int count = adapter.getItemCount();
            if (position < offset + count) {
                return new Pair<>(position - offset, adapter);
            }
            offset += count;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The sub-adapter's own view type is returned unchanged, and adapterByType keeps whichever
        // sub-adapter reported a type last, unlike vlayout, which by default remaps each
        // sub-adapter's types so that equal types from different sub-adapters stay apart.
        Pair<Integer, Adapter> pair = findAdapterByPosition(position);
        if (pair == null) return RecyclerView.INVALID_TYPE;
        int type = pair.second.getItemViewType(pair.first);
        adapterByType.put(type, pair.second);
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapterByType.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Pair<Integer, Adapter> pair = findAdapterByPosition(position);
        if (pair != null) pair.second.onBindViewHolder(holder, pair.first);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        Adapter adapter = adapterByType.get(holder.getItemViewType());
        if (adapter != null) adapter.onViewAttachedToWindow(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        Adapter adapter = adapterByType.get(holder.getItemViewType());
        if (adapter != null) adapter.onViewDetachedFromWindow(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        Adapter adapter = adapterByType.get(holder.getItemViewType());
        if (adapter != null) adapter.onViewRecycled(holder);
    }

    private class Observer extends RecyclerView.AdapterDataObserver {
        private final Adapter adapter;

        Observer(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            updateRanges();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            int offset = offsetOf(adapter);
            if (offset >= 0) notifyItemRangeChanged(offset + positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateRanges();
            int offset = offsetOf(adapter);
            if (offset >= 0) notifyItemRangeInserted(offset + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateRanges();
            int offset = offsetOf(adapter);
            if (offset >= 0) notifyItemRangeRemoved(offset + positionStart, itemCount);
        }
    }
}
