/*
 * Drives the live screen against the stub server, with a second socket.io client standing in for
 * another viewer. Setup signs in, starts the stub's broadcast, connects that client over websocket
 * and saves one chat message through it. Teardown ends the screen, the client and the broadcast.
 * The tests check the stream address, the chat history, round trips of messages and likes, masking
 * of a forbidden word, the end-of-broadcast result handled by Home, and the display-name sheet.
 * Chat rows are read by binding the adapter directly, so they are read whether or not they are
 * laid out.
 */
package com.callavio.premiereapp.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.premiereapp.Models.User;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.GlobalVariables;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

public class LiveVideoActivityTest extends StubTestBase {

    /**
     * The second viewer; it only connects, emits and records what the server broadcasts.
     */
    private Socket other;
    /**
     * Written by socket callbacks off the main thread and polled by the test thread, hence a
     * copy-on-write list. It holds chat payloads as strings and the marker "liked".
     */
    private final List<String> otherGot = new CopyOnWriteArrayList<>();
    private ActivityController<LiveVideoActivity> controller;
    private HomeActivity home;
    private Intent started;

    @Before
    public void live() throws Exception {
        // LIVE_NOW is static and outlives a test; it is cleared so that fromHome's wait for it to
        // turn true reflects this test's own live check.
        GlobalVariables.LIVE_NOW = false;
        signIn();
        stub.startBroadcast();
        // websocket only: netty-socketio 2.0.14 garbles polling replies of two packets for this client
        IO.Options options = new IO.Options();
        options.transports = new String[] {"websocket"};
        other = IO.socket(stub.socketUrl(), options);
        // Each chat update the server broadcasts is recorded as its first argument's text; say and
        // the send assertions poll this list.
        other.on("updatechatlist", a -> otherGot.add(a[0].toString()));
        other.on("liked", a -> otherGot.add("liked"));
        other.connect();
        // Every test starts with one message in the history, so the screen has a row to show and
        // open() can wait for it.
        say("first");
    }

    @After
    public void end() {
        // controller is set only by open(), so tests that never open the screen skip the lifecycle
        // teardown.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        other.disconnect();
        stub.endBroadcast();
    }

