/*
 * Adapts a list of maps to a two-level list. A map holding a ListItem under SERIES draws as a
 * series card with no children. A map holding a SeriesEpisode under SEASON draws as a season
 * header whose children are that season's episodes. Each row it fills gets a TagModel naming its
 * kind and data, which the video-playing list reads to find series rows, episodes, and each
 * episode's player container and cover. Clicks from all rows go to one shared listener, which
 * tells controls apart by their tags: a ListItem, a group position or an IndexPosition.
 */
package com.callavio.premiereapp.Views.HomeFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.callavio.premiereapp.Models.Episode;
import com.callavio.premiereapp.Models.IndexPosition;
import com.callavio.premiereapp.Models.ListItem;
import com.callavio.premiereapp.Models.SeriesEpisode;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Utils.SingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Shares the caller's list, where each map is one group; getGroupView writes IS_EXPAND back
     * into these maps.
     */
    private List<HashMap<String, Object>> data = new ArrayList<>();
    private LayoutInflater inflater = null;
    private SingleClickListener clickListener;

    public static String SEASON = "SEASON";
    public static String SERIES = "SERIES";
    public static String SERIES_INDEX = "SERIES_INDEX";
    public static String IS_EXPAND = "IS_EXPAND";
    public static String EPISODE = "EPISODE";

    public HomeExpandableListAdapter(Context context, List<HashMap<String, Object>> data, SingleClickListener singleClickListener) {
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        clickListener = singleClickListener;
    }

    @Override
    public int getGroupCount() {
        return this.data.size();
    }

    /**
     * Series groups, and maps with no SEASON value, report zero children, so the list does not ask
     * getChildView for them.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        HashMap<String, Object> group = this.data.get(groupPosition);
        if(group.containsKey(HomeExpandableListAdapter.SEASON)) {
            SeriesEpisode season = (SeriesEpisode) group.get(HomeExpandableListAdapter.SEASON);
            if(season == null)
                return 0;
            else {
                return season.data.size();
            }
        } else {
            return 0;
        }
    }

    @Override
    public HashMap<String, Object> getGroup(int groupPosition) {
        return this.data.get(groupPosition);
    }

    /**
     * Mirrors getChildrenCount, so childPosition must be below season.data.size(); groups without
     * a season give null.
     */
    @Override
    public Episode getChild(int groupPosition, int childPosition) {
        HashMap<String, Object> group = this.data.get(groupPosition);
        if(group.containsKey(HomeExpandableListAdapter.SEASON)) {
            SeriesEpisode season = (SeriesEpisode) group.get(HomeExpandableListAdapter.SEASON);
            if(season == null)
                return null;
            else {
                return season.data.get(childPosition);
            }
        } else {
            return null;
        }
    }

    /**
     * Every id is 0, and hasStableIds reports false, which tells the list these ids do not stay
     * tied to their data.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HashMap<String, Object> item = getGroup(groupPosition);
        // The group map records the expansion state each time the row is drawn, so code reading
        // IS_EXPAND sees the state from the last draw.
        item.put(HomeExpandableListAdapter.IS_EXPAND, isExpanded);

        if(convertView == null) {
            // One layout holds both the series card and the season header. Each branch shows one
            // and hides the other, so a recycled view never shows both.
            convertView = inflater.inflate(R.layout.home_layout_row, null);
        }

        CardView item_series = convertView.findViewById(R.id.series_view);
        RelativeLayout item_season = convertView.findViewById(R.id.season_view);

        // If series
        if(item.containsKey(HomeExpandableListAdapter.SERIES)) {
            item_series.setVisibility(View.VISIBLE);
            item_season.setVisibility(View.GONE);

            ListItem series = (ListItem) item.get(HomeExpandableListAdapter.SERIES);
            if(series == null)
                return convertView;

            RelativeLayout home_item = convertView.findViewById(R.id.home_item);
            TextView categoryName = convertView.findViewById(R.id.category_name);
            TextView seriesName = convertView.findViewById(R.id.category_show);
            ImageView posterImage = convertView.findViewById(R.id.image_demo);
            ImageView heart_image = convertView.findViewById(R.id.heart_image);
            ImageView heart_image_yes = convertView.findViewById(R.id.heart_like);
            ImageView playNowButton = convertView.findViewById(R.id.btn_server_login_item);

            // category_name must be non-null, since it is uppercased here.
            categoryName.setText(series.category_name.toUpperCase());
            seriesName.setText(series.name);

            if (series.is_in_my_list) {
                heart_image.setVisibility(View.GONE);
                heart_image_yes.setVisibility(View.VISIBLE);
            } else {
                heart_image.setVisibility(View.VISIBLE);
                heart_image_yes.setVisibility(View.GONE);
            }

            Glide.with(context).load("https://media.example/images/" + series.poster_image).into(posterImage);

            heart_image.setOnClickListener(clickListener);
            // The heart icons carry the group position, while the row and play-now button carry
            // the ListItem. The shared listener tells them apart by view and tag.
            heart_image.setTag(groupPosition);

            heart_image_yes.setOnClickListener(clickListener);
            heart_image_yes.setTag(groupPosition);

            home_item.setOnClickListener(clickListener);
            home_item.setTag(series);

            playNowButton.setOnClickListener(clickListener);
            playNowButton.setTag(series);

            // The series tag carries no player container or cover, because only episode rows play
            // video.
            convertView.setTag(new TagModel(HomeExpandableListAdapter.SERIES, series, null, null, null));
        } else {
            item_series.setVisibility(View.GONE);
            item_season.setVisibility(View.VISIBLE);

            SeriesEpisode season = (SeriesEpisode) item.get(HomeExpandableListAdapter.SEASON);
            if(season == null)
                return convertView;

            TextView name = convertView.findViewById(R.id.season_text);
            ImageView expand = convertView.findViewById(R.id.expand_image_season);

            if(isExpanded) {
                // The arrow turns 180 degrees while the season is open and back to 0 when it is
                // closed.
                expand.setRotation(180);
            } else {
                expand.setRotation(0);
            }

            name.setText(season.name.toUpperCase());

            // The season tag keeps the arrow view, so code handling the tag can reach it.
            convertView.setTag(new TagModel(HomeExpandableListAdapter.SEASON, season, null, null, expand));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored. Each episode row
        // therefore has its own player container and cover, rather than a row reused for another
        // episode.
        View v = inflater.inflate(R.layout.home_episode_layout_row, null);
        Episode episode = getChild(groupPosition, childPosition);

        // Null only when the group has no season; getChildrenCount returns 0 for such groups, so
        // the list does not normally ask for their children.
        if(episode == null)
            return null;

        TextView episodeName = v.findViewById(R.id.data_text);
        TextView runTime = v.findViewById(R.id.data_time);
        LinearLayout dotIcon = v.findViewById(R.id.item_home_dot_icon);
        LinearLayout home_item = v.findViewById(R.id.item_home_episode);
        LinearLayout heart_image = v.findViewById(R.id.home_episode_heart_like);
        LinearLayout heart_image_yes = v.findViewById(R.id.home_episode_heart_liked);
        ImageView thumbnailImage = v.findViewById(R.id.detail_image);
        FrameLayout playerWrapper = v.findViewById(R.id.video_player_wrapper);
        RelativeLayout coverImage = v.findViewById(R.id.cover_image);

        episodeName.setText(episode.name);
        // For a run_time of 42 this reads "42 Minutes".
        runTime.setText(String.format("%s %s", episode.run_time, "Minutes"));

        if (episode.is_in_my_list) {
            heart_image_yes.setVisibility(View.VISIBLE);
            heart_image.setVisibility(View.GONE);
        } else {
            heart_image_yes.setVisibility(View.GONE);
            heart_image.setVisibility(View.VISIBLE);
        }

        Glide.with(context).load("https://media.example/images/" + episode.thumbnail_image).into(thumbnailImage);

        // Unboxing throws if the map has no SERIES_INDEX, so every season map must carry an
        // Integer under that key.
        int seriesIndex = (int) getGroup(groupPosition).get(HomeExpandableListAdapter.SERIES_INDEX);
        // Episode controls carry the group, child and series index rather than the Episode, so the
        // listener can locate the entry in the data.
        IndexPosition position = new IndexPosition(groupPosition, childPosition, seriesIndex);

        home_item.setOnClickListener(clickListener);
        home_item.setTag(position);

        heart_image.setOnClickListener(clickListener);
        heart_image.setTag(position);

        heart_image_yes.setOnClickListener(clickListener);
        heart_image_yes.setTag(position);

        dotIcon.setOnClickListener(clickListener);
        dotIcon.setTag(position);

        // The episode tag gives the video list the episode together with this row's player wrapper
        // and cover.
        v.setTag(new TagModel(HomeExpandableListAdapter.EPISODE, episode, playerWrapper, coverImage, null));

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps reach only the listeners set on views inside each
        // row.
        return false;
    }
}
