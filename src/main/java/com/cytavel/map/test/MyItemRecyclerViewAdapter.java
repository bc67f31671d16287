/*
 * Binds each PlaceholderContent item's id and content text to a row. A tap on the content text
 * opens HLNaviTestActivity with the row position as the "type" extra. Positions 8, 9 and 10 show a
 * short toast instead of opening the activity.
 */
package com.cytavel.map.test;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cytavel.atlas.utils.DoubleTapCheck;
import com.cytavel.majia.R;
import com.cytavel.map.test.placeholder.PlaceholderContent;

import java.util.List;

public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {

    private final List<PlaceholderContent.PlaceholderItem> items;

    public MyItemRecyclerViewAdapter(List<PlaceholderContent.PlaceholderItem> items) {
        this.items = items;
    }

    private void showComingSoon(Context context){
        Toast.makeText(context, "拼命开发中... 马上就来", Toast.LENGTH_SHORT).show();
    }

    private void setItemClickListener(ViewHolder holder, final int position){
        // Each bind installs a new listener with its own DoubleTapCheck, so rapid-tap filtering
        // covers one bound row, not the whole list.
        holder.contentView.setOnClickListener(new View.OnClickListener() {

            private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();

            @Override
            public void onClick(View view) {
                // Taps rejected by the check are dropped before any toast or navigation.
                if(!doubleTapCheck.isValidClick()){
                    return;
                }
                if(position == 8 || position == 9 || position == 10) {
                    showComingSoon(holder.contentView.getContext());
                    return;
                }
                Intent intent = new Intent(holder.contentView.getContext(), HLNaviTestActivity.class);
                // Lets startActivity work even when the view's context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The receiving activity gets the adapter position, for example 0 for the first
                // row, as an int under "type".
                intent.putExtra("type", position);
                holder.contentView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_map_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The position captured here stays fixed in the listener until the row is bound again.
        holder.item = items.get(position);
        holder.numberView.setText(items.get(position).id);
        holder.contentView.setText(items.get(position).content);
        setItemClickListener(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView numberView;
        public final TextView contentView;
        public PlaceholderContent.PlaceholderItem item;

        public ViewHolder(View view) {
            super(view);
            numberView = (TextView) view.findViewById(R.id.item_number);
            contentView = (TextView) view.findViewById(com.bun.miitmdid.R.id.content);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + contentView.getText() + "'";
        }
    }
}
