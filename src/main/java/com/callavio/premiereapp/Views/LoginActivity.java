/*
 * Runs the sign-in screen: it checks the two input fields, logs the user in with two network calls
 * in a row, and then moves to the home screen. A click on the submit button reaches attemptLogin,
 * which passes non-empty input to doLogin. When that call succeeds, the returned token is saved
 * and getUserDetail runs. getUserDetail stores the user record, subscribes to an FCM topic and
 * opens HomeActivity on a cleared task. Errors reported by the server slide the message panel into
 * view, while failed requests show a toast. The "key" extra of the launching intent decides which
 * heading is shown.
 */
package com.callavio.premiereapp.Views;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
import com.callavio.premiereapp.Models.Response.APIResponse;
import com.callavio.premiereapp.Models.Response.UserInfoResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.ForgetPassword.ForgetPasswordActivity;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    /**
     * These views are bound in initView, so they stay null until onCreate has run.
     */
    TextInputEditText et_loginemail, et_loginpassword;
    TextView login_register, signin_text, click_text, message, message_other;
    LinearLayout click_here, register_id;
    ImageView password_eye, password_close, bubbleImage;
    RelativeLayout relative_signup, cross_back_signup_error_icon;
    CheckBox remember_checkbox;
    Button btn_server_login;

    /**
     * One listener serves six views, and it tells them apart only by view id. These are the views
     * wired in initView.
     */
    SingleClickListener onClickListener = new SingleClickListener() {
        @Override
        public void performClick(View view) {
            // Ids not listed here do nothing.
            switch (view.getId()) {
                // Only one of the two icons is visible at a time. Tapping the eye masks the
                // password, and tapping the close icon shows it, so each tap flips the state and
                // swaps the icons.
                case R.id.password_eye:
                    togglePwd(false);
                    break;
                // Hides the error panel by sliding it back up. slideToOtherVisible brings it down.
                case R.id.cross_back_signup_error_icon:
                    GlobalFunctions.slideToTop(relative_signup);
                    break;
                case R.id.password_close:
                    togglePwd(true);
                    break;
                case R.id.login_register:
                    goToSignupActivity();

                    break;
                case R.id.click_here:
                    goToForgetPasswordActivity();
                    break;
                case R.id.btn_server_login:
                    attemptLogin();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
    }

    /**
     * This must run after setContentView, because findViewById searches the inflated layout and
     * would return null before it.
     */
    private void initView(){
        bubbleImage = findViewById(R.id.GifImageView);
        Glide.with(this).load(R.drawable.bg_bubble_dark).into(bubbleImage);
        et_loginemail = findViewById(R.id.et_loginemail);
        et_loginpassword = findViewById(R.id.et_loginpassword);
        remember_checkbox = findViewById(R.id.remember_checkbox);
        signin_text = findViewById(R.id.signin_text);
        click_text = findViewById(R.id.click_text);
        register_id = findViewById(R.id.register_id);
        click_here = findViewById(R.id.click_here);
        login_register = findViewById(R.id.login_register);
        password_close = findViewById(R.id.password_close);
        password_eye = findViewById(R.id.password_eye);
        btn_server_login = findViewById(R.id.btn_server_login);
        relative_signup = findViewById(R.id.relative_signup);
        cross_back_signup_error_icon = findViewById(R.id.cross_back_signup_error_icon);
        message = findViewById(R.id.message);
        message_other = findViewById(R.id.message_other);

        btn_server_login.setOnClickListener(onClickListener);
        password_close.setOnClickListener(onClickListener);
        password_eye.setOnClickListener(onClickListener);
        click_here.setOnClickListener(onClickListener);
        login_register.setOnClickListener(onClickListener);
        cross_back_signup_error_icon.setOnClickListener(onClickListener);

        // The checkbox is always hidden, and nothing in this class reads its state.
        remember_checkbox.setVisibility(View.GONE);

        // The heading depends on the "key" extra. With "reset", it says the password was changed
        // and the register row is hidden. Any other value, such as the "prelogin" that
        // SignupActivity sends, or no extra at all, shows "Sign In" with the register row.
        Intent intent = getIntent();
        if(intent != null ){
            String key = intent.getStringExtra("key");
            if("reset".equals(key) ){
                signin_text.setText("Password Changed Successfully!");
                register_id.setVisibility(View.GONE);
            } else {
                signin_text.setText("Sign In");
                register_id.setVisibility(View.VISIBLE);
            }
        }else {
            signin_text.setText("Sign In");
            register_id.setVisibility(View.VISIBLE);
        }

        // The underline flag is ORed into the existing paint flags, so flags that are already set
        // stay on.
        click_text.setPaintFlags(click_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * showPassword true removes the transformation, so the password shows as plain text and the
     * eye icon is offered. false masks the password and offers the close icon.
     */
    private void togglePwd(boolean showPassword){
        if(showPassword) {
            password_eye.setVisibility(View.VISIBLE);
            password_close.setVisibility(View.GONE);
            et_loginpassword.setTransformationMethod(null);
        } else {
            password_eye.setVisibility(View.GONE);
            password_close.setVisibility(View.VISIBLE);
            et_loginpassword.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * Unlike goToSignupActivity, this applies the enter and exit animations.
     */
    private void goToForgetPasswordActivity(){
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void goToSignupActivity(){
        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
    }

    private void goToHomeActivity(){
        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task means Back from HomeActivity cannot return to this login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Fields are checked in order, and only the first failure is shown. For example, if both are
     * empty, only "E-mail field is required." appears. TextUtils.isEmpty lets a string of only
     * spaces through, and the email format is not checked here.
     */
    private void attemptLogin() {
        String email = et_loginemail.getText().toString();
        String password = et_loginpassword.getText().toString();

        if (TextUtils.isEmpty(email)) {
            GlobalFunctions.slideToOtherVisible(relative_signup, "E-mail field is required.", message, message_other);
        } else if (TextUtils.isEmpty(password)) {
            GlobalFunctions.slideToOtherVisible(relative_signup, "Password field is required.", message, message_other);
        } else {
            doLogin(email, password);
        }
    }

    /**
     * The request body has four keys: the typed email or username, the password, the stored FCM
     * token under "token", and the fixed platform type "android".
     */
    private void doLogin(String email, String password){
        String fcmToken = AppPreferenceManager.getFCMToken();

        HashMap<String, Object> body = new HashMap<>();
        body.put("email_or_username", email);
        body.put("password", password);
        body.put("token", fcmToken);
        body.put("type", "android");

        // The dialog stays up until one of the two callbacks below hides it.
        showProgressDialog();

        ApiUtils.login(this, body, new Notify() {
            @Override
            public void onSuccess(boolean isSuccess, Object object) {
                hideProgressDialog();
                if(isSuccess){
                    // With isSuccess true, the object is cast to APIResponse. Its error flag then
                    // separates a server-side rejection from a login that succeeded.
                    APIResponse result = (APIResponse) object;
                    if(!result.error ) {
                        // if success; save token and fetch user detail
                        String token = (String) result.data;
                        // The token is saved before getUserDetail starts, so it is already in
                        // preferences when the follow-up request is made.
                        AppPreferenceManager.setToken(token);
                        getUserDetail();
                    } else {
                        // else : show screen about the login failed reason.
                        GlobalFunctions.slideToOtherVisible(relative_signup, result.message, message, message_other);
                    }
                } else {
                    // isSuccess false and onFail show different toasts. Neither one opens the
                    // message panel.
                    Toast.makeText(LoginActivity.this, "Api request Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                hideProgressDialog();
                Toast.makeText(LoginActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the profile of the user who has just logged in. On success it stores the user,
     * starts the topic subscription and leaves this screen. An error flag from the server is shown
     * in the message panel.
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

                        // The subscription runs on its own, and the move to HomeActivity does not
                        // wait for it to finish.
                        subscribeTopic();

                        goToHomeActivity();
                    } else {
                        GlobalFunctions.slideToOtherVisible(relative_signup, userInfoResponse.message, message, message_other);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "Api request Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                hideProgressDialog();
                Toast.makeText(LoginActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The result is only written to the debug log, so a failed subscription does not block or undo
     * the login.
     */
    public void subscribeTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("PREMIERE_PRODUCTION")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "FCM Topic subscription is success: topic: PREMIERE_PRODUCTION";
                        if (!task.isSuccessful()) {
                            msg = "FCM Topic subscription is failed: topic: PREMIERE_PRODUCTION";
                        }
                        Log.d("MainActivity", msg);
                    }
                });
    }
}
