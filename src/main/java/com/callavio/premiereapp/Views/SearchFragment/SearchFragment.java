/*
 * Lets the user search by typing: each non-empty edit schedules a server search 1200 ms later
 * through a shared Handler, and the results fill the list that the adapter shares with this
 * fragment. isLoading blocks new scheduling while a request runs, and the response handler
 * searches again if the field changed in the meantime. Tapping a result either opens its detail
 * fragment by slug or, for an episode, fetches the series' episodes and starts the player at that
 * episode. The host must be a HomeActivity, which onAttach stores before onCreate and onCreateView
 * use it.
 */
package com.callavio.premiereapp.Views.SearchFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.callavio.premiereapp.Interfaces.ShowToolbarIcons;
import com.callavio.premiereapp.Models.Episode;
import com.callavio.premiereapp.Models.ListItem;
import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.Models.Response.ListDataResponse;
import com.callavio.premiereapp.Models.Response.SeriesEpisodeResponse;
import com.callavio.premiereapp.Models.SeriesEpisode;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragment;
import com.callavio.premiereapp.Views.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends Fragment {
    private ShowToolbarIcons mListener;
    private RelativeLayout searc_cross;
    private TextInputEditText et_search;
    private RecyclerView search_recycler;
    private SearchDataAdapter searchDataAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private HomeActivity activityParent = null;
    /**
     * This is the same list handed to the adapter, and every change to it here is followed by a
     * notify call so the RecyclerView matches.
     */
    private ArrayList<ListItem> data = new ArrayList<>();
    /**
     * Holds the pending delayed searches; removing callbacks with a null token drops all of them
     * at once.
     */
    private Handler handler = new Handler();
    /**
     * Set true only in search and cleared in both of its callbacks. While it is true, the text
     * watcher schedules nothing.
     */
    private boolean isLoading = false;
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ShowToolbarIcons listner) {
        this.mListener = listner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run, so activityParent is set. Because the adapter is made here
        // rather than in onCreateView, it outlives the views.
        searchDataAdapter = new SearchDataAdapter(activityParent,data,clickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // mListener was set in onAttach, which runs before this.
        mListener.showBack();
        search_recycler = view.findViewById(R.id.search_recycler);
        search_recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activityParent);
        search_recycler.setLayoutManager(layoutManager);
        search_recycler.setAdapter(searchDataAdapter);
        // Attaching a fresh view to the same adapter shows the results already kept in data.
        searchDataAdapter.notifyDataSetChanged();
        searc_cross = view.findViewById(R.id.searc_cross);
        searc_cross.setOnClickListener(clickListener);
        et_search = view.findViewById(R.id.et_search);
        et_search.setCursorVisible(true);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                String searchText = s.toString();
                // Edits made while a request is running start no new search: its answer sends the
                // text as it then stands.
                if(isLoading){
                    return;
                }
                // An empty field clears the results at once without sending a request, and drops
                // searches still queued.
                if(TextUtils.isEmpty(searchText)){
                    handler.removeCallbacksAndMessages(null);
                    data.clear();
                    searchDataAdapter.notifyDataSetChanged();
                    return;
                }
                // Earlier runnables stay queued; only the empty-text branch or the clear icon
                // removes them.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // s is read when the delay ends, so the search uses the text as it stands
                        // at that moment, not at the time of the edit.
                        search(s.toString());
                    }
                },1200);

            }
        });
        return view;
    }

    /**
     * Also called from its own response handler with the newer text, so a chain of requests
     * follows the field until it settles.
     */
    private void search(String s) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("search_text",s);
        activityParent.showProgressDialog();
        isLoading = true;
        // Results replace the list only when success is true and error is false. An error response
        // keeps the old results. Results for a text that has changed since are dropped, and the
        // new text is searched unless the field is empty.
        ApiUtils.search(activityParent, params, new Notify() {
            @Override
            public void onSuccess(boolean success, Object response) {
                activityParent.hideProgressDialog();
                isLoading = false;
                String text = et_search.getText().toString();
                // Example: "ca" was sent but the field now reads "cat", so these results are
                // discarded and "cat" is searched. If the field was emptied instead, nothing is
                // sent and the list is left as it was.
                if (!text.equals(s)) {
                    if (!text.isEmpty())
                        search(text);
                    return;
                }
                if (success) {
                    ListDataResponse listDataResponse = (ListDataResponse) response;
                    if (!listDataResponse.error){
                        data.clear();
                        data.addAll(listDataResponse.data);
                        searchDataAdapter.notifyDataSetChanged();
                    }
                }else {
                    Toast.makeText(activityParent,"Api request Error",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                // Both callbacks clear isLoading and the progress dialog. Without this reset, the
                // watcher would never schedule another search.
                activityParent.hideProgressDialog();
                isLoading = false;
                Toast.makeText(activityParent,"Server Error",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void performClick(View mainView) {
            // One listener serves both the clear icon and every result row, told apart by view id;
            // result rows receive it through the adapter.
            switch (mainView.getId()){
                case R.id.searc_cross:
                    // Emptying the text also fires afterTextChanged. The explicit clear below
                    // still empties the list while isLoading makes the watcher return early, and
                    // searches still queued are dropped.
                    et_search.setText("");
                    handler.removeCallbacksAndMessages(null);
                    data.clear();
                    searchDataAdapter.notifyDataSetChanged();
                    break;
                case R.id.search_item:
                    // The adapter stored the bound ListItem in this tag.
                    ListItem item  = (ListItem) mainView.getTag();
                    itemClicked(item);
                    break;
            }

        }
    };

    private void itemClicked(ListItem item) {
        // Only type "episode" plays directly. A null type counts as a non-episode and opens the
        // details.
        if (item.type != null && item.type.equals("episode")){
            playEpisode(item);
        }else {
            HomeDetailFragment detailFragment = new HomeDetailFragment();
            Bundle args = new Bundle();
            // The detail fragment receives only the item's slug, under the key "slug".
            args.putString("slug", item.slug);
            detailFragment.setArguments(args);
            mListener.showBack();
            GlobalFunctions.replaceaddFragment(activityParent, R.id.container, detailFragment, "HomeDetailFragment");
        }
    }

    /**
     * Episodes are requested by the series slug, not the item's own slug, and are then flattened
     * across every group the response returns.
     */
    private void playEpisode(ListItem item) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("slug", item.series_slug);
        activityParent.showProgressDialog();
        ApiUtils.getSeriesEpisodes(activityParent, map, new Notify() {
            @Override
            public void onSuccess(boolean success, Object response) {
                activityParent.hideProgressDialog();
                if (success) {
                    SeriesEpisodeResponse seriesEpisodeResponse = (SeriesEpisodeResponse) response;
                    if (!seriesEpisodeResponse.error) {
                        List<Episode> episodes = new ArrayList<>();
                        for (SeriesEpisode seriesEpisode : seriesEpisodeResponse.data) {
                            episodes.addAll(seriesEpisode.data);
                        }
                        // Nothing opens if no group has an episode.
                        if (episodes.size() > 0) {
                            // The default start is the first episode, and the loop overrides it
                            // with the position whose id matches the item. Example: groups [[id 5,
                            // id 7], [id 9]] with item id 9 give index 2. If no id matches,
                            // playback starts at index 0.
                            PlayerData playerData = new PlayerData(0, episodes.get(0), episodes, item.series_slug);
                            for (int x = 0; x < episodes.size(); x++) {
                                Episode episode = episodes.get(x);
                                if (episode.id == item.id) {
                                    playerData = new PlayerData(x, episode, episodes, item.series_slug);
                                    break;
                                }
                            }
                            Intent intent = new Intent(activityParent, VideoPlayerActivity.class);
                            // PlayerData travels as an Intent extra, so it must be a Parcelable or
                            // Serializable type.
                            intent.putExtra("playerData", playerData);
                            activityParent.startActivity(intent);
                        }
                    }else {
                        Toast.makeText(activityParent,seriesEpisodeResponse.message,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(activityParent,"Api request Error",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                activityParent.hideProgressDialog();
                Toast.makeText(activityParent,"Server Error",Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // As in the other fragments, any host other than HomeActivity throws, which also keeps
        // activityParent non-null for the code above.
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
        // Only the listener is cleared; activityParent stays set, and nothing here cancels pending
        // requests or queued searches.
        mListener = null;
    }
}
