/*
 * Walks the user through a password reset on a single screen, using the step counter to decide
 * which fields are visible and which request attemptStep sends. Each tap on continue checks the
 * current fields locally and shows the first problem in the slide-down banner. When the input is
 * valid, it sends one request and lets StepNotify act on the reply. The e-mail and code the server
 * accepted are stored so the later steps can send them again.
 */
package com.callavio.premiereapp.Views.ForgetPassword;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callavio.premiereapp.Models.Response.APIResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.BaseActivity;
import com.callavio.premiereapp.Views.LoginActivity;

import java.util.HashMap;

/**
 * Password reset in three steps on one screen: the e-mail gets a reset code, the code is checked,
 * then a new password is set and sign-in opens with the "reset" heading.
 */
public class ForgetPasswordActivity extends BaseActivity {

    EditText et_forget_email, et_forget_code, et_forget_password, et_forget_confirm;
    TextView forget_title, message, message_other;
    RelativeLayout relative_signup, cross_back_signup_error_icon;
    Button btn_forget_continue;

    // 0 e-mail, 1 code, 2 new password
    private int step = 0;
    /**
     * Set only after a step's input passes the local checks; step 1 sends email with the code, and
     * step 2 sends code with the new password.
     */
    private String email, code;

    /**
     * Taps within 600 ms of the last one are dropped, so a double tap cannot send the same request
     * twice.
     */
    SingleClickListener onClickListener = new SingleClickListener() {
        @Override
        public void performClick(View view) {
            switch (view.getId()) {
                case R.id.cross_back_signup_error_icon:
                    GlobalFunctions.slideToTop(relative_signup);
                    break;
                case R.id.btn_forget_continue:
                    attemptStep();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        forget_title = findViewById(R.id.forget_title);
        et_forget_email = findViewById(R.id.et_forget_email);
        et_forget_code = findViewById(R.id.et_forget_code);
        et_forget_password = findViewById(R.id.et_forget_password);
        et_forget_confirm = findViewById(R.id.et_forget_confirm);
        btn_forget_continue = findViewById(R.id.btn_forget_continue);
        relative_signup = findViewById(R.id.relative_signup);
        cross_back_signup_error_icon = findViewById(R.id.cross_back_signup_error_icon);
        message = findViewById(R.id.message);
        message_other = findViewById(R.id.message_other);

        btn_forget_continue.setOnClickListener(onClickListener);
        cross_back_signup_error_icon.setOnClickListener(onClickListener);
    }

    private void attemptStep() {
        // A fresh body for each attempt, so no key from an earlier step is carried over.
        HashMap<String, Object> body = new HashMap<>();
        if (step == 0) {
            String email = et_forget_email.getText().toString();
            // The empty check comes before the format check, so a blank field gets the "required"
            // message instead of the "valid email" one.
            if (TextUtils.isEmpty(email)) {
                GlobalFunctions.slideToOtherVisible(relative_signup, "E-mail field is required.", message, message_other);
            } else if (!GlobalFunctions.isEmailValid(email)) {
                GlobalFunctions.slideToOtherVisible(relative_signup, "Please provide a valid email.", message, message_other);
            } else {
                this.email = email;
                body.put("email", email);
                // The HUD stays up until StepNotify hides it on either outcome.
                showProgressDialog();
                ApiUtils.forgetPassword(this, body, new StepNotify());
            }
        } else if (step == 1) {
            String code = et_forget_code.getText().toString();
            if (TextUtils.isEmpty(code)) {
                GlobalFunctions.slideToOtherVisible(relative_signup, "Code field is required.", message, message_other);
            } else {
                this.code = code;
                // The e-mail field is hidden by this step, so the address stored in step 0 is
                // used.
                body.put("email", email);
                body.put("code", code);
                showProgressDialog();
                ApiUtils.validateToken(this, body, new StepNotify());
            }
        } else {
            String password = et_forget_password.getText().toString();
            String confirm = et_forget_confirm.getText().toString();
            // The checks run in order and only the first failure shows: "abc" gets the length
            // message, and "Password1" with confirm "Password2" gets the mismatch message.
            if (TextUtils.isEmpty(password)) {
                GlobalFunctions.slideToOtherVisible(relative_signup, "Password field is required.", message, message_other);
            } else if (!GlobalFunctions.isPasswordValid(password)) {
                GlobalFunctions.slideToOtherVisible(relative_signup, "ERROR. Password must be at least 8 characters and should include one uppercase.", message, message_other);
            } else if (TextUtils.isEmpty(confirm)) {
                GlobalFunctions.slideToOtherVisible(relative_signup, "Confirm password field is required.", message, message_other);
            } else if (!password.equals(confirm)) {
                GlobalFunctions.slideToOtherVisible(relative_signup, "The passwords do not match Try again.", message, message_other);
            } else {
                body.put("code", code);
                body.put("password", password);
                showProgressDialog();
                ApiUtils.changePassword(this, body, new StepNotify());
            }
        }
    }

    /**
     * Moves to the next step on success; the last step opens sign-in. A refusal shows the
     * server's message in the banner.
     */
    private class StepNotify implements Notify {
        @Override
        public void onSuccess(boolean isSuccess, Object object) {
            // The HUD is hidden before any branch, so it never stays up after a reply.
            hideProgressDialog();
            // A false isSuccess leaves step unchanged, so the user can tap again and retry the
            // same step.
            if (isSuccess) {
                APIResponse result = (APIResponse) object;
                // When the server sets error, its message goes in the banner and the step stays
                // the same.
                if (!result.error) {
                    // Hides any earlier error banner before the screen moves on.
                    GlobalFunctions.slideToTop(relative_signup);
                    // Incremented before the checks, so step 1 here means the e-mail was just
                    // accepted, and 3 means the password was set.
                    step++;
                    if (step == 1) {
                        forget_title.setText("Enter the code sent to your e-mail");
                        et_forget_email.setVisibility(View.GONE);
                        et_forget_code.setVisibility(View.VISIBLE);
                    } else if (step == 2) {
                        forget_title.setText("Set a new password");
                        et_forget_code.setVisibility(View.GONE);
                        et_forget_password.setVisibility(View.VISIBLE);
                        et_forget_confirm.setVisibility(View.VISIBLE);
                    } else {
                        goToLoginActivity();
                    }
                } else {
                    GlobalFunctions.slideToOtherVisible(relative_signup, result.message, message, message_other);
                }
            } else {
                Toast.makeText(ForgetPasswordActivity.this, "Api request Error", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail() {
            hideProgressDialog();
            // A failed call keeps the current step and the entered text, so a retry resends the
            // same request.
            Toast.makeText(ForgetPasswordActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * CLEAR_TOP replaces the sign-in screen below this one, so it shows "Password Changed
     * Successfully!".
     */
    private void goToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The "reset" value under "key" tells sign-in to show its password-changed heading.
        intent.putExtra("key", "reset");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes this screen, so Back from sign-in does not return to the reset flow.
        finish();
    }
}
