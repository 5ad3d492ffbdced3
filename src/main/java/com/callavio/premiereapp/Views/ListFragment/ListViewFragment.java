/*
 * Shows the user's saved list of series and episodes, fetched from the server, and lets the user
 * remove entries, open a series page or play an episode. The fragment and MyListDataAdapter share
 * one ArrayList: the fragment refills it after each fetch, the adapter reads it to bind rows, and
 * removals go through the adapter. Each network call shows the host's progress dialog and hides it
 * in both the success and failure callbacks, with a toast for any error. One click listener serves
 * the row buttons and the signup banner icon; it tells them apart by view id and reads the row's
 * ListItem from the view tag.
 */
package com.callavio.premiereapp.Views.ListFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.premiereapp.Interfaces.ShowToolbarIcons;
import com.callavio.premiereapp.Models.Episode;
import com.callavio.premiereapp.Models.ListItem;
import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.Models.Response.ItemRemoveResponse;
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

public class ListViewFragment extends Fragment{
    private ShowToolbarIcons mListener;
    private HomeActivity activityParent = null;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView list_recycler;
    private MyListDataAdapter myListDataAdapter;
    /**
     * The adapter holds this same list object, so it is only changed in place (clear, addAll,
     * remove); assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<ListItem> data = new ArrayList<>();
    //Texts
    private TextView message,message_other;
    private LinearLayout empty_txt_wrapper;
    private RelativeLayout relative_signup;

    /**
     * Sets an empty argument Bundle; nothing in this class reads arguments.
     */
    public static ListViewFragment newInstance(){
        ListViewFragment fragment = new ListViewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ShowToolbarIcons listener){
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run at this point, so activityParent is set. The list is loaded
        // in onCreateView, so each showing of the tab lists what the server holds then.
        myListDataAdapter = new MyListDataAdapter(activityParent, data, clickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // mListener is set in onAttach, which runs before this, so it is not null here.
        mListener.showSetting();
        empty_txt_wrapper = view.findViewById(R.id.empty_txt_wrapper);
        relative_signup = view.findViewById(R.id.relative_signup);
        message = view.findViewById(R.id.message);
        message_other = view.findViewById(R.id.message_other);

        list_recycler = view.findViewById(R.id.list_recycler);
        layoutManager = new LinearLayoutManager(activityParent);
        list_recycler.setLayoutManager(layoutManager);
        list_recycler.setAdapter(myListDataAdapter);
        // Until the fetch returns, the rows and the empty message reflect whatever data still
        // holds from an earlier view; getMyListData then refreshes both.
        myListDataAdapter.notifyDataSetChanged();
        checkDataCount();
        getMyListData();

        //Error Signup Banner
        view.findViewById(R.id.cross_back_signup_error_icon).setOnClickListener(clickListener);
        return view;
    }

    /**
     * Rows store their ListItem as the view tag in onBindViewHolder, so this one handler knows
     * which entry was tapped.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void performClick(View v) {
            switch(v.getId()){
                case R.id.right_layout_my_list:
                    ListItem listItem = (ListItem) v.getTag();
                    removeItem(listItem);
                    break;

                case R.id.click_layout_my_list:
                    ListItem item = (ListItem) v.getTag();
                    itemClicked(item);
                    break;

                case R.id.cross_back_signup_error_icon:
                    GlobalFunctions.slideToTop(relative_signup);
                    break;
            }
        }
    };

    /**
     * Loads the saved list from the server and replaces the shown rows only when the response has
     * no error flag; otherwise the current rows stay and a toast explains.
     */
    private void getMyListData() {
        activityParent.showProgressDialog();
        ApiUtils.getMyListData(activityParent, new Notify() {
            @Override
            public void onSuccess(boolean success, Object body) {
                activityParent.hideProgressDialog();

                if (success) {
                    ListDataResponse response = (ListDataResponse) body;
                    if (!response.error) {
                        // Clearing and refilling in place keeps the adapter's reference valid.
                        data.clear();
                        data.addAll(response.data);
                        myListDataAdapter.notifyDataSetChanged();
                        checkDataCount();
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
     * The empty message shows only when data has no entries; it uses views bound in onCreateView,
     * so it must not run before that.
     */
    private void checkDataCount() {
        if(data.size() > 0){
            empty_txt_wrapper.setVisibility(View.GONE);
        } else {
            empty_txt_wrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The server call takes both ids, with the one that does not apply sent as 0. An item of type
     * "episode" with id 7 sends series_id 0 and episode_id 7; any other type, null included, is
     * treated as a series, so a series with id 12 sends series_id 12 and episode_id 0.
     */
    private void removeItem(ListItem item) {
        HashMap<String, Object> params = new HashMap<>();
        if (item.type != null && item.type.equals("episode")){
            params.put("series_id", 0);
            params.put("episode_id", item.id);
        } else {
            params.put("series_id", item.id);
            params.put("episode_id", 0);
        }

        activityParent.showProgressDialog();
        ApiUtils.removeFromMyList(activityParent, params, new Notify() {
            @Override
            public void onSuccess(boolean success, Object body) {
                activityParent.hideProgressDialog();

                if (success) {
                    ItemRemoveResponse response = (ItemRemoveResponse) body;
                    if (!response.error) {
                        // The entry leaves the local list only after the server confirms; the
                        // adapter removes it from the shared list, so checkDataCount sees the new
                        // size.
                        myListDataAdapter.removeItem(item);
                        checkDataCount();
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
     * Only the types "episode" and "series" act; any other type, or null, does nothing.
     */
    private void itemClicked(ListItem item) {
        if (item.type != null && item.type.equals("episode")){
            playEpisode(item);
        } else if (item.type != null && item.type.equals("series")){
            Fragment fragment = new HomeDetailFragment();
            Bundle args = new Bundle();
            // HomeDetailFragment gets the series slug under the key "slug" and is placed in
            // R.id.container.
            args.putString("slug", item.slug);
            fragment.setArguments(args);
            GlobalFunctions.replaceaddFragment(activityParent, R.id.container, fragment, "HomeDetailFragment");
        }
    }

    /**
     * Fetches every season of the episode's series by series_slug, joins the seasons in response
     * order into one list, and opens the player at the clicked episode's position in that list.
     */
    private void playEpisode(ListItem listItem) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("slug", listItem.series_slug);

        activityParent.showProgressDialog();
        ApiUtils.getSeriesEpisodes(activityParent, params, new Notify() {
            @Override
            public void onSuccess(boolean success, Object body) {
                activityParent.hideProgressDialog();
                if (success) {
                    SeriesEpisodeResponse response = (SeriesEpisodeResponse) body;
                    if (!response.error) {

                        PlayerData playerData;
                        List<Episode> allEpisodes = new ArrayList<>();
                        for (SeriesEpisode seriesEpisode: response.data){
                            allEpisodes.addAll(seriesEpisode.data);
                        }
                        // Nothing opens unless some season has at least one episode.
                        if(allEpisodes.size() > 0){
                            // Start at index 0 in case the clicked episode is not found in the
                            // list. With seasons of 3 and 2 episodes, the joined list has 5; if
                            // the clicked id is the second episode of season two, the loop below
                            // finds it at i = 4.
                            playerData = new PlayerData(0, allEpisodes.get(0), allEpisodes, listItem.series_slug);
                            for (int i=0; i<allEpisodes.size(); i++){
                                Episode episode = allEpisodes.get(i);
                                // The first episode whose id matches wins, and break stops the
                                // search.
                                if (episode.id == listItem.id){
                                    playerData = new PlayerData(i, episode, allEpisodes, listItem.series_slug);
                                    break;
                                }
                            }

                            Intent intent = new Intent(activityParent, VideoPlayerActivity.class);
                            // putExtra accepts PlayerData only because it is Serializable or
                            // Parcelable, so it is copied into the Intent for VideoPlayerActivity.
                            intent.putExtra("playerData", playerData);
                            activityParent.startActivity(intent);
                        }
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host throws, so this fragment works only inside HomeActivity; because
        // setListener takes it, HomeActivity must implement ShowToolbarIcons.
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
    }

}
