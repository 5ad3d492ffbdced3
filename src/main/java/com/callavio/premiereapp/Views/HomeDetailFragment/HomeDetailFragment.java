/*
 * Shows one series: its image, name, description, year, season count, a row of season tabs and the
 * episode list of the chosen season, with buttons to add the series or an episode to the user's
 * list, open cast or gallery pop-ups and play. On creation it reads the slug from the arguments,
 * then fetches the series detail and, only after that succeeds, its episodes. The episodes reply
 * builds the tabs through updateUI, fills the per-season data and opens any season named in the
 * arguments. Tabs, rows and buttons all report through SingleClickListener fields that switch on
 * the view id and read the model from the view's tag. Playing goes through a trial check that
 * either starts the video player with a PlayerData spanning every episode or opens the
 * subscription screen.
 */
package com.callavio.premiereapp.Views.HomeDetailFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callavio.premiereapp.Interfaces.IRemainMinutes;
import com.callavio.premiereapp.Interfaces.ITrial;
import com.callavio.premiereapp.Interfaces.ShowToolbarIcons;
import com.callavio.premiereapp.Models.Cast;
import com.callavio.premiereapp.Models.Creator;
import com.callavio.premiereapp.Models.Episode;
import com.callavio.premiereapp.Models.Gallery;
import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.Models.Response.APIResponse;
import com.callavio.premiereapp.Models.Response.ItemRemoveResponse;
import com.callavio.premiereapp.Models.Response.SeriesDetailResponse;
import com.callavio.premiereapp.Models.Response.SeriesEpisodeResponse;
import com.callavio.premiereapp.Models.SeasonModel;
import com.callavio.premiereapp.Models.Series;
import com.callavio.premiereapp.Models.SeriesEpisode;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Utils.TrialManager;
import com.callavio.premiereapp.Views.Dialog.DialogManager;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.SubscriptionActivity;
import com.callavio.premiereapp.Views.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeDetailFragment extends Fragment {
    /**
     * Attaches an empty argument bundle; getParams later reads the "slug" and "season" keys from
     * the fragment's arguments.
     */
    public static HomeDetailFragment newInstance() {
        HomeDetailFragment fragment = new HomeDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView horizontal_recycler;
    private RecyclerView season_recycler;
    private RecyclerView.LayoutManager hLayoutManager;
    private RecyclerView.LayoutManager vLayoutManager;
    private ImageView demo_image;
    private TextView slug_info;
    private TextView description_text;
    private TextView year;
    private TextView seasons;

    private RelativeLayout relative_signup;
    private TextView message;
    private TextView message_other;
    private RelativeLayout home_detail_wrapper;

    private LinearLayout heart_delete;
    private LinearLayout heart_add;

    private HomeActivity activityParent = null;
    private ShowToolbarIcons mListener;

    private SeasonTitleAdapter seasonTitleAdapter;
    private SeasonDataAdapter seasonDataAdapter;
    /**
     * Per-season episode groups from the episodes reply, in reply order; tab i was built for entry
     * i of this list.
     */
    private ArrayList<SeriesEpisode> dataList = new ArrayList<>();
    /**
     * Episodes of the season on screen. SeasonDataAdapter keeps this same list object, so it is
     * cleared and refilled in place and then notified rather than replaced.
     */
    private ArrayList<Episode> episodeList = new ArrayList<>();
    /**
     * Tab models built by updateUI: one named tab per season plus blank padding tabs.
     */
    private ArrayList<SeasonModel> seasonList = new ArrayList<>();
    private ArrayList<Cast> castList = new ArrayList<>();
    private ArrayList<Creator> creatorList = new ArrayList<>();
    private ArrayList<Gallery> galleryList = new ArrayList<>();
    /**
     * Season name asked for in the arguments; empty means none, and selectInitialSeasonTab empties
     * it once it has opened that tab.
     */
    private String selectedSeason = "";
    /**
     * Index of the season whose episodes are shown, used to look up the season name for the
     * episode pop-up.
     */
    private int selectedSeasonPos = 0;
    private String slug;

    public void setListener(ShowToolbarIcons listener) {
        this.mListener = listener;
    }
    /**
     * Every season's episodes joined in season order. PlayerData indexes into this list, so if
     * season one has 10 episodes, the first episode of season two is at index 10.
     */
    private List<Episode> allEpisodes = new ArrayList<>();
    /**
     * Set by the detail reply and read by updateUI, both play paths and the series heart buttons.
     */
    private Series series;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activityParent is already set here because onAttach runs before onCreate; the adapters
        // are built once and reused by every view this fragment inflates.
        dialogManager = new DialogManager(activityParent);
        seasonTitleAdapter = new SeasonTitleAdapter(activityParent, seasonList, seasonTabClickListener);
        seasonDataAdapter = new SeasonDataAdapter(activityParent, episodeList, itemClickListener);
    }
    private DialogManager dialogManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_detail, container, false);
        home_detail_wrapper = view.findViewById(R.id.home_detail_wrapper);
        // Kept invisible until updateUI fills it, so empty fields are not shown while the requests
        // run.
        home_detail_wrapper.setVisibility(View.INVISIBLE);

        relative_signup = view.findViewById(R.id.relative_signup);
        message_other = view.findViewById(R.id.message_other);

        RelativeLayout cross_back_signup_error_icon = view.findViewById(R.id.cross_back_signup_error_icon);
        cross_back_signup_error_icon.setOnClickListener(clickListener);

        horizontal_recycler = view.findViewById(R.id.horizontal_recycler);
        hLayoutManager = new LinearLayoutManager(activityParent, LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler.setLayoutManager(hLayoutManager);
        horizontal_recycler.setAdapter(seasonTitleAdapter);
        seasonTitleAdapter.notifyDataSetChanged();

        season_recycler = view.findViewById(R.id.season_recycler);
        vLayoutManager = new LinearLayoutManager(activityParent, LinearLayoutManager.VERTICAL, false);
        season_recycler.setLayoutManager(vLayoutManager);
        season_recycler.setAdapter(seasonDataAdapter);
        seasonDataAdapter.notifyDataSetChanged();

        // Turns off the episode list's own nested scrolling so it scrolls together with the
        // enclosing layout.
        ViewCompat.setNestedScrollingEnabled(season_recycler, false);

        demo_image = view.findViewById(R.id.demo_image);
        slug_info = view.findViewById(R.id.slug_info);
        description_text = view.findViewById(R.id.description_text);
        year = view.findViewById(R.id.year);
        seasons = view.findViewById(R.id.seasons);

        heart_delete = view.findViewById(R.id.heart_delete);
        heart_add = view.findViewById(R.id.heart_add);

        TextView btn_premiere_show_details = view.findViewById(R.id.btn_premiere_show_details);
        TextView btn_premiere_image_gallery = view.findViewById(R.id.btn_premiere_image_gallery);
        Button watch_now = view.findViewById(R.id.watch_now);

        btn_premiere_show_details.setOnClickListener(clickListener);
        btn_premiere_image_gallery.setOnClickListener(clickListener);

        heart_add.setOnClickListener(clickListener);
        heart_delete.setOnClickListener(clickListener);
        watch_now.setOnClickListener(clickListener);

        // get params
        getParams();
        // getParams must run first because both requests send the slug it sets.
        getSeriesDetail();

        return view;
    }

    /**
     * With arguments, takes the slug and optional season name and asks the host toolbar for a back
     * icon; without them, falls back to the fixed "premiere-live" slug and asks for the settings
     * icon. mListener is the HomeActivity set in onAttach.
     */
    private void getParams() {
        Bundle args = getArguments();
        if( args != null ) {
            slug = args.getString("slug");
            selectedSeason = args.getString("season", "");
            mListener.showBack();
        }
        else {
            slug = "premiere-live";
            mListener.showSetting();
        }
    }

    /**
     * Needs series from the detail reply. Builds one tab per season, the first selected, and pads
     * with blank tabs up to three: one season gives "SEASON 1", "", "" at positions 0, 1, 2; two
     * seasons give "SEASON 1", "SEASON 2", "" at 0, 1, 2; three or more get no padding.
     */
    private void updateUI() {
        home_detail_wrapper.setVisibility(View.VISIBLE);
        Glide.with(activityParent)
                .load("https://media.example/assets/" + series.feaured_image)
                .into(demo_image);
        slug_info.setText(series.name);
        description_text.setText(series.description);
        year.setText(series.year);
        seasons.setText(series.season + " SEASONS");

        // Exactly one of the two heart buttons is visible: the remove button when the series is
        // already in the list, the add button otherwise.
        if (series.is_in_my_list) {
            heart_delete.setVisibility(View.VISIBLE);
            heart_add.setVisibility(View.GONE);
        }
        else {
            heart_delete.setVisibility(View.GONE);
            heart_add.setVisibility(View.VISIBLE);
        }
        seasonList.clear();
        for (int i = 0; i < series.season; i++) {
            SeasonModel season = new SeasonModel();
            season.name = "SEASON " + (i + 1);
            season.position = i;
            if (i == 0) {
                season.selected = true;
            }
            seasonList.add(season);
        }
        if (series.season == 1) {
            SeasonModel season = new SeasonModel();
            season.name = "";
            season.position = 1;
            seasonList.add(season);

            season = new SeasonModel();
            season.name = "";
            season.position = 2;
            seasonList.add(season);
        }

        if (series.season == 2) {
            SeasonModel season = new SeasonModel();
            season.name = "";
            season.position = 2;
            seasonList.add(season);
        }

        seasonTitleAdapter.notifyDataSetChanged();
    }

    /**
     * Plays from the first episode of the whole series; does nothing until the episodes have
     * loaded.
     */
    private void watchNowClicked() {
        if (allEpisodes.size() == 0) {
            return;
        }
        PlayerData playerData = new PlayerData(0, allEpisodes.get(0), allEpisodes, series.slug);
        // When the check reports out of trial, the episode plays right away; otherwise trial time
        // is logged with zero minutes and the remaining minutes decide: under one opens the
        // subscription screen, one or more plays.
        TrialManager.checkIfUserIsOutTrial(activityParent, new ITrial() {
            @Override
            public void isOutOfTrial(boolean isOutOfTrial) {
                if (isOutOfTrial) {
                    playEpisode(playerData);
                }
                else {
                    TrialManager.logTrialTime(activityParent, 0, new IRemainMinutes() {
                        @Override
                        public void remainMinutes(int minutes) {
                            if (minutes < 1) {
                                Intent intent = new Intent(activityParent, SubscriptionActivity.class);
                                startActivity(intent);
                            }
                            else {
                                playEpisode(playerData);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the season named in the arguments after the episodes have loaded, matching the name
     * against dataList and using the same index for the tab: a name matching dataList entry 1
     * opens seasonList entry 1.
     */
    private void selectInitialSeasonTab() {
        if (selectedSeason.isEmpty()) {
            return;
        }
        for (int i=0; i<dataList.size(); i++) {
            SeriesEpisode season = dataList.get(i);
            if (selectedSeason.equals(season.name)) {
                selectedSeasonPos = i;
                // The tab is opened and the request cleared only when a tab exists at that index;
                // the position is recorded either way.
                if (seasonList.size() > i) {
                    seasonTabClicked(seasonList.get(i));
                    // Clearing the request makes any later call return at the empty check.
                    selectedSeason = "";
                }
            }
        }
    }

    /**
     * Looks up the tapped episode in allEpisodes by id so the player starts at its index across
     * all seasons; if no id matches, it starts at the first episode. The trial check below works
     * as in watchNowClicked.
     */
    private void itemClicked(Episode episode) {
        if (allEpisodes.size() == 0) {
            return;
        }
        PlayerData playerData = new PlayerData(0, allEpisodes.get(0), allEpisodes, series.slug);
        for(int i = 0; i < allEpisodes.size(); i++){
            Episode epi = allEpisodes.get(i);
            if(epi.id == episode.id){
                playerData = new PlayerData(i, epi, allEpisodes, series.slug);
                break;
            }
        }
        // Copied to an effectively final local so the anonymous callbacks can capture it.
        PlayerData finalPlayerData = playerData;
        TrialManager.checkIfUserIsOutTrial(activityParent, new ITrial() {
            @Override
            public void isOutOfTrial(boolean isOutOfTrial) {
                if (isOutOfTrial) {
                    playEpisode(finalPlayerData);
                }
                else {
                    TrialManager.logTrialTime(activityParent, 0, new IRemainMinutes() {
                        @Override
                        public void remainMinutes(int minutes) {
                            if (minutes < 1) {
                                Intent intent = new Intent(activityParent, SubscriptionActivity.class);
                                startActivity(intent);
                            }
                            else {
                                playEpisode(finalPlayerData);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Hands the PlayerData to the video player as the "playerData" intent extra.
     */
    private void playEpisode(PlayerData playerData) {
        Intent intent = new Intent(activityParent, VideoPlayerActivity.class);
        intent.putExtra("playerData", playerData);
        startActivity(intent);
    }

    /**
     * Handles the series-level buttons, chosen by view id.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void performClick(View v) {
            switch (v.getId()) {
                case R.id.heart_add:
                    // The hearts are switched before the request runs and are not switched back if
                    // it reports an error; a series entry is sent with episode id 0.
                    heart_delete.setVisibility(View.VISIBLE);
                    heart_add.setVisibility(View.GONE);
                    addToMyList(series.id, 0);
                    break;
                case R.id.heart_delete:
                    heart_delete.setVisibility(View.GONE);
                    heart_add.setVisibility(View.VISIBLE);
                    removeFromMyList(series.id, 0);
                    break;
                case R.id.btn_premiere_show_details:
                    dialogManager.showCastPop(castList, creatorList);
                    break;
                case R.id.btn_premiere_image_gallery:
                    dialogManager.showGalleryPop(galleryList);
                    break;
                case R.id.cross_back_signup_error_icon:
                    // Slides the sign-up message panel away.
                    GlobalFunctions.slideToTop(relative_signup);
                    break;
                case R.id.watch_now:
                    watchNowClicked();
                    break;
            }
        }
    };

    /**
     * Handles taps inside episode rows; SeasonDataAdapter sets the row's Episode as the tag of
     * each clickable view.
     */
    private SingleClickListener itemClickListener = new SingleClickListener() {
        @Override
        public void performClick(View v) {
            switch (v.getId()) {
                case R.id.click_layout:
                    Episode episode = (Episode) v.getTag();
                    itemClicked(episode);
                    break;
                case R.id.heart_lay:
                    Episode epi = (Episode) v.getTag();
                    // Marks the episode in place and redraws before the request, which sends
                    // series id 0 with the episode id.
                    epi.is_in_my_list = true;
                    seasonDataAdapter.updateItem(epi);
                    addToMyList(0, epi.id);
                    break;
                case R.id.heart_like_lay:
                    Episode epi1 = (Episode) v.getTag();
                    epi1.is_in_my_list = false;
                    seasonDataAdapter.updateItem(epi1);
                    removeFromMyList(0, epi1.id);
                    break;
                case R.id.dot_icon:
                    Episode episode1 = (Episode) v.getTag();
                    // The pop-up gets a 1-based number within the shown season: the third row
                    // gives num 2 and shows 3.
                    int num = seasonDataAdapter.getItemPosition(episode1);
                    dialogManager.showPopup(episode1, num + 1, seasonList.get(selectedSeasonPos).name);
                    break;
            }
        }
    };

    /**
     * Only taps on a tab's main_layout switch seasons; the tag is that tab's SeasonModel.
     */
    private SingleClickListener seasonTabClickListener = new SingleClickListener() {
        @Override
        public void performClick(View v) {
            SeasonModel season = (SeasonModel) v.getTag();
            switch (v.getId()) {
                case R.id.main_layout:
                    seasonTabClicked(season);
                    break;
            }
        }
    };

    /**
     * A blank tab is neither highlighted nor shown. Only a named tab, whose position indexes
     * dataList, is highlighted and has its episodes shown.
     */
    private void seasonTabClicked(SeasonModel model) {
        seasonTitleAdapter.selectItem(model);
        if (dataList != null && !model.name.equals("")) {
            selectedSeasonPos = model.position;
            episodeList.clear();
            episodeList.addAll(dataList.get(model.position).data);
            seasonDataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeActivity) {
            activityParent = (HomeActivity) context;
            setListener(activityParent);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // getParams calls this listener, so it is only usable while attached.
        mListener = null;
    }

    /**
     * First of two chained requests. It shows the progress dialog, which stays open on success
     * because getSeriesEpisodes hides it; each error path here hides it and shows a toast. The
     * cast, creator and gallery lists are refilled in place for the pop-ups.
     */
    private void getSeriesDetail() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("slug", slug);

        activityParent.showProgressDialog();
        ApiUtils.getSeriesDetail(activityParent, params, new Notify() {

            @Override
            public void onSuccess(boolean isSuccess, Object object) {
                if (isSuccess) {
                    SeriesDetailResponse responseData = (SeriesDetailResponse) object;
                    if (!responseData.error) {
                        castList.clear();
                        creatorList.clear();
                        galleryList.clear();
                        series = responseData.data;
                        castList.addAll(series.casts);
                        creatorList.addAll(series.creators);
                        galleryList.addAll(series.gallery_images);
                        // Episodes are fetched only after series is set, since the episodes reply
                        // calls updateUI, which reads it.
                        getSeriesEpisodes();
                    } else {
                        activityParent.hideProgressDialog();
                        Toast.makeText(activityParent, responseData.message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    activityParent.hideProgressDialog();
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
     * Second request of the chain; it hides the progress dialog on every outcome.
     */
    private void getSeriesEpisodes() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("slug", slug);
        ApiUtils.getSeriesEpisodes(activityParent, params, new Notify() {

            @Override
            public void onSuccess(boolean isSuccess, Object object) {
                activityParent.hideProgressDialog();
                if (isSuccess) {
                    SeriesEpisodeResponse responseData = (SeriesEpisodeResponse) object;
                    if (!responseData.error) {
                        // updateUI comes first because selectInitialSeasonTab below needs both the
                        // tabs it builds and the refilled dataList.
                        updateUI();
                        dataList.clear();
                        dataList.addAll(responseData.data);
                        allEpisodes.clear();
                        if (responseData.data.size() > 0) {
                            // The first season's episodes are shown only when it has at least
                            // one; allEpisodes joins every season's.
                            if (responseData.data.get(0).data.size() > 0) {
                                episodeList.clear();
                                episodeList.addAll(responseData.data.get(0).data);
                                seasonDataAdapter.notifyDataSetChanged();
                            }
                            for (SeriesEpisode seasonEpisode : responseData.data) {
                                allEpisodes.addAll(seasonEpisode.data);
                            }
                        }
                        selectInitialSeasonTab();
                    } else {
                        Toast.makeText(activityParent, responseData.message, Toast.LENGTH_SHORT).show();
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
     * Sends either a series id or an episode id, with 0 in the other field. Only errors are
     * reported, as toasts; on success nothing changes, since the hearts were already switched.
     */
    private void addToMyList(int seriesId, int episodeId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("series_id", seriesId);
        params.put("episode_id", episodeId);

        ApiUtils.addToMyList(activityParent, params, new Notify() {

            @Override
            public void onSuccess(boolean isSuccess, Object object) {
                if (isSuccess) {
                    APIResponse responseData = (APIResponse) object;
                    if (responseData.error) {
                        Toast.makeText(activityParent, responseData.message, Toast.LENGTH_SHORT).show();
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
     * Mirrors addToMyList with the remove call, and also hides the progress dialog on success.
     */
    private void removeFromMyList(int seriesId, int episodeId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("series_id", seriesId);
        params.put("episode_id", episodeId);

        ApiUtils.removeFromMyList(activityParent, params, new Notify() {

            @Override
            public void onSuccess(boolean isSuccess, Object object) {
                activityParent.hideProgressDialog();
                if (isSuccess) {
                    ItemRemoveResponse responseData = (ItemRemoveResponse) object;
                    if (responseData.error) {
                        Toast.makeText(activityParent, responseData.message, Toast.LENGTH_SHORT).show();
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
}
