/*
 * Binds a list of Creator entries to a RecyclerView, one name per text row, using its own row
 * layout.
 */
package com.callavio.premiereapp.Views.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.premiereapp.Models.Creator;
import com.callavio.premiereapp.R;

import java.util.ArrayList;

public class CreatorAdapter extends RecyclerView.Adapter<CreatorAdapter.MyViewHolder> {
    private ArrayList<Creator> data = new ArrayList<>();
    private FragmentActivity activity;

    public CreatorAdapter(FragmentActivity activity, ArrayList<Creator> data) {
        this.activity = activity;
        // The adapter holds the caller's list and does not copy it. DialogManager refills that
        // list in place and then calls notifyDataSetChanged to redraw the rows.
        this.data = data;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView creators_text;

        public MyViewHolder(View view) {
            super(view);
            creators_text = view.findViewById(R.id.creators_text);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Creator creator = data.get(position);
        holder.creators_text.setText(creator.name);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public CreatorAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent for layout params but left unattached, because
        // RecyclerView adds it itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_text_other_row, parent, false);
        return new CreatorAdapter.MyViewHolder(itemView);
    }
}
