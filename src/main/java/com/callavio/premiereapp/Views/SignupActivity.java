/*
 * Runs the registration screen, with a background video played inside player_wrapper. The continue
 * button calls attemptSignup, which checks the email's presence and format, the password's
 * presence and rule, and the terms checkbox. Only input that passes every check reaches
 * doRegister. When registration succeeds, the returned token is saved and getUserDetail stores the
 * user and opens HomeActivity. The video player exists only between onResume and release. Release
 * happens in onPause up to API level 23 (Marshmallow) and in onStop after that.
 */
package com.callavio.premiereapp.Views;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.textfield.TextInputEditText;
import com.callavio.premiereapp.Models.Response.APIResponse;
import com.callavio.premiereapp.Models.Response.UserInfoResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.SingleClickListener;

import java.util.HashMap;

public class SignupActivity extends BaseActivity {

    LinearLayout btn_signup_back;
    TextView login, terms_of_signup_use, privacy_signup;
    Button btn_signup_continue;
    ImageView password_sclose, password_seye;
    RelativeLayout relative_signup, cross_back_signup_error_icon;
    CheckBox check_over;
    TextInputEditText et_email, et_password;

    // player
    FrameLayout player_wrapper;
    /**
     * This is null after releasePlayer and is set again on the next onResume.
     */
    SimpleExoPlayer videoPlayer;
    private DefaultTrackSelector trackSelector;

    TextView message, message_other;

