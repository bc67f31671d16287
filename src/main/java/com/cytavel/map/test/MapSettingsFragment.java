/*
 * Shows a list of map test entries from PlaceholderContent in a RecyclerView. It lays the list out
 * as a single column or a grid, depending on a column count given through newInstance(). The count
 * lives in the fragment arguments, so it survives fragment recreation.
 */
package com.cytavel.map.test;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytavel.majia.R;
import com.cytavel.map.test.placeholder.PlaceholderContent;

public class MapSettingsFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";

    private int columnCount = 1;

    public static MapSettingsFragment newInstance(int columnCount) {
        MapSettingsFragment fragment = new MapSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Runs before onCreateView(), so the layout choice sees the stored count, and it
            // defaults to 1 without arguments.
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_settings_list, container, false);
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // Zero, negative or 1 all give a vertical list; 3 gives a three-column grid.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            recyclerView.setAdapter(new MyItemRecyclerViewAdapter(PlaceholderContent.ITEMS));
        }
        // When the root is not a RecyclerView, it is returned with no layout manager or adapter.
        return view;
    }
}
