/*
 * Binds a list of SeasonModel entries to equal-width horizontal cells and highlights each entry
 * flagged as selected. selectItem rewrites that flag on every entry by position and then rebinds
 * all cells. Each cell passes its SeasonModel to the shared click listener through its tag.
 */
package com.callavio.premiereapp.Views.HomeDetailFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.premiereapp.Models.SeasonModel;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.SingleClickListener;

import java.util.ArrayList;

/**
 * Shows season names as equal-width cells, three to a screen width, with exactly the season whose
 * position matches the last selectItem call highlighted.
 */
public class SeasonTitleAdapter extends RecyclerView.Adapter<SeasonTitleAdapter.MyViewHolder> {
    private FragmentActivity activity;
    private ArrayList<SeasonModel> data = new ArrayList<>();
    private SingleClickListener itemClickListener;

    public SeasonTitleAdapter(FragmentActivity activity, ArrayList<SeasonModel> list, SingleClickListener itemClick) {
        this.activity = activity;
        // Keeps the caller's list itself, not a copy, so the caller's later changes to it show on
        // the next rebind; the empty list from the field initializer is discarded.
        data = list;
        itemClickListener = itemClick;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SeasonModel item = data.get(position);

        holder.name.setText(item.name);

        // Each cell gets a third of the screen width less 11 dp; if dpToPx returns 33 on a 1080 px
        // screen, a cell is (1080 - 33) / 3 = 349 px, since integer division drops the remainder.
        // The heights below are raw pixels: 100 on tablets, 60 otherwise.
        int width = GlobalFunctions.getScreenWidth(activity) - GlobalFunctions.dpToPx(11, activity);
        if (GlobalFunctions.isTablet(activity)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 3, 100);
            holder.layout.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 3, 60);
            holder.layout.setLayoutParams(params);
        }

        // Both branches set the background and the divider, so a recycled cell never keeps the
        // look of the season it showed before.
        if (item.selected) {
            holder.layout.setBackgroundResource(R.drawable.attach_rounded);
            holder.view_line.setVisibility(View.GONE);
        } else {
            holder.layout.setBackgroundResource(0);
            holder.view_line.setVisibility(View.VISIBLE);
        }

        holder.layout.setOnClickListener(itemClickListener);
        // The tag is set on every bind, so the listener reads the season now shown in this
        // recycled cell.
        holder.layout.setTag(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);

        return new SeasonTitleAdapter.MyViewHolder(itemView);
    }

    //Inner Class
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public RelativeLayout layout;
        public View view_line;

        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.name);
            layout = view.findViewById(R.id.main_layout);
            view_line = view.findViewById(R.id.view_line);
        }
    }

    public void selectItem(SeasonModel item) {
        // Refresh all Views
        if(!item.name.equals("")) {
            // Entries match on their position field, not on list index or identity: every entry
            // with the item's position is flagged and all others are cleared. An item with an
            // empty name changes no flag and triggers no rebind.
            for (int i = 0; i < data.size(); i++) {
                boolean isSelected = false;
                if (item.position == data.get(i).position)
                    isSelected = true;

                data.get(i).selected = isSelected;
            }

            notifyDataSetChanged();
        }
    }
}
