/*
 * Lists a season's episode rows: each row shows name, run time in minutes, thumbnail and one of
 * two heart buttons chosen by is_in_my_list. It keeps the list passed to its constructor, so the
 * owner refills that list and notifies. Every clickable view gets the one shared click listener
 * and the row's Episode as tag, leaving the owner to tell them apart by view id.
 */
package com.callavio.premiereapp.Views.HomeDetailFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callavio.premiereapp.Models.Episode;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Utils.SingleClickListener;

import java.util.ArrayList;

public class SeasonDataAdapter extends RecyclerView.Adapter<SeasonDataAdapter.MyViewHolder> {

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView data_text;
        public TextView data_time;
        public LinearLayout dot_icon;
        public LinearLayout heart_like_lay;
        public ImageView detail_image;
        public LinearLayout heart_lay;
        public LinearLayout click_layout;

        public MyViewHolder(View view) {
            super(view);
            data_text = view.findViewById(R.id.data_text);
            data_time = view.findViewById(R.id.data_time);
            dot_icon = view.findViewById(R.id.dot_icon);
            heart_like_lay = view.findViewById(R.id.heart_like_lay);
            click_layout = view.findViewById(R.id.click_layout);
            detail_image = view.findViewById(R.id.detail_image);
            heart_lay = view.findViewById(R.id.heart_lay);
        }
    }

    private FragmentActivity activity;
    /**
     * The constructor replaces this with the caller's list, which both sides then share.
     */
    private ArrayList<Episode> data = new ArrayList<>();
    private SingleClickListener itemClickListener;

    public SeasonDataAdapter(FragmentActivity activity, ArrayList<Episode> data, SingleClickListener itemClickListener) {
        this.activity = activity;
        this.data = data;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public SeasonDataAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detail_layout_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Episode episode = data.get(position);
        holder.data_text.setText(episode.name);
        holder.data_time.setText(episode.run_time + " Minutes");

        // heart_lay, the add button, shows when the episode is not in the list; heart_like_lay,
        // the remove button, when it is.
        if (episode.is_in_my_list) {
            holder.heart_lay.setVisibility(View.GONE);
            holder.heart_like_lay.setVisibility(View.VISIBLE);
        }
        else {
            holder.heart_lay.setVisibility(View.VISIBLE);
            holder.heart_like_lay.setVisibility(View.GONE);
        }

        Glide.with(activity)
                .load("https://media.example/assets/" + episode.thumbnail_image)
                .into(holder.detail_image);

        // Tags are reset on every bind because holders are recycled for other episodes.
        holder.click_layout.setOnClickListener(itemClickListener);
        holder.click_layout.setTag(episode);

        holder.heart_like_lay.setOnClickListener(itemClickListener);
        holder.heart_like_lay.setTag(episode);

        holder.heart_lay.setOnClickListener(itemClickListener);
        holder.heart_lay.setTag(episode);

        holder.dot_icon.setOnClickListener(itemClickListener);
        holder.dot_icon.setTag(episode);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).id;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Linear search by episode id; returns -1 when absent, for example for an episode of another
     * season.
     */
    public int getItemPosition(Episode item) {
        for (int i=0; i<data.size(); i++) {
            if (getItemId(i) == item.id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the matching entry, which also changes the caller's shared list, and redraws all
     * rows even when nothing matched.
     */
    public void updateItem(Episode item) {
        int pos = getItemPosition(item);
        if (pos != -1) {
            data.set(pos, item);
        }
        notifyDataSetChanged();
    }
}
