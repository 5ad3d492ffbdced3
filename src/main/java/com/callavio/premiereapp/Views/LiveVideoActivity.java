/*
 * Plays a live HLS stream full-screen with ExoPlayer while a socket.io connection carries chat
 * messages, likes and start and end notices for the broadcast. onCreate wires the views and
 * listeners and connects the socket. onStart builds a player, which asks the API for the stream
 * host and prepares a media source once the answer arrives. Socket events are moved to the main
 * thread, where they fill live_list (shared with the chat adapter), request chat history on the
 * first broadcasting event, animate hearts, or, on broadcasting-end, release the player and show
 * an end dialog. Outgoing comments are masked word by word and emitted with the stored token; a
 * user without a display name is sent to a bottom sheet that sets one through the API.
 */
package com.callavio.premiereapp.Views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.callavio.premiereapp.Models.LiveDataModel;
import com.callavio.premiereapp.Models.LiveServerInfo;
import com.callavio.premiereapp.Models.Response.APIResponse;
import com.callavio.premiereapp.Models.Response.LiveInfoResponse;
import com.callavio.premiereapp.Models.User;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.ArcTranslate;
import com.callavio.premiereapp.Utils.Constant;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.SimpleDividerDecoration;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveVideoActivity extends AppCompatActivity {

    private LinearLayout cross_live_icon;
    /**
     * Null whenever no player exists: releasePlayer clears it, and code that can run after a
     * release, such as the server info response and broadcasting-end, checks for null first.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private TextView live_date;
    private ProgressBar progressBar;
    /**
     * One meter per activity, fed by the data source factory as its transfer listener and handed
     * to every new player, so the same bandwidth estimate is reused when the player is rebuilt.
     */
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory mediaDataSourceFactory;
    private RecyclerView live_chat_recycler;
    private RelativeLayout live_send;
    private EditText et_comment;
    /**
     * Rebuilt from the server info on each getLiveServerInfo response; nothing else reads it.
     */
    private String live_url;
    private LinearLayout heart_delete;
    private LiveChatAdapter live_adapter;
    /**
     * Every assignment in this class sets it to false, so at most one history request is ever
     * emitted per activity.
     */
    private Boolean shouldRequestInitialChats = true;
    /**
     * Backing list of the chat adapter. It is changed only inside runOnUiThread blocks, and each
     * change is followed by notifyDataSetChanged; messages from updatechatlist are inserted at
     * index 0.
     */
    private ArrayList<LiveDataModel> live_list = new ArrayList<>();

    private FrameLayout root;
    private Handler mainHandler;

    /**
     * Both values are fixed when the activity is constructed, so live_date shows the device-local
     * date of that moment in month/day/year form and does not change while the screen stays open.
     */
    private SimpleDateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    private Date now=new Date();

    //signup dialog related items
    private View relative_sign_up;
    /**
     * These belong to the activity's own banner; doUpdateName reports its result here, while the
     * name sheet's validation errors go to the sheet's own banner.
     */
    private TextView message, message_other;

    /**
     * Non-null only between showProgressDialog and hideProgressDialog.
     */
    KProgressHUD hud;

    /**
     * Holds the latest name sheet; each showUpdateNamePop call replaces it with a new Dialog, and
     * doUpdateName dismisses whichever one is current.
     */
    private Dialog mBottomSheetDialog;

    private RelativeLayout cross_back_signup_error_icon;

    private Socket mSocket;
    {
        // Runs as an instance initializer, before onCreate; the handlers are attached and connect
        // is called later, in initSocketConnection.
        try {
            mSocket = IO.socket(Constant.SOCKET_URL);
        } catch (URISyntaxException ignored) {}
    }

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_PLAY_WHEN_READY = "play_when_ready";

    private DefaultTrackSelector trackSelector;
    /**
     * Set to true in onCreate and passed to each new player, so playback starts as soon as the
     * prepared stream is ready.
     */
    private boolean shouldAutoPlay;
    private boolean playWhenReady;
    /**
     * Starts at 0, not C.INDEX_UNSET, so on a fresh launch getLiveServerInfo seeks to window 0 at
     * position 0 before preparing.
     */
    private int currentWindow;
    private long playbackPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the first layout pass already
        // happens without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A fresh launch starts at window 0, position 0 with playback on; a recreated activity
        // takes the values stored by onSaveInstanceState.
        if (savedInstanceState == null) {
            playWhenReady = true;
            currentWindow = 0;
            playbackPosition = 0L;
        } else {
            playWhenReady = savedInstanceState.getBoolean(KEY_PLAY_WHEN_READY);
            currentWindow = savedInstanceState.getInt(KEY_WINDOW);
            playbackPosition = savedInstanceState.getLong(KEY_POSITION);
        }

        setContentView(R.layout.activity_live_video);

        root = findViewById(R.id.root);
        live_chat_recycler = findViewById(R.id.live_chat_recycler);
        heart_delete=findViewById(R.id.heart_delete);
        live_send=findViewById(R.id.live_send);
        et_comment=findViewById(R.id.et_comment);
        relative_sign_up=findViewById(R.id.relative_signup);
        cross_back_signup_error_icon=findViewById(R.id.cross_back_signup_error_icon);
        message=findViewById(R.id.message);
        message_other=findViewById(R.id.message_other);
        live_date=findViewById(R.id.live_date);
        cross_live_icon=findViewById(R.id.cross_live_icon);
        progressBar = findViewById(R.id.progress_bar);

        // The third argument reverses the layout, so list index 0 is drawn at the bottom and
        // higher indices stack upward.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        live_chat_recycler.setLayoutManager(layoutManager);
        live_adapter = new LiveChatAdapter(live_list);
        live_chat_recycler.setAdapter(live_adapter);
        live_chat_recycler.addItemDecoration(new SimpleDividerDecoration(this));

        live_date.setText(dateFormat.format(now));

        shouldAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // Passing the meter as the TransferListener lets every byte loaded through this factory
        // update its estimate, which AdaptiveTrackSelection uses when it picks a stream variant.
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);

        // All four clickable views share one listener, which switches on the view id.
        cross_back_signup_error_icon.setOnClickListener(onClickListener);
        cross_live_icon.setOnClickListener(onClickListener);
        live_send.setOnClickListener(onClickListener);
        heart_delete.setOnClickListener(onClickListener);
        et_comment.setOnFocusChangeListener(onFocusChangeListener);
        et_comment.setOnKeyListener(onKeyListener);

        // The socket is connected last, after every view its handlers touch has been found.
        initSocketConnection();
    }

    /**
     * Registers every handler before connect, so no event that arrives right after the connection
     * opens is missed. Each handler moves its own work to the main thread.
     */
    private void initSocketConnection ()
    {
        Log.e("===Socket===: ", "===socket event added=== ");
        mSocket.on("initial-chats", onInitialChats);
        mSocket.on("broadcasting", broadcasting);
        mSocket.on("updatechatlist", updateChatList);
        mSocket.on("initial-chats-error", initialChatError);
        mSocket.on("broadcasting-end", broadcastingEnd);
        mSocket.on("updatechatlist-error", updateChatListError);
        mSocket.on("liked", onLiked);
        mSocket.on(Socket.EVENT_CONNECT, onConnect);
        mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);

        mSocket.connect();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){

                case R.id.cross_live_icon:
                    onBackPressed();
                    break;

                case R.id.cross_back_signup_error_icon:
                    GlobalFunctions.slideToTop(relative_sign_up);
                    break;

                case R.id.live_send:
                    sendComment();
                    break;

                case R.id.heart_delete:
                    // Nothing is drawn here; hearts appear only when a liked event comes back
                    // through onLiked.
                    mSocket.emit("like-session", AppPreferenceManager.getToken());
                    break;
            }
        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId() /*to get clicked view id**/ ) {
                case R.id.et_comment:
                    // A user whose stored username is empty gets the name sheet instead of the
                    // keyboard; clearing focus stops typing, and the next focus repeats the check.
                    if (hasFocus) {
                        if(AppPreferenceManager.getUser().username.equals("")){
                            showUpdateNamePop();
                            et_comment.clearFocus();
                        }
                    }
                    break;
            }
        }
    };

    private View.OnKeyListener onKeyListener  = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Only the key-down of Enter or D-pad center sends. Returning true consumes it, so the
            // field's own Enter handling does not run; every other key event returns false and is
            // handled as usual.
            if ((event.getAction() == KeyEvent.ACTION_DOWN)&&((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)))
            {
                sendComment();
                return true;
            }
            return false;
        }
    };

    /**
     * Empty input shows a toast and sends nothing. Otherwise the text is split on single spaces,
     * any word exactly equal to an entry of Constant.FORBIDDEN_STRINGS (same case, no punctuation
     * attached) becomes five asterisks, and every word gets a trailing space. Example: "you are
     * bad" with "bad" listed becomes "you are ***** ".
     */
    private void sendComment() {
        if (et_comment.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please enter a comment", Toast.LENGTH_LONG).show();
        } else {
            JSONObject object = new JSONObject();
            try {
                String text;
                String[] word_array = et_comment.getText().toString().split(" ");

                String[] word_result = new String[word_array.length];
                StringBuilder builder = new StringBuilder();

                // forbidden words are masked before sending
                for (int i = 0; i < word_array.length; i++) {
                    if (Arrays.asList(Constant.FORBIDDEN_STRINGS).contains(word_array[i])) {
                        word_result[i] = "***** ";
                    } else {
                        word_result[i] = word_array[i] + " ";
                    }
                    builder.append(word_result[i]);
                }
                text = builder.toString();
                text = StringEscapeUtils.escapeJava(text);

                Log.e("==message== >>>", text);

                // The server identifies the sender by the stored token. The field is cleared right
                // after emit, without any acknowledgement, and the message reaches live_list only
                // through the updatechatlist or initial-chats events.
                object.put("token", AppPreferenceManager.getToken());
                object.put("message", text);
                mSocket.emit("save-message", object);
                et_comment.getText().clear();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new full-screen dialog anchored at the bottom on every call. The local
     * relative_sign_up and cross_back_signup_error_icon shadow the fields, so validation errors
     * appear in the sheet's own banner, while doUpdateName reports to the activity's banner behind
     * it.
     */
    private void showUpdateNamePop(){
        final View dialogView = getLayoutInflater().inflate(R.layout.update_name_bottom_sheet, null);

        Button cancel = dialogView.findViewById(R.id.btn_change_cancel);
        Button btn_change_name = dialogView.findViewById(R.id.btn_change_name);

        EditText et_display_name = dialogView.findViewById(R.id.et_displayname);

        final View relative_sign_up = dialogView.findViewById(R.id.relative_signup);
        final RelativeLayout cross_back_signup_error_icon =  dialogView.findViewById(R.id.cross_back_signup_error_icon);

        final TextView message_one = dialogView.findViewById(R.id.message);
        final TextView message_other_one = dialogView.findViewById(R.id.message_other);

        mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(dialogView);
        // Cancelable, so back or a touch outside closes the sheet without saving anything.
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        cross_back_signup_error_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalFunctions.slideToTop(relative_sign_up);
            }
        });

        btn_change_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = et_display_name.getText().toString();

                // The text is not trimmed, so spaces count toward the length checked below.
                if(name.isEmpty()){
                    GlobalFunctions.slideToOtherVisible(relative_sign_up, "Display name is required.", message_one, message_other_one );
                    return;
                }

                // Accepted lengths are 6 through 12 inclusive: 5 characters is rejected, 6 and 12
                // pass, 13 is rejected.
                if(name.length()<6 || name.length() > 12){
                    GlobalFunctions.slideToOtherVisible(relative_sign_up, "Display name should be minimum of 6 characters and less than 12 characters.", message_one, message_other_one  );
                    return;
                }

                doUpdateName(name);

            }
        });

        mBottomSheetDialog.show();

    }


    /**
     * Sends the name as the username parameter while the HUD is shown and hides the HUD on every
     * outcome. On success the stored user gets the name the server returned, not the typed one,
     * and that stored value is what onFocusChangeListener checks on later focus.
     */
    private void doUpdateName (String name)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", name);

        showProgressDialog();
        ApiUtils.updateName(this, params, new Notify() {
            @Override
            public void onSuccess(boolean result, Object object) {

                hideProgressDialog();

                if(result){
                    APIResponse response = (APIResponse) object;
                    if(!response.error){

                        // The server is expected to put the saved name as a String in data; any
                        // other type fails this cast.
                        String username = (String) response.data;
                        User user = AppPreferenceManager.getUser();
                        user.username= username;
                        AppPreferenceManager.setUser(user);
                        mBottomSheetDialog.dismiss();
                        GlobalFunctions.slideToOtherVisible(relative_sign_up, "Display name updated successfully.", message, message_other );

                    } else {

                        GlobalFunctions.slideToOtherVisible(relative_sign_up, response.message, message, message_other );
                    }
                }
                else{
                    Toast.makeText(LiveVideoActivity.this, "Api request Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                hideProgressDialog();
                Toast.makeText(LiveVideoActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * socket.io calls listeners off the main thread, so each handler reposts its work with
     * runOnUiThread before it touches views or live_list.
     */
    private Emitter.Listener onInitialChats = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("===Socket===: <<<", "onNewMessage");
                    JSONObject data = (JSONObject) args[0];
                    Log.e("===onNewMessage===: <<<", data.toString());

                    try {
                        // Only payloads with result true are used. A missing key or bad entry
                        // throws JSONException, which is printed; entries added before the failing
                        // one stay in the list, but the list is neither reversed nor refreshed.
                        if(data.getBoolean("result")){
                            JSONArray dataArray = data.getJSONArray("data");
                            for(int i=0; i<dataArray.length(); i++){
                                JSONObject  dataObject = dataArray.getJSONObject(i);
                                LiveDataModel model = new LiveDataModel(dataObject);
                                live_list.add(model);
                            }
                            // Reverses the whole list, including anything updatechatlist inserted
                            // before the history arrived, so the last element of the received
                            // array ends up at index 0, the bottom row.
                            Collections.reverse(live_list);
                            live_adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    };

    private Emitter.Listener updateChatList = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("===Socket===: ", "updateChatList");
                    JSONObject data = (JSONObject) args[0];
                    Log.e("===updateChatList===: ", data.toString());

                    try {
                        if(data.getBoolean("result")){
                            JSONObject dataObject = data.getJSONObject("data");
                            LiveDataModel model = new LiveDataModel(dataObject);
                            // Index 0 is the bottom row of the reversed layout, so each new
                            // message appears at the bottom and pushes older ones up.
                            live_list.add(0, model);
                            live_adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    };

    /**
     * Only logs; the chat list is left as it is.
     */
    private Emitter.Listener initialChatError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("===Socket===: ", "initialChatError");
                }
            });
        }
    };

    /**
     * Each liked event adds one heart; several events in quick succession animate several hearts
     * at once, each with its own random duration.
     */
    private Emitter.Listener onLiked = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("===Socket===: ", "onLiked");
                    showFlyingHeart();
                }
            });
        }
    };

    /**
     * Only logs; no message is added and nothing is retried.
     */
    private Emitter.Listener updateChatListError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("===Socket===: ", "updateChatListError");
                }
            });
        }
    };

    /**
     * The first "broadcasting" event requests the chat history once. broadcasting-end also clears
     * shouldRequestInitialChats, so no history is requested after the stream has ended.
     */
    private Emitter.Listener broadcasting = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("===Socket===: <<<", "broadcasting");

                    JSONObject data = (JSONObject) args[0];
                    Log.e("===broadcasting=== <<<", data.toString());

                    // the initial chat history is requested only once
                    if(shouldRequestInitialChats)
                    {
                        Log.e("===Socket===: >>>", "get-initial-messages");
                        mSocket.emit("get-initial-messages", AppPreferenceManager.getToken());
                        shouldRequestInitialChats = false;
                    }
                }
            });
        }
    };

    /**
     * The payload is cast to Boolean and only logged. The end dialog appears only if a player
     * exists, so an end event that arrives while the player is released (after onPause on API 23
     * or lower) only clears the history flag.
     */
    private Emitter.Listener broadcastingEnd = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("===Socket===: <<<", "broadcastingEnd");
                        Log.e("===broadcastingEnd=<<<", ((Boolean) args[0]).toString());
                        shouldRequestInitialChats = false;
                        if(player!=null){
                            releasePlayer();
                            showAlertDialog();
                        }
                }
            });
        }
    };

    /**
     * OK goes through onBackPressed, so leaving after the stream ends returns result 101, as the
     * close icon does.
     */
    public void showAlertDialog(){
        new AlertDialog.Builder(this)
                .setTitle("Premiere")
                .setMessage("Live stream ended")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .create()
                .show();
    }

    /**
     * The connect, disconnect and connect-error handlers only log; they do not reconnect or change
     * any state.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("===Socket===: ", "onConnect");
                }
            });
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("===Socket===: ", "onDisconnect");
                }
            });
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("===Socket===: ", "onConnectError");
                }
            });
        }
    };

    /**
     * Runs on every onStart, and on a resume that finds the player released, and builds a new
     * player each time. Playback cannot begin until getLiveServerInfo returns the stream address.
     */
    private void initializePlayer() {
        Log.e("initialize player", "initialize player");
        playerView = findViewById(R.id.player_view);
        playerView.requestFocus();

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // The builder gets the shared meter too, so this player's adaptive selection starts from
        // the estimate gathered so far.
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

        playerView.setPlayer(player);

        player.addListener(playerEventListener);
        player.setPlayWhenReady(shouldAutoPlay);

        // Tapping the video does not hide the playback controls.
        playerView.setControllerHideOnTouch(false);
        // Handler() binds to the current thread's looper, here the main thread. It is kept in
        // mainHandler but not passed on to the media source or anything else.
        mainHandler = new Handler();

        // The player stays idle with no media until the API response arrives and prepares it.
        getLiveServerInfo();

    }

    private void getLiveServerInfo ()
    {
        showProgressDialog();

        ApiUtils.getLiveServerInfo(this, new HashMap<String, Object>(), new Notify() {
            @Override
            public void onSuccess(boolean result, Object object) {
                hideProgressDialog();
                LiveInfoResponse response = (LiveInfoResponse) object;
                LiveServerInfo server = response.data;
                live_url = "https://" + server.host_ip + "/" + server.application_name + "/" + server.stream_name + "/playlist.m3u8";

                Log.e("new live url", live_url);

                BaseMediaSource mediaSource;
                // The address built above always ends in m3u8, so the HLS factory is the branch
                // taken.
                if (live_url.endsWith("m3u8")) {
                    mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(live_url));

                } else {
                    mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(live_url));
                }

                // C.INDEX_UNSET is -1. With the default or saved window of 0 this is true, so the
                // player seeks to window 0 at playbackPosition and prepare is told not to reset
                // that position.
                boolean haveStartPosition = currentWindow != C.INDEX_UNSET;
                if (haveStartPosition) {
                    // Both uses of the player are checked for null because the response can arrive
                    // after releasePlayer has run, for example when the activity stopped during
                    // the request.
                    if (player != null) {
                        player.seekTo(currentWindow, playbackPosition);
                    }
                }

                if (player != null) {
                    player.prepare(mediaSource, !haveStartPosition, false);
                }
            }

            @Override
            public void onFail() {
                hideProgressDialog();
            }
        });
    }

    /**
     * Only the state and error callbacks do work; the other overrides defer to the interface
     * defaults. It is added to each new player and removed in onBackPressed and onStop before
     * release.
     */
    Player.EventListener playerEventListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Player.EventListener.super.onLoadingChanged(isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // The spinner is visible only while buffering and hidden in every other listed state.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    Log.e("STATE_BUFFERING: ",
                            "STATE_BUFFERING: " + "STATE_BUFFERING");
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case Player.STATE_ENDED:
                    Log.e("STATE_ENDED: ",
                            "STATE_ENDED: " + "STATE_ENDED");
                    progressBar.setVisibility(View.GONE);

                    break;

                case Player.STATE_IDLE:
                    Log.e("STATE_IDLE: ",
                            "STATE_IDLE: " + "STATE_IDLE");
                    progressBar.setVisibility(View.GONE);

                    break;

                case Player.STATE_READY:
                    Log.e("STATE_READY: ",
                            "STATE_READY: " + "STATE_READY");
                    progressBar.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.EventListener.super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {

            // Every source-side error, such as a playlist that cannot be loaded, is shown to the
            // user as the stream not being live; renderer and unexpected errors are only logged.
            switch (e.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(LiveVideoActivity.this, "Premiere is not Live", Toast.LENGTH_LONG).show();
                    Log.e("TYPE_SOURCE: ",
                            "TYPE_SOURCE: " + e.getSourceException().getMessage());

                    break;

                case ExoPlaybackException.TYPE_RENDERER:
                    Log.e("TYPE_RENDERER: ",
                            "TYPE_RENDERER: " + e.getRendererException().getMessage());
                    break;

                case ExoPlaybackException.TYPE_UNEXPECTED:
                    Log.e("TYPE_UNEXPECTED: ",
                            "TYPE_UNEXPECTED: " + e.getUnexpectedException().getMessage());
                    break;
            }

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Player.EventListener.super.onPositionDiscontinuity(reason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
        }

        @Override
        public void onSeekProcessed() {
            Player.EventListener.super.onSeekProcessed();
        }
    };

    /**
     * Each like adds a new heart ImageView at the bottom-right of root, removed once its arc ends.
     * The arc translation runs alongside an 1800 ms shrink to 0.7 and a 200 px downward shift.
     */
    private void showFlyingHeart() {

        Animation translateTopAnim;

        float fromXDelta = 2f;
        float toXDelta = -290f;

        translateTopAnim = new ArcTranslate(fromXDelta, toXDelta, 0f, -2160f);
        // nextInt(1000) yields 0 to 999, so the arc lasts 1500 to 2499 ms; a draw of 300 gives
        // 1800 ms, the same length as the scale and drop animators.
        int animationTime = new Random().nextInt(1000) + 1500;

        translateTopAnim.setInterpolator(new LinearInterpolator());
        translateTopAnim.setDuration(animationTime);
        // FillAfter keeps the heart at its final arc position until the posted removal takes it
        // out of root.
        translateTopAnim.setFillAfter(true);

        final ImageView heart = new ImageView(this);

        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(heart, "scaleX", 0.7f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(heart, "scaleY", 0.7f);
        scaleX.setDuration(1800);
        scaleY.setDuration(1800);

        final ObjectAnimator dropY = ObjectAnimator.ofFloat(heart, "translationY", 200f);
        dropY.setDuration(1800);

        final AnimatorSet scaleSet = new AnimatorSet();
        final AnimatorSet dropSet = new AnimatorSet();

        scaleSet.play(scaleX).with(scaleY);
        dropSet.play(dropY);

        // These start before addView, so their 1800 ms count begins a moment before the heart is
        // first drawn.
        scaleSet.start();
        dropSet.start();

        heart.setBackground(ContextCompat.getDrawable(this, R.drawable.live_other));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Bottom and End place each heart at the lower trailing corner of root before the arc
        // moves it.
        params.gravity = Gravity.BOTTOM | Gravity.END;
        heart.setLayoutParams(params);

        root.addView(heart);

        // The animation begins on the next frame, so the listener set just below is attached in
        // time for onAnimationEnd.
        heart.startAnimation(translateTopAnim);

        translateTopAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("animation end", "animation end");
                animation.cancel();
                // Removal is posted rather than done inside onAnimationEnd, which runs during
                // root's draw pass; changing root's children there could disturb that drawing.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        root.removeView(heart);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Saves the position first, because updateStartPosition reads from the player and does nothing
     * once it is null. Player and trackSelector are both nulled, so the next initializePlayer
     * builds new ones; a second call finds player null and does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            updateStartPosition();
            player.setPlayWhenReady(false);
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Keeps the previous values when no player exists, so onSaveInstanceState after a release
     * still stores the position captured at release time.
     */
    private void updateStartPosition() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
        }
    }

    /**
     * The listener is removed and playback stopped first, so no state or error callback from this
     * player reaches the UI while the screen closes. Result code 101 is set for the caller before
     * finish.
     */
    @Override
    public void onBackPressed() {
        if (player != null) {
            player.removeListener(playerEventListener);
            player.stop();
            player.release();
        }

        releasePlayer();
        setResult(101,new Intent());
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("on start", "on start");
        initializePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Up to API 23 onPause has released the player.
        if (player == null) {
            initializePlayer();
        }
    }

    /**
     * On API 23 and lower the player is released as soon as the activity pauses; on newer versions
     * it keeps playing until onStop, for example while the app is partly visible in multi-window
     * mode.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("on pause ", "on pause live");
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    /**
     * Leaving the foreground ends this screen: playback is shut down and finish is called, so the
     * activity is destroyed and not resumed later.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.e("on stop ", "on stop live");
        if(player!=null){
            Log.e("player not null", "player not null");
            player.removeListener(playerEventListener);
            player.stop();
            player.release();
        }
        releasePlayer();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the socket connected in initSocketConnection; onStop does not close it, so socket
        // events can still arrive until this point.
        mSocket.disconnect();
    }

    /**
     * Returning the superclass result keeps the system's volume handling; the log is the only
     * addition, and onKeyUp does the same for volume up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN){
            Log.e("volume down", "volume down");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
            Log.e("volume up", "volume up");
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stores the live position if a player exists, otherwise the values saved at its release,
     * under the KEY_ constants that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        updateStartPosition();
        outState.putBoolean(KEY_PLAY_WHEN_READY, playWhenReady);
        outState.putInt(KEY_WINDOW, currentWindow);
        outState.putLong(KEY_POSITION, playbackPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only logs the new orientation; no layout or player change is made here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("landscape ", "landscape");
        } else {
            Log.e("potrait  ", "potrait");
        }
    }

    /**
     * Shows at most one HUD; a call while one is showing does nothing. The HUD can be cancelled by
     * the user, but hud then stays non-null, so later calls show nothing until hideProgressDialog
     * runs.
     */
    public void showProgressDialog(){
        if(hud==null){
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.0f)
                    .show();
        }
    }

    /**
     * Dismisses and forgets the HUD so the next showProgressDialog creates a new one; does nothing
     * when none is showing.
     */
    public void hideProgressDialog(){
        if(hud!=null){
            hud.dismiss();
            hud=null;
        }
    }
}