    /**
     * One listener serves nine views, and it tells them apart only by view id.
     */
    SingleClickListener onClickListener = new SingleClickListener() {
        @Override
        public void performClick(View view) {
            switch (view.getId()){
                case R.id.btn_signup_back:
                    finish();
                    break;
                // Both the login link and the text of the error panel lead to the login screen.
                case R.id.login :
                case R.id.message :
                    goToLoginActivity();
                    break;
                case R.id.btn_signup_continue :
                    attemptSignup();
                    break;
                case R.id.terms_of_signup_use:
                    openExternalUrl("terms-of-use");
                    break;
                case R.id.privacy_signup:
                    openExternalUrl("privacy");
                    break;
                // The panel is set to GONE before the slide animation is started on it.
                case R.id.cross_back_signup_error_icon:
                    relative_signup.setVisibility(View.GONE);
                    GlobalFunctions.slideToTop(relative_signup);
                    break;
                // The two icons swap as in LoginActivity. Tapping the eye masks the password, and
                // tapping the close icon shows it.
                case R.id.password_seye:
                    togglePwd(false);
                    break;
                case R.id.password_sclose:
                    togglePwd(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        initView();
    }

    private void initView(){
        btn_signup_back = findViewById(R.id.btn_signup_back);
        relative_signup = findViewById(R.id.relative_signup);
        message_other = findViewById(R.id.message_other);
        login = findViewById(R.id.login);
        btn_signup_continue = findViewById(R.id.btn_signup_continue);
        terms_of_signup_use = findViewById(R.id.terms_of_signup_use);
        privacy_signup = findViewById(R.id.privacy_signup);
        message = findViewById(R.id.message);
        cross_back_signup_error_icon = findViewById(R.id.cross_back_signup_error_icon);
        password_sclose = findViewById(R.id.password_sclose);
        password_seye = findViewById(R.id.password_seye);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        check_over = findViewById(R.id.check_over);
        // Only the container is bound here. The player that draws into it is built in onResume.
        player_wrapper = findViewById(R.id.player_wrapper);

        btn_signup_back.setOnClickListener(onClickListener);
        login.setOnClickListener(onClickListener);
        btn_signup_continue.setOnClickListener(onClickListener);
        terms_of_signup_use.setOnClickListener(onClickListener);
        privacy_signup.setOnClickListener(onClickListener);
        message.setOnClickListener(onClickListener);
        cross_back_signup_error_icon.setOnClickListener(onClickListener);
        password_seye.setOnClickListener(onClickListener);
        password_sclose.setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new track selector and player are built on every resume, because releasePlayer sets
        // both fields to null. A player still held from a pause without a stop is released first.
        releasePlayer();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        videoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(new DefaultBandwidthMeter()).build();

        GlobalFunctions.playBackgroundVideo(this, player_wrapper, videoPlayer);
    }


    @Override
    public void onPause() {
        super.onPause();
        // From API 24 an activity can be paused while it is still visible in multi-window mode. So
        // on newer versions the release waits for onStop, and on API 23 or lower it happens on
        // pause. For example, a device on API 23 releases in onPause, while one on API 24 keeps
        // playing until onStop.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    /**
     * The null check makes repeated calls harmless, which matters because onPause, onStop and
     * onResume can all call this method.
     */
    private void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
            trackSelector = null;
        }
    }

    /**
     * Appends the given path to a fixed base address and opens it with ACTION_VIEW. For example,
     * "privacy" becomes that base followed by privacy.
     */
    private void openExternalUrl(String endpoint){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://static.example/" + endpoint));
        startActivity(browserIntent);
    }

    /**
     * true removes the transformation so the password reads as plain text and shows the eye icon.
     * false masks the password and shows the close icon.
     */
    private void togglePwd(boolean showPassword){
        if(showPassword) {
            password_seye.setVisibility(View.VISIBLE);
            password_sclose.setVisibility(View.GONE);
            et_password.setTransformationMethod(null);
        } else {
            password_seye.setVisibility(View.GONE);
            password_sclose.setVisibility(View.VISIBLE);
            et_password.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    private void goToLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        // "prelogin" is not "reset", so LoginActivity shows its normal "Sign In" heading. This
        // activity is not finished, so it stays under the login screen.
        intent.putExtra("key", "prelogin");
        startActivity(intent);
    }

    private void goToHomeActivity(){
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Checks run in a fixed order and report only the first failure. An unchecked terms box is
     * reported only after the email and password both pass. The password rule itself lives in
     * GlobalFunctions.isPasswordValid, and the text here only describes it.
     */
    private void attemptSignup() {
        String email = et_email.getText().toString();
        String password = et_password.getText().toString();

        if(TextUtils.isEmpty(email)) {
            GlobalFunctions.slideToOtherVisible(relative_signup, "E-mail field is required.", message, message_other);
        } else if(!GlobalFunctions.isEmailValid(email)) {
            GlobalFunctions.slideToOtherVisible(relative_signup, "Please provide a valid email.", message, message_other);
        } else if(TextUtils.isEmpty(password)) {
            GlobalFunctions.slideToOtherVisible(relative_signup, "Password field is required.", message, message_other);
        } else if(!GlobalFunctions.isPasswordValid(password)) {
            GlobalFunctions.slideToOtherVisible(relative_signup, "ERROR. Password must be at least 8 characters and should include one uppercase.", message, message_other);
        } else if(!check_over.isChecked()) {
            GlobalFunctions.slideToOtherVisible(relative_signup, "Please check the terms and privacy.", message, message_other);
        } else {
            doRegister(email, password);
        }
    }

    private void doRegister(String email, String password) {
        String fcmToken = AppPreferenceManager.getFCMToken();

        // The email is sent as both "email" and "username". The two boolean flags go in as Boolean
        // objects, which is why the map holds Object values.
        HashMap<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        body.put("username", email);
        body.put("token", fcmToken);
        body.put("type", "android");
        body.put("is_update", true);
        body.put("is_cookies", true);

        showProgressDialog();

        ApiUtils.signup(this, body, new Notify() {
            @Override
            public void onSuccess(boolean isSuccess, Object object) {
                // The dialog is hidden first in each callback, whatever the outcome.
                hideProgressDialog();
                if(isSuccess) {
                    APIResponse result = (APIResponse) object;
                    if(!result.error ) {
                        // if success; save token and fetch user detail
                        String token = (String) result.data;
                        AppPreferenceManager.setToken(token);
                        getUserDetail();
                        // The log line holds only fixed text, not the token, and it runs after
                        // getUserDetail has been started.
                        Log.d("===Signup_respose===", "token received");
                    } else {
                        // else : show screen about the sign-up failed reason.
                        GlobalFunctions.slideToOtherVisible(relative_signup, result.message, message, message_other);
                    }
                } else {
                    Toast.makeText(SignupActivity.this, "Api request Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                hideProgressDialog();
                Toast.makeText(SignupActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unlike the login flow, it stores the user and goes straight to HomeActivity with no topic
     * subscription.
     */
    private void getUserDetail() {
        ApiUtils.getUserInfo(this, new Notify() {
            @Override
            public void onSuccess(boolean isSuccess, Object body) {
                hideProgressDialog();
                if(isSuccess) {
                    UserInfoResponse userInfoResponse = (UserInfoResponse) body;
                    if(!userInfoResponse.error) {
                        AppPreferenceManager.setUser(userInfoResponse.data);
                        // This uses the same cleared task as LoginActivity, so both this screen
                        // and any login screen under it are removed.
                        goToHomeActivity();
                    } else {
                        GlobalFunctions.slideToOtherVisible(relative_signup, userInfoResponse.message, message, message_other);
                    }
                } else {
                    Toast.makeText(SignupActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                hideProgressDialog();
                Toast.makeText(SignupActivity.this, "Api request Error", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
