/*
 * Binds saved-list entries to rows showing a title, a thumbnail and a line that depends on whether
 * the entry is an episode or a series. The adapter does not copy the list it is given; it holds
 * the fragment's ArrayList, so changes from either side apply to both and need a notify call to
 * redraw. Each row's remove area and main area get the shared click listener, with the row's
 * ListItem as their tag.
 */
package com.callavio.premiereapp.Views.ListFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callavio.premiereapp.Models.ListItem;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Utils.SingleClickListener;

import java.util.ArrayList;

public class MyListDataAdapter extends RecyclerView.Adapter<MyListDataAdapter.MyViewHolder> {

    private FragmentActivity activity;
    private ArrayList<ListItem> data = new ArrayList<>();
    private SingleClickListener itemClickListener;

    public MyListDataAdapter(FragmentActivity activity, ArrayList<ListItem> data, SingleClickListener itemClickListener) {
        this.activity = activity;
        // Replaces the initial empty list with the caller's own list object.
        this.data = data;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ListItem item = data.get(position);
        holder.my_list_text.setText(item.name);

        // Episodes show the play icon and their run time, so run_time 42 reads "42 Minutes"; every
        // other type hides the icon and reads "Visit Show Page".
        if (item.type != null && item.type.equals("episode")){
            holder.play_list_group.setVisibility(View.VISIBLE);
            holder.run_time_text.setText("Watch Episode");
            holder.run_time_text.setText(item.run_time + " Minutes");
        } else {
            holder.play_list_group.setVisibility(View.GONE);
            holder.run_time_text.setText("Visit Show Page");
        }

        // Glide.with(activity) ties the image load to the activity's lifecycle.
        Glide.with(activity).load("https://media.example/" + item.thumbnail_image).into(holder.list_image);

        // Set on every bind because holders are recycled; a stale tag would make a reused row
        // report the item it showed before.
        holder.remove_lay.setOnClickListener(itemClickListener);
        holder.remove_lay.setTag(item);
        holder.click_layout.setOnClickListener(itemClickListener);
        holder.click_layout.setTag(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_list_layout_row, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * ArrayList.remove(Object) drops the first element equal to item and does nothing if none is
     * found; the full notify then redraws every row.
     */
    public void removeItem(ListItem item) {
        data.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Views are looked up once per inflated row; remove_lay uses the id right_layout_my_list,
     * which the fragment's click handler switches on.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView my_list_text,run_time_text;
        public ImageView list_image,play_list_group;
        public LinearLayout remove_lay,click_layout;
        public MyViewHolder(View view) {
            super(view);
            my_list_text = view.findViewById(R.id.my_list_text);
            run_time_text = view.findViewById(R.id.run_time_text);
            remove_lay = view.findViewById(R.id.right_layout_my_list);
            click_layout = view.findViewById(R.id.click_layout_my_list);
            list_image = view.findViewById(R.id.list_image);
            play_list_group = view.findViewById(R.id.play_list_group);
        }
    }
}
