/*
 * Binds gallery entries to image rows. Each picture is loaded with Glide from the media base
 * address followed by the entry's image field.
 */
package com.callavio.premiereapp.Views.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callavio.premiereapp.Models.Gallery;
import com.callavio.premiereapp.R;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
    private ArrayList<Gallery> data = new ArrayList<>();
    private FragmentActivity activity;

    public GalleryAdapter(FragmentActivity activity, ArrayList<Gallery> data) {
        this.activity = activity;
        // The adapter keeps the caller's list itself. DialogManager refills that list in place
        // before calling notifyDataSetChanged.
        this.data = data;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_gallery;

        public MyViewHolder(View view) {
            super(view);
            image_gallery = view.findViewById(R.id.image_gallery);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Gallery gallery = data.get(position);
        String url = "https://storage.example/media/" + gallery.image;
        // Glide.with(activity) ties the load to that activity's lifecycle. A recycled holder's
        // ImageView takes the new load.
        Glide.with(activity)
                .load(url)
                .into(holder.image_gallery);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use horizontal_gallery_row and are inflated without attaching, so RecyclerView can
        // add them itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_gallery_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
