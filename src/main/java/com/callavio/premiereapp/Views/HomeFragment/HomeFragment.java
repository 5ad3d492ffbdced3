/*
 * Shows a home list of series, each followed by its seasons, as rows of an expandable list,
 * fetched from the API ten series per page. A cached first page is shown before the network
 * replies. onAttach stores the host activity, which onCreate needs to build the adapter and start
 * the first load; onCreateView then wires the list, scroll, refresh and click listeners. parseData
 * flattens each response into listData, the adapter's group rows, and appends the series to data,
 * which SERIES_INDEX values point into. Every click goes through one SingleClickListener, which
 * plays, opens details, changes the user's list or shows an episode popup, and sends signed-out
 * users to signup. Video playback starts after a delay and on each scroll stop, pauses in onPause
 * and is released when the view is destroyed.
 */
package com.callavio.premiereapp.Views.HomeFragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.callavio.premiereapp.Interfaces.ShowToolbarIcons;
import com.callavio.premiereapp.Models.Episode;
import com.callavio.premiereapp.Models.IndexPosition;
import com.callavio.premiereapp.Models.ListItem;
import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.Models.Response.APIResponse;
import com.callavio.premiereapp.Models.Response.HomeDataResponse;
import com.callavio.premiereapp.Models.Response.ItemRemoveResponse;
import com.callavio.premiereapp.Models.ResumeDetail;
import com.callavio.premiereapp.Models.SeriesEpisode;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.SerializableManager;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.Dialog.DialogManager;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragment;
import com.callavio.premiereapp.Views.SignupActivity;
import com.callavio.premiereapp.Views.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment {

    /**
     * Key under which the first page of home data is saved with SerializableManager, and read back
     * in onCreate.
     */
    private static String INITIAL_DATA = "INITIAL_DATA";

    private ShowToolbarIcons mListener;
    private ExoPlayerExpandableListView home_list;
    private HomeExpandableListAdapter homeAdapter;
    /**
     * Cached first page, or null if none was saved. When present, the first load shows no progress
     * dialog and onCreateView fills an empty list from it.
     */
    private HomeDataResponse savedData;
    private DialogManager dialogManager;

    private RelativeLayout relative_signup;
    private SwipeRefreshLayout swipeRefreshLayout;

    private HomeActivity activityParent = null;

    /**
     * Series in load order across all pages. SERIES_INDEX values in listData are positions in this
     * list, and its size compared with totalCount decides whether another page is fetched.
     */
    private ArrayList<ListItem> data = new ArrayList<>();
    /**
     * Flat group rows for the adapter: for each series, one map holding SERIES, then one map per
     * season holding SEASON. The adapter is built over this list, so changes here show after
     * notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<>();

    /**
     * Total series count reported by the last successful response.
     */
    private int totalCount = 0;
    /**
     * Last page requested; restored to its earlier value when a request fails.
     */
    private int currentPage = 1;
    /**
     * True while a page request is outstanding; it blocks loads from both scrolling and
     * swipe-refresh.
     */
    private Boolean isLoading = false;
    private boolean isLogin = false;

    /**
     * Counts scroll stops for signed-out users. The third stop opens signup, and so does every
     * later one, since the count only grows.
     */
    private int scrollCount = 0;

    public HomeFragment() {}

    /**
     * Arguments bundle is set but left empty.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(ShowToolbarIcons listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Signed in means a non-empty stored token. The value is read only here, so it stays fixed
        // for this fragment's life.
        isLogin = !AppPreferenceManager.getToken().isEmpty();
        // activityParent is set by onAttach, which runs before onCreate.
        dialogManager = new DialogManager(activityParent);
        homeAdapter = new HomeExpandableListAdapter(activityParent, listData, clickListener);

        savedData = (HomeDataResponse)SerializableManager.readSerializable(activityParent, INITIAL_DATA);

        // First load starts before any view exists.
        loadData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // mListener was set in onAttach.
        mListener.showSetting();

        relative_signup = view.findViewById(R.id.relative_signup);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        home_list = view.findViewById(R.id.home_list);
        home_list.setAdapter(homeAdapter);
        home_list.setOnScrollListener(scrollListener);
        // Expands the group, and for signed-out users also opens signup. Returning false lets the
        // list do its own expand or collapse after this handler.
        home_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Every group view must carry a TagModel tag.
                TagModel tag = (TagModel) v.getTag();
                if (tag.arrow != null) {

                    // State is read before the list toggles, so "not expanded" means the group is
                    // about to open. The arrow turns 0 to 180 on opening and 180 to 360 on
                    // closing, which ends at the start position.
                    if (!parent.isGroupExpanded(groupPosition)) {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(tag.arrow, "rotation", 0, 180);
                        anim.setDuration(500);
                        anim.start();
                    } else {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(tag.arrow, "rotation", 180, 360);
                        anim.setDuration(500);
                        anim.start();
                    }
                }

                if (!isLogin)
                    goToSignup();

                return false;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        // The cache fills only an empty list: a view made again keeps what is already loaded.
        if (savedData != null && data.isEmpty()) {
            parseData(savedData);
        }

        homeAdapter.notifyDataSetChanged();

        RelativeLayout cross_back_signup_error_icon = view.findViewById(R.id.cross_back_signup_error_icon);
        cross_back_signup_error_icon.setOnClickListener(clickListener);

        // Playback starts two seconds after the view is built, posted to the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                home_list.playVideo();
            }
        }, 2000);


        return view;
    }

    private void goToSignup() {
        Intent intent = new Intent(activityParent, SignupActivity.class);
        intent.putExtra("key", "prelogin");
        startActivity(intent);
    }

    /**
     * With isFirst true, reloads from page 1 and on success replaces all rows. With false, it
     * fetches the next page and appends it.
     */
    private void loadData(Boolean isFirst) {

        // Progress dialog only for a first load with nothing cached to show.
        if (isFirst && savedData == null) {
            activityParent.showProgressDialog();
        }

        HashMap params = new HashMap<>();

        // The page number changes before the request, and goes back if the request fails. For
        // example, with a count of 25 and page_size 10, pages 1, 2 and 3 are fetched.
        final int previousPage = currentPage;
        if (isFirst) {
            currentPage = 1;
        } else {
            currentPage++;
        }

        params.put("page", "" + currentPage);
        // Page size is fixed at 10. The scroll listener keeps asking until data holds totalCount
        // series.
        params.put("page_size", "10");

        isLoading = true;
        ApiUtils.getHomeData(activityParent, params, new Notify() {
            @Override
            public void onSuccess(boolean success, Object result) {

                // Hidden on every reply, whether or not it was shown.
                activityParent.hideProgressDialog();

                if (success) {
                    HomeDataResponse response = (HomeDataResponse) result;
                    totalCount = response.count;

                    // A page-1 reply overwrites the cache and clears both lists before parsing, so
                    // a refresh replaces rows instead of adding to them.
                    if (currentPage == 1) {
                        SerializableManager.saveSerializable(activityParent, response, INITIAL_DATA);
                        data.clear();
                        listData.clear();
                    }

                    parseData(response);
                    homeAdapter.notifyDataSetChanged();
                    isLoading = false;

                } else {
                    // Restoring the page means the next scroll retries it. For example, if page 3
                    // fails, currentPage returns to 2, and the next bottom-of-list scroll asks for
                    // page 3 again.
                    isLoading = false;
                    currentPage = previousPage;
                    Toast.makeText(activityParent, "Api request Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                isLoading = false;
                currentPage = previousPage;
                activityParent.hideProgressDialog();

                Toast.makeText(activityParent, "Server Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends one response to listData and data, then expands the rows marked for expansion.
     */
    private void parseData(HomeDataResponse response) {

        // Numbering starts at the current series count, so indices continue across pages. For
        // example, page 1 gets 0 to 9 and page 2 gets 10 to 19, matching positions in data after
        // the addAll below.
        int index = data.size();
        // Never changes in this method. Series groups start collapsed, and only the first season
        // of each series starts expanded.
        Boolean isExpand = false;

        int i = 0;
        for (ListItem series : response.results) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(HomeExpandableListAdapter.SERIES, series);
            map.put(HomeExpandableListAdapter.IS_EXPAND, isExpand);
            map.put(HomeExpandableListAdapter.SERIES_INDEX, index + i);
            listData.add(map);

            for (SeriesEpisode season : series.seasons) {

                HashMap<String, Object> seasonMap = new HashMap<>();
                seasonMap.put(HomeExpandableListAdapter.SEASON, season);
                seasonMap.put(HomeExpandableListAdapter.SERIES_INDEX, index + i);
                // The season found at position 0 of the series' list is marked to expand.
                if (series.seasons.indexOf(season) == 0)
                    seasonMap.put(HomeExpandableListAdapter.IS_EXPAND, true);
                else
                    seasonMap.put(HomeExpandableListAdapter.IS_EXPAND, isExpand);
                listData.add(seasonMap);
            }
            i++;
        }

        data.addAll(response.results);

        // Walks all of listData, not only the new rows, so earlier pages' marked groups are
        // expanded again. The listData index is used as the group position, which needs the
        // adapter's groups in listData order; every map holds IS_EXPAND, so the cast finds a
        // value.
        for (int i1 = 0 ; i1 < listData.size(); i1 ++) {
            if ((boolean)listData.get(i1).get(HomeExpandableListAdapter.IS_EXPAND)) {
                home_list.expandGroup(i1);
            }
        }
    }

    /**
     * Opens the detail fragment for the series' slug in R.id.container, then switches the toolbar
     * to a back button.
     */
    private void itemClicked(ListItem item) {
        HomeDetailFragment fragment = new HomeDetailFragment();
        Bundle args = new Bundle();
        args.putString("slug", item.slug);
        fragment.setArguments(args);
        GlobalFunctions.replaceaddFragment(activityParent, R.id.container, fragment, "HomeDetailFragment");

        mListener.showBack();
    }

    /**
     * Builds one playlist of every episode, season by season, and starts at the first episode
     * unless a resume point matches.
     */
    private void playNow(ListItem series) {

        List<Episode> playList = new ArrayList<>();

        // For example, seasons of 3 and 4 episodes give a 7-episode playlist, indices 0 to 6.
        for (SeriesEpisode season : series.seasons) {
            playList.addAll(season.data);
        }

        Episode selectedEpisode = playList.get(0);
        int selectedIndex = 0;

        PlayerData playerData = new PlayerData(selectedIndex, selectedEpisode, playList, series.slug);

        ResumeDetail resumeDetail = series.resume_details;
        if (resumeDetail != null) {
            // An episode_id of 0 or less means no resume point. An id not found in the playlist
            // leaves playback at index 0.
            if (resumeDetail.episode_id > 0) {

                for (Episode episode : playList) {
                    if (episode.id == resumeDetail.episode_id) {
                        selectedEpisode = episode;
                        selectedIndex = playList.indexOf(episode);

                        playerData = new PlayerData(selectedIndex, selectedEpisode, playList, series.slug);
                        break;
                    }
                }
            }
        }

        Intent intent = new Intent(activityParent, VideoPlayerActivity.class);
        intent.putExtra("playerData", playerData);
        activityParent.startActivity(intent);
    }

    /**
     * Sets the series' flag locally first. The adapter redraws only after a successful reply.
     */
    private void seriesHeartClicked(boolean value, int groupPosition) {

        Map<String, Object> map = homeAdapter.getGroup(groupPosition);
        ListItem series = (ListItem)map.get(HomeExpandableListAdapter.SERIES);

        // A season row holds no SERIES, so nothing happens there.
        if (series == null)
            return;

        series.is_in_my_list = value;

        if (value)
            addToMyList(false, series.id);
        else
            removeFromMyList(false, series.id);
    }

    /**
     * Exactly one of series_id and episode_id carries the id; the other is sent as 0.
     */
    private void addToMyList(boolean isEpisode, int id) {

        HashMap<String, Object> params = new HashMap<>();

        if (isEpisode) {
            params.put("series_id", 0);
            params.put("episode_id", id);
        } else {
            params.put("series_id", id);
            params.put("episode_id", 0);
        }

        ApiUtils.addToMyList(activityParent, params, new Notify() {
            @Override
            public void onSuccess(boolean success, Object data) {
                if (success) {
                    APIResponse response = (APIResponse) data;
                    if (!response.error) {
                        // Redraw picks up the flag set before the request.
                        homeAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(activityParent, response.message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activityParent, "Api request Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                activityParent.hideProgressDialog();
                Toast.makeText(activityParent, "Server Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same parameters as addToMyList. The reply is read as ItemRemoveResponse.
     */
    private void removeFromMyList(boolean isEpisode, int id) {

        HashMap<String, Object> params = new HashMap<>();

        if (isEpisode) {
            params.put("series_id", 0);
            params.put("episode_id", id);
        } else {
            params.put("series_id", id);
            params.put("episode_id", 0);
        }

        ApiUtils.removeFromMyList(activityParent, params, new Notify() {
            @Override
            public void onSuccess(boolean success, Object data) {

                activityParent.hideProgressDialog();

                if (success) {
                    ItemRemoveResponse response = (ItemRemoveResponse) data;
                    if (!response.error) {
                        homeAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(activityParent, response.message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activityParent, "Api request Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                activityParent.hideProgressDialog();
                Toast.makeText(activityParent, "Server Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the group row for the season, the child position for the episode, and seriesIndex for
     * the series in data. It rebuilds the series' full playlist and starts at the episode with the
     * same id. For example, the 2nd episode of season 2, after a 5-episode season 1, starts at
     * index 6. If no id matches, nothing plays.
     */
    private void playEpisode(IndexPosition indexPosition) {

        Map<String, Object> season_map = homeAdapter.getGroup(indexPosition.groupPosition);
        SeriesEpisode season = (SeriesEpisode)season_map.get(HomeExpandableListAdapter.SEASON);

        // Series rows hold no SEASON; clicks resolved to them stop here.
        if (season == null)
            return;

        Episode episode = season.data.get(indexPosition.childPosition);

        ListItem series = this.data.get(indexPosition.seriesIndex);

        List<Episode> playList = new ArrayList<>();

        for (SeriesEpisode season1 : series.seasons) {
            playList.addAll(season1.data);
        }

        for (int i = 0; i < playList.size(); i ++) {

            Episode episode1 = playList.get(i);

            if (episode1.id == episode.id) {

                PlayerData playerData = new PlayerData(i, episode1, playList, series.slug);

                Intent intent = new Intent(activityParent, VideoPlayerActivity.class);
                intent.putExtra("playerData", playerData);
                activityParent.startActivity(intent);

                break;
            }
        }
    }


    private void dotsClicked(IndexPosition indexPosition) {

        Map<String, Object> season_map = homeAdapter.getGroup(indexPosition.groupPosition);
        SeriesEpisode season = (SeriesEpisode)season_map.get(HomeExpandableListAdapter.SEASON);

        if (season == null)
            return;

        Episode episode = season.data.get(indexPosition.childPosition);

        // The episode number shown is the 1-based child position. For example, child 0 is shown as
        // 1.
        dialogManager.showPopup(episode, indexPosition.childPosition + 1, season.name);
    }

    /**
     * Sets the episode's flag locally, then sends the add or remove request by episode id.
     */
    private void episodeHeartClicked(boolean value, IndexPosition indexPosition) {
        Map<String, Object> season_map = homeAdapter.getGroup(indexPosition.groupPosition);
        SeriesEpisode season = (SeriesEpisode)season_map.get(HomeExpandableListAdapter.SEASON);

        if (season == null)
            return;

        Episode episode = season.data.get(indexPosition.childPosition);
        episode.is_in_my_list = value;

        if (value)
            addToMyList(true, episode.id);
        else
            removeFromMyList(true, episode.id);
    }

    private AbsListView.OnScrollListener scrollListener = new  AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Each time scrolling stops, playback is started again for the rows now visible.
            if(scrollState == SCROLL_STATE_IDLE) {
                home_list.playVideo();

                if (!isLogin) {
                    scrollCount ++;
                }

                if (scrollCount > 2 && !isLogin) {
                    goToSignup();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last row is visible in a non-empty list. For example, with totalCount
            // 25, pages 1 to 3 bring data to 25 and loading stops.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                if (!isLoading && data.size() < totalCount)
                    loadData(false);
            }
        }
    };

    /**
     * For signed-out users, every click, including the close icon, opens signup instead. The view
     * id decides what its tag holds: a ListItem, a group position, or an IndexPosition.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void performClick(View v) {

            if (!isLogin) {
                goToSignup();
                return;
            }

            switch (v.getId()) {

                case R.id.btn_server_login_item: {
                    ListItem item = (ListItem)v.getTag();
                    playNow(item);
                    break;
                }

                case R.id.home_item: {
                    ListItem item = (ListItem)v.getTag();
                    itemClicked(item);
                    break;
                }
                // The heart_like view passes false (remove), and heart_image passes true (add).
                case R.id.heart_like: {
                    int groupPosition = (int)v.getTag();
                    seriesHeartClicked(false, groupPosition);
                    break;
                }
                case R.id.heart_image: {
                    int groupPosition = (int)v.getTag();
                    seriesHeartClicked(true, groupPosition);
                    break;
                }
                // The home_episode_heart_liked view passes false, and home_episode_heart_like
                // passes true.
                case R.id.home_episode_heart_liked: {
                    IndexPosition indexPosition = (IndexPosition)v.getTag();
                    episodeHeartClicked(false, indexPosition);
                    break;
                }
                case R.id.home_episode_heart_like: {
                    IndexPosition indexPosition = (IndexPosition)v.getTag();
                    episodeHeartClicked(true, indexPosition);
                    break;
                }
                case R.id.item_home_dot_icon: {
                    IndexPosition indexPosition = (IndexPosition)v.getTag();
                    dotsClicked(indexPosition);
                    break;
                }
                case R.id.item_home_episode: {
                    IndexPosition indexPosition = (IndexPosition)v.getTag();
                    playEpisode(indexPosition);
                    break;
                }
                case R.id.cross_back_signup_error_icon: {
                    GlobalFunctions.slideToTop(relative_signup);
                    break;
                }
            }
        }
    };

    /**
     * A refresh during a load is ignored. The spinner is cleared at once rather than when the load
     * ends.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    loadData(true);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity, which also serves as the toolbar listener; any other
        // host throws.
        if (context instanceof HomeActivity) {
            activityParent = (HomeActivity) context;
            setListener(activityParent);
        }
        else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses video when the fragment leaves the foreground.
        home_list.onPausePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player together with the list view that owns it.
        home_list.releasePlayer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared because the listener is the host activity being left.
        mListener = null;
    }
}
