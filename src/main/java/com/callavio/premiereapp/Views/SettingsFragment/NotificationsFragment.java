/*
 * Shows the user's notifications from the server in a RecyclerView and lets the user delete one or
 * open it. onAttach stores the host HomeActivity, which also serves as the toolbar listener.
 * Android calls onAttach before onCreate, which builds the adapter over the shared data list and
 * starts the fetch. Taps reach one SingleClickListener, which reads the ListItem from the tapped
 * view's tag. Opening an item either loads the whole series and starts the video player, or puts a
 * HomeDetailFragment in the container, depending on the item's type.
 */
package com.callavio.premiereapp.Views.SettingsFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class NotificationsFragment extends Fragment {


    private HomeActivity activityParent = null;
    private RecyclerView notification_recycler;
    private ShowToolbarIcons mListener;
    private RecyclerView.LayoutManager layoutManager;
    private NotificationsAdapter notificationsAdapter;
    /**
     * Backing list for the adapter. It is handed to the adapter in onCreate and later refilled in
     * place, never reassigned, so the adapter and this fragment keep working on the same instance.
     */
    private ArrayList<ListItem> data = new ArrayList<>();

    /**
     * Dispatches on the tapped view's id. Both handled ids expect the view's tag to hold a
     * ListItem. Taps on any other id are ignored.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void performClick(View v) {
            switch (v.getId()) {
                case R.id.cross_icon_notification_item:
                    removeItem((ListItem) v.getTag());
                    break;
                case R.id.click_layout_notification_item:
                    itemClicked((ListItem) v.getTag());
                    break;
            }
        }
    };

    public NotificationsFragment() {
    }

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ShowToolbarIcons mListener){
        this.mListener = mListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activityParent is already set here because onAttach runs first. The adapter is built
        // once per fragment, not once per view. The fetch therefore runs once per creation, and
        // its reply may arrive before or after onCreateView.
        notificationsAdapter = new NotificationsAdapter(activityParent, data, clickListener);
        getNotifications();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // mListener was set in onAttach, so it is non-null here while the fragment is attached.
        mListener.showBack();
        notification_recycler = view.findViewById(R.id.notification_recycler);
        notification_recycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(activityParent);
        notification_recycler.setLayoutManager(layoutManager);
        notification_recycler.setAdapter(notificationsAdapter);

        // Covers the case where the fetch finished before the view existed, so rows already loaded
        // are drawn.
        notificationsAdapter.notifyDataSetChanged();
        return view;
    }

    private void getNotifications(){
        // Every callback path, success or failure, hides this dialog again before doing anything
        // else.
        activityParent.showProgressDialog();
        ApiUtils.getNotifications(activityParent, new Notify() {
            @Override
            public void onSuccess(boolean responseStatus, Object response) {
                activityParent.hideProgressDialog();
                // Failures come at two levels. A false responseStatus shows a generic toast, while
                // a server-side error flag shows the server's own message.
                if(responseStatus) {
                    ListDataResponse notificationsResponse = (ListDataResponse) response;
                    if(!notificationsResponse.error){
                        // Clearing before addAll replaces the contents, so a repeated fetch does
                        // not duplicate rows.
                        data.clear();
                        data.addAll(notificationsResponse.data);
                        notificationsAdapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(activityParent, notificationsResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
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

    private void removeItem(ListItem item){
        HashMap<String, Object> reqParams = new HashMap<>();
        // The item's list_id is what the server expects as notification_id.
        reqParams.put("notification_id", item.list_id);
        activityParent.showProgressDialog();
        ApiUtils.removeNotification(activityParent, reqParams, new Notify() {
            @Override
            public void onSuccess(boolean responseStatus, Object response) {
                activityParent.hideProgressDialog();
                if(responseStatus) {
                    ItemRemoveResponse removeResponse = (ItemRemoveResponse) response;
                    if(!removeResponse.error) {
                        // The row is removed locally only after the server confirms. On any
                        // failure the row stays visible.
                        notificationsAdapter.removeItem(item);
                    }else {
                        Toast.makeText(activityParent, removeResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }else{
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
     * Chooses the screen by item.type. A null type or any value other than episode, series, live
     * or season does nothing.
     */
    private void itemClicked(ListItem item){
        if(item.type != null && item.type.equals("episode")){
            playEpisode(item);
        }else if(item.type != null && (item.type.equals("series") || item.type.equals("live"))) {
            // showSetting is called on the toolbar listener before the detail fragment replaces
            // this one.
            mListener.showSetting();
            HomeDetailFragment fragment = new HomeDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("slug", item.slug);
            fragment.setArguments(bundle);
            GlobalFunctions.replaceaddFragment(activityParent, R.id.container, fragment, "HomeDetailFragment");
        }else if(item.type != null && item.type.equals("season")){
            mListener.showSetting();
            HomeDetailFragment fragment = new HomeDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("slug", item.slug);
            // Season items also pass their season, besides the slug that series and live items
            // send.
            bundle.putString("season", item.season);
            fragment.setArguments(bundle);
            GlobalFunctions.replaceaddFragment(activityParent, R.id.container, fragment, "HomeDetailFragment");        }
    }

    private void playEpisode(final ListItem item){
        HashMap<String, Object> reqParams = new HashMap<>();
        // The series is looked up by series_slug, not by the item's own slug.
        reqParams.put("slug", item.series_slug);
        activityParent.showProgressDialog();
        ApiUtils.getSeriesEpisodes(activityParent, reqParams, new Notify() {
            @Override
            public void onSuccess(boolean responseStatus, Object response) {
                activityParent.hideProgressDialog();
                if(responseStatus) {
                    SeriesEpisodeResponse seriesResponse = (SeriesEpisodeResponse) response;
                    if(!seriesResponse.error){
                        List<Episode> episodeList =  new ArrayList<>();
                        // Flattens all seasons in server order into one list. For example, seasons
                        // with 3 and 2 episodes give 5 entries, and the second season's first
                        // episode sits at index 3.
                        for(SeriesEpisode episodeSeasonList : seriesResponse.data){
                            episodeList.addAll(episodeSeasonList.data);
                        }
                        // If no season has an episode, nothing opens and no message is shown.
                        if(episodeList.size() > 0) {
                            // Defaults to the first episode at index 0. The loop then moves to the
                            // first episode whose id equals item.id, and it keeps the default if
                            // none matches.
                            PlayerData playerData = new PlayerData(0, episodeList.get(0), episodeList, item.series_slug);
                            for (int i = 0; i < episodeList.size(); i++){
                                if(episodeList.get(i).id == item.id){
                                    playerData = new PlayerData(i, episodeList.get(i), episodeList, item.series_slug);
                                    break;
                                }
                            }
                            Intent intent = new Intent(activityParent, VideoPlayerActivity.class);
                            // The player receives the full episode list and the start index, not
                            // just the one episode.
                            intent.putExtra("playerData", playerData);
                            activityParent.startActivity(intent);
                        }
                    }else {
                        Toast.makeText(activityParent, seriesResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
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
        // The host must be a HomeActivity, otherwise attaching throws. The later setListener call
        // passes it as the ShowToolbarIcons listener, so HomeActivity must implement that
        // interface.
        if (context instanceof HomeActivity) {
            activityParent = (HomeActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        setListener(activityParent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the toolbar listener is dropped here. onAttach sets it again if the fragment is
        // reattached.
        mListener = null;
    }
}