    /** Live tab while live: the stream address is prepared, the history shown, a message goes round. */
    @Test
    public void liveTabOpensStreamAndChat() throws Exception {
        // With "first" from setup this makes two saved messages before the screen opens.
        say("second");
        LiveVideoActivity live = fromHome();

        PlayerView view = live.findViewById(R.id.player_view);
        // The player gets its media item asynchronously, so the test waits before reading the URI.
        waitFor(() -> view.getPlayer().getCurrentMediaItem() != null);
        assertEquals("https://127.0.0.1:1935/live/premiere/playlist.m3u8",
                view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        RecyclerView list = live.findViewById(R.id.live_chat_recycler);
        // The list is newest first: row 0 is "second" and row 1 is "first", which was saved during
        // setup. The trailing space comes from say.
        assertEquals(2, list.getAdapter().getItemCount());
        String me = AppPreferenceManager.getUser().username;
        assertEquals(me + ": first ", row(list, 1));
        assertEquals(me + ": hello all ", send(live, "hello all"));
        // The message must also reach the other viewer, not only come back to this screen.
        waitFor(() -> otherGot.get(otherGot.size() - 1).contains("hello all "));
        // nothing listens at the stream address
        waitFor(() -> {
            // Each poll advances the main looper half a second so that the player's failure and
            // the toast it triggers can happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "Premiere is not Live".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void forbiddenWordIsMasked() {
        LiveVideoActivity live = open();
        // The five letters of the word become five asterisks, both in the local row and in what
        // the other viewer receives.
        assertTrue(send(live, "oh damn it").endsWith(": oh ***** it "));
        waitFor(() -> otherGot.get(otherGot.size() - 1).contains("oh ***** it "));
    }

    @Test
    public void likeReachesEveryClient() {
        LiveVideoActivity live = open();
        // A one-element array lets the anonymous listener change a count the lambdas below can
        // read; each child added to the root is taken as one heart.
        int[] hearts = new int[1];
        ((ViewGroup) live.findViewById(R.id.root)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                hearts[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // A local like must reach the other viewer as "liked" and draw one heart here.
        live.findViewById(R.id.heart_delete).performClick();
        waitFor(() -> otherGot.contains("liked"));
        waitFor(() -> hearts[0] == 1);
        // A like sent by the other client with this user's token must draw a second heart, so
        // likes from any client reach the screen.
        other.emit("like-session", AppPreferenceManager.getToken());
        waitFor(() -> hearts[0] == 2);
    }

    /** The end dialog's OK closes with 101; Home then rechecks live and returns to the Home tab. */
    @Test
    public void broadcastEndClosesWith101() {
        LiveVideoActivity live = fromHome();
        PlayerView view = live.findViewById(R.id.player_view);
        waitFor(() -> view.getPlayer().getCurrentMediaItem() != null);
        // Ending the broadcast while the screen plays makes the activity show an alert dialog,
        // which the test waits for.
        stub.endBroadcast();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Live stream ended", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's posted work run, so that finish and the result
        // code are set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isFinishing());
        assertEquals(101, shadowOf(live).getResultCode());

        // Robolectric does not route the result back on its own, so Home is handed the same intent
        // and code 101 by hand.
        shadowOf(home).receiveResult(started, 101, shadowOf(live).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Home rechecks the broadcast after the result and now finds it ended, which clears
        // LIVE_NOW.
        waitFor(() -> !GlobalVariables.LIVE_NOW);
        assertEquals(0, ((TabLayout) home.findViewById(R.id.navigation)).getSelectedTabPosition());
    }

    @Test
    public void nameSheetForUserWithoutName() {
        User user = AppPreferenceManager.getUser();
        // An empty username makes focusing the comment field open the display-name sheet instead
        // of letting the user type.
        user.username = "";
        AppPreferenceManager.setUser(user);
        LiveVideoActivity live = open();
        live.findViewById(R.id.et_comment).requestFocus();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        EditText name = sheet.findViewById(R.id.et_displayname);

        // Five characters is one short of the six-character minimum, so the sheet stays open and
        // shows the range message.
        name.setText("abcde");
        sheet.findViewById(R.id.btn_change_name).performClick();
        assertEquals("Display name should be minimum of 6 characters and less than 12 characters.",
                ((TextView) sheet.findViewById(R.id.message_other)).getText().toString());

        // Six characters is accepted: the sheet closes, the stored user takes the name, and later
        // messages carry it.
        name.setText("viewer");
        sheet.findViewById(R.id.btn_change_name).performClick();
        waitFor(() -> !sheet.isShowing());
        assertEquals("viewer", AppPreferenceManager.getUser().username);
        assertEquals("viewer: hi ", send(live, "hi"));
    }

    /**
     * Opens the live screen the way a user does: Home must see the broadcast as live before tab 1
     * starts the live screen. The intent is kept so that results can be delivered back to Home.
     */
    private LiveVideoActivity fromHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> GlobalVariables.LIVE_NOW);
        ((TabLayout) home.findViewById(R.id.navigation)).getTabAt(1).select();
        // getNextStartedActivity takes the intent off the shadow's queue, so it can be read only
        // once.
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveVideoActivity.class.getName(), started.getComponent().getClassName());
        return open(started);
    }

    private LiveVideoActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), LiveVideoActivity.class));
    }

    /** Starts the screen and waits until it shows the chat history, so no send races it. */
    private LiveVideoActivity open(Intent intent) {
        controller = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.live_chat_recycler);
        // Waiting for the history keeps a later send from being counted before the history rows
        // arrive.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return controller.get();
    }

    /** Types and sends a comment; returns the newest chat row, "name: message", once it has come back. */
    private static String send(LiveVideoActivity live, String text) {
        RecyclerView list = live.findViewById(R.id.live_chat_recycler);
        // The row count is taken before sending so that exactly one new row marks the message's
        // return from the server.
        int rows = list.getAdapter().getItemCount();
        ((EditText) live.findViewById(R.id.et_comment)).setText(text);
        live.findViewById(R.id.live_send).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == rows + 1);
        // Row 0 is the newest one, so it is the message just sent.
        return row(list, 0);
    }

    private void say(String text) throws Exception {
        int before = otherGot.size();
        // The other client saves the message under the signed-in user's token, so it is attributed
        // to that user. A trailing space is added to match what the screen displays.
        other.emit("save-message", new JSONObject().put("token", AppPreferenceManager.getToken()).put("message", text + " "));
        // The wait ends once the server has broadcast anything new to the other viewer, which the
        // test takes as the message having been saved.
        waitFor(() -> otherGot.size() > before);
    }

    private static String row(RecyclerView list, int i) {
        // A fresh view holder is created and bound to position i, so rows that are off screen or
        // not yet laid out can still be read.
        LiveChatAdapter.MyViewHolder h = (LiveChatAdapter.MyViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, i);
        return h.name.getText() + ": " + h.message.getText();
    }
}
