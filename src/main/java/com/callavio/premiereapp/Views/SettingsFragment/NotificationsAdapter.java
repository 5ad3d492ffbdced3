/*
 * Shows a list of notification items, one row each, with a text, a label and an image chosen by
 * the item's type. Each row stores its item as the tag of its close view and its content view.
 * Both views pass their clicks to the single listener given by the caller, which can read the tag
 * to find the item. removeItem drops an item from the shared list and redraws the whole list.
 */
package com.callavio.premiereapp.Views.SettingsFragment;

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

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {
    private ArrayList<ListItem> data = new ArrayList<>();
    /**
     * Used as the Glide context and to fetch colours and drawables for the row images.
     */
    private FragmentActivity activity;
    private SingleClickListener itemClickListener;


    public NotificationsAdapter(FragmentActivity activity, ArrayList<ListItem> values, SingleClickListener listener) {
        this.activity = activity;
        // The caller's list is kept, not copied, so removeItem also removes from the caller's
        // list.
        this.data = values;
        this.itemClickListener = listener;
    }

    /**
     * Looks up each row view once when the row is created, so binding reuses the references.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView notifications_text;
        public TextView visit_homepage;
        public LinearLayout cross_icon,click_layout;

        public ImageView noti_image,notification_play_group;
        public MyViewHolder(View v) {
            super(v);
            notifications_text = v.findViewById(R.id.notifications_text);
            visit_homepage = v.findViewById(R.id.visit_homepage);
            cross_icon = v.findViewById(R.id.cross_icon_notification_item);
            click_layout = v.findViewById(R.id.click_layout_notification_item);
            noti_image = v.findViewById(R.id.noti_image);
            notification_play_group = v.findViewById(R.id.notification_play_group);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The position indexes data directly; positions come from getItemCount, which reads the
        // same list.
        ListItem item = data.get(position);
        holder.notifications_text.setText(item.name);
        // The type selects the label, the play overlay and the image. The label and the image's
        // background are cleared first; each branch sets only some views, and anything else a
        // branch leaves alone, including every view for a null or unknown type, keeps the value
        // from this holder's previous binding.
        holder.visit_homepage.setText("");
        holder.noti_image.setBackground(null);
        if (item.type != null && item.type.equals("episode"))
        {
            // Only episodes show the play overlay; every other known type hides it.
            holder.notification_play_group.setVisibility(View.VISIBLE);
            holder.visit_homepage.setText("Watch Episode");
            // Episode, series and season thumbnails load from a fixed storage prefix joined with
            // the item's thumbnail_image path. Episodes differ from the other two only in the
            // overlay and the label.
            Glide.with(activity).load("https://s3.amazonaws.com/media-bucket/" + item.thumbnail_image).into(holder.noti_image);
        }
        else if (item.type != null && item.type.equals("series"))
        {
            holder.notification_play_group.setVisibility(View.GONE);
            holder.visit_homepage.setText("Visit Show Page");
            Glide.with(activity).load("https://s3.amazonaws.com/media-bucket/" + item.thumbnail_image).into(holder.noti_image);
        }
        else if (item.type != null && item.type.equals("season"))
        {
            holder.notification_play_group.setVisibility(View.GONE);
            holder.visit_homepage.setText("Visit Show Page");
            Glide.with(activity).load("https://s3.amazonaws.com/media-bucket/" + item.thumbnail_image).into(holder.noti_image);
        }
        else if (item.type != null && item.type.equals("alert"))
        {
            holder.notification_play_group.setVisibility(View.GONE);
            // Alerts show the logo drawable on a colorPrimaryDark background and keep the cleared
            // label.
            holder.noti_image.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            holder.noti_image.setImageDrawable(activity.getResources().getDrawable( R.drawable.premiere_logo));
        }
        else if (item.type != null && item.type.equals("live"))
        {
            holder.notification_play_group.setVisibility(View.GONE);
            holder.visit_homepage.setText("Visit Live Page");
            // Live items use a local drawable instead of a remote image, so no Glide load is made.
            holder.noti_image.setImageDrawable(activity.getResources().getDrawable( R.drawable.premiere_live));

        }

        holder.cross_icon.setOnClickListener(itemClickListener);
        // Tags are reset on every bind, so a recycled row reports its current item, not one bound
        // earlier.
        holder.cross_icon.setTag(item);
        holder.click_layout.setOnClickListener(itemClickListener);
        holder.click_layout.setTag(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public NotificationsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View l = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_row, parent, false);
        return new NotificationsAdapter.MyViewHolder(l);
    }

    /**
     * List.remove drops the first element equal to item, by ListItem's equals. With no match
     * nothing changes, but the list is still redrawn. notifyDataSetChanged redraws every row
     * rather than animating the single removal.
     */
    public void removeItem(ListItem item) {
        data.remove(item);
        notifyDataSetChanged();
    }
}
