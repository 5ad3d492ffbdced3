/*
 * Binds a list of episodes to rows that show the name, description and a thumbnail that Glide
 * loads from a fixed base address followed by the episode's thumbnail path. One shared click
 * listener is attached to every row, and each row carries its Episode as the view tag so that
 * listener can tell which episode was tapped.
 */
package com.callavio.premiereapp.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callavio.premiereapp.Models.Episode;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Utils.SingleClickListener;

import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder>{

	/**
	 * Held by reference from the constructor, so changes to the caller's list appear only after
	 * the adapter is notified.
	 */
	private List<Episode> data;
	private Context context;
	private SingleClickListener onClickListener;

	public HorizontalAdapter(Context context, List<Episode> episodes, SingleClickListener onClickListener) {
		this.data = episodes;
		this.context = context;
		this.onClickListener = onClickListener;
	}

	public static class MyViewHolder extends RecyclerView.ViewHolder {
		public final TextView name, lay_description;
		public final ImageView new_image;
		public final LinearLayout player_item_layout;

		public MyViewHolder(View view) {
			super(view);
			name = view.findViewById ( R.id.lay_name );
			new_image = view.findViewById ( R.id.new_image );
			lay_description = view.findViewById ( R.id.lay_description );
			player_item_layout = view.findViewById ( R.id.player_item_layout );
		}
	}

	@Override
	public int getItemCount() {
		return this.data.size();
	}
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		Episode episode = data.get(position);
		holder.name.setText ( episode.name );
		holder.lay_description.setText ( episode.description );
		Glide.with(context).load("https://assets.example/" + episode.thumbnail_image).into(holder.new_image);
		// The tag is reset on every bind because holders are recycled; without it a reused row
		// would report the episode it showed before.
		holder.player_item_layout.setOnClickListener ( onClickListener );
		holder.player_item_layout.setTag ( episode );
	}

	@Override
	public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.horizontal_layout_row, parent, false);
		return new MyViewHolder(itemView);
	}

}
