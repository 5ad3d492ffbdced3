/*
 * Feeds search results to a RecyclerView, one search_row per ListItem. Each bound row shows the
 * name and a thumbnail loaded by Glide. Episodes hide the play icon and run time, while other
 * items show the run time in minutes. Every row's tappable area shares one listener supplied by
 * the owner and carries its item as a tag, so the listener learns which result was tapped.
 */
package com.callavio.premiereapp.Views.SearchFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callavio.premiereapp.Models.ListItem;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Utils.SingleClickListener;

import java.util.ArrayList;

public class SearchDataAdapter extends RecyclerView.Adapter<SearchDataAdapter.MyViewHolder> {
    /**
     * The constructor replaces this with the caller's own list, so the owner's later clear and
     * addAll calls change what the adapter shows once it is notified.
     */
    private ArrayList<ListItem> data = new ArrayList<>();
    private FragmentActivity activity;
    private SingleClickListener itemClickListener;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView my_list_text,run_time_text ;
        public ImageView search_image,play_group;
        public RelativeLayout search_item;

        public MyViewHolder(View v) {
            super(v);
            my_list_text = v.findViewById(R.id.my_list_text);
            run_time_text = v.findViewById(R.id.run_time_text);
            search_image = v.findViewById(R.id.search_image);
            play_group = v.findViewById(R.id.play_group);
            search_item = v.findViewById(R.id.search_item);
        }
    }

    public SearchDataAdapter(FragmentActivity activityParent, ArrayList<ListItem> data, SingleClickListener itemClickListener) {
        this.activity = activityParent;
        this.data = data;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public SearchDataAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchDataAdapter.MyViewHolder holder, int position) {
        ListItem item = data.get(position);
        holder.my_list_text.setText(item.name);
        // Both branches set visibility because a recycled holder may still have views hidden from
        // an earlier episode row. Example: run_time 42 shows "42 Minutes".
        if (item.type != null && item.type.equals("episode")) {
            holder.play_group.setVisibility(View.GONE);
            holder.run_time_text.setVisibility(View.GONE);
        } else {
            holder.play_group.setVisibility(View.VISIBLE);
            holder.run_time_text.setVisibility(View.VISIBLE);
            holder.run_time_text.setText(item.run_time +" Minutes");
        }
        // The image path is appended to a fixed storage address. Glide.with(activity) ties the
        // load to the activity's lifecycle.
        Glide.with(activity).load("https://s3.amazonaws.com/premiereapp/" + item.thumbnail_image).into(holder.search_image);
        holder.search_item.setOnClickListener(itemClickListener);
        // The tag lets the shared listener read back the ListItem for this row.
        holder.search_item.setTag(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * remove matches by ListItem equality. When nothing matches, the list is unchanged but the
     * whole view is still refreshed.
     */
    public void removeItem(ListItem item){
        data.remove(item);
        notifyDataSetChanged();
    }
}
