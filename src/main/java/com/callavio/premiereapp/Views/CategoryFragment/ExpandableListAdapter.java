/*
 * Adapts the category list to an ExpandableListView. Groups are CategoryList entries shown by
 * their upper-cased names, and children are the CategoryItem entries in each group's
 * category_data.data, each shown as a thumbnail loaded with Glide. The adapter holds the caller's
 * list by reference, so in-place updates appear after notifyDataSetChanged.
 */
package com.callavio.premiereapp.Views.CategoryFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callavio.premiereapp.Models.CategoryItem;
import com.callavio.premiereapp.Models.CategoryList;
import com.callavio.premiereapp.R;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * This is the same list object that CategoryFragment fills; it is not copied here.
     */
    private ArrayList<CategoryList> data;

    public ExpandableListAdapter(Context context, ArrayList<CategoryList> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group must carry a category_data with a data list, and the child count is that
        // list's size.
        return data.get(groupPosition).category_data.data.size();
    }

    @Override
    public CategoryList getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public CategoryItem getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).category_data.data.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the models' id fields. Because hasStableIds returns false, the list does
        // not count on them staying the same across data changes.
        return data.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return data.get(groupPosition).category_data.data.get(childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView inflates a new one.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, null);
        }
        TextView categories_text = convertView.findViewById(R.id.categories_text);
        ImageView expand_image = convertView.findViewById(R.id.expand_image);

        // The arrow view is stored as the row tag so that CategoryFragment's group click handler
        // can read it back and rotate it. Its resting angle follows the group's state.
        convertView.setTag(expand_image);
        expand_image.setRotation(isExpanded ? 180 : 0);
        // For example, the name "Drama" shows as "DRAMA". toUpperCase uses the default locale.
        categories_text.setText(getGroup(groupPosition).name.toUpperCase());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_expandable_item, null);
        }
        ImageView expandable_item = convertView.findViewById(R.id.expandable_item);
        CategoryItem item = getChild(groupPosition, childPosition);
        // The image address is the fixed media base followed by item.thumbnail_image. A recycled
        // row's image view takes the new load.
        Glide.with(context)
                .load("https://storage.example/media/" + item.thumbnail_image)
                .into(expandable_item);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true keeps child rows enabled, so taps reach CategoryFragment's child click
        // listener.
        return true;
    }
}
