/*
 * Binds a list of Cast entries to a RecyclerView, showing each entry's name in its own text row.
 */
package com.callavio.premiereapp.Views.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.premiereapp.Models.Cast;
import com.callavio.premiereapp.R;

import java.util.ArrayList;

public class CastAdapter extends RecyclerView.Adapter<CastAdapter.MyViewHolder> {
    private ArrayList<Cast> data = new ArrayList<>();
    private FragmentActivity activity;

    public CastAdapter(FragmentActivity activity, ArrayList<Cast> data) {
        this.activity = activity;
        // The adapter keeps the caller's list itself, replacing the initial empty one. Because
        // DialogManager clears and refills that list in place, the changes appear after
        // notifyDataSetChanged.
        this.data = data;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView cast_text;

        public MyViewHolder(View view) {
            super(view);
            cast_text = view.findViewById(R.id.cast_text);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Cast cast = data.get(position);
        holder.cast_text.setText(cast.name);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public CastAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent but not attached, which gives it RecyclerView
        // layout params; RecyclerView attaches it later.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_text_row, parent, false);
        return new CastAdapter.MyViewHolder(itemView);
    }
}
