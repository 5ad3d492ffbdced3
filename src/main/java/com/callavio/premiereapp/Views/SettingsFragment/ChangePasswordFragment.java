/*
 * Lets the user set a new password after checking it on the device. Each of the two password
 * fields has a pair of eye icons that swap visibility and switch the field between masked and
 * plain text. The submit button runs attemptChangePwd, which stops at the first failed check and
 * shows its message in the sliding error panel. Only when every check passes is doChangePwd
 * called, and it sends the password alone through ApiUtils.updatePassword. On a success without an
 * error flag, the shared ACCOUNT_CHANGE value is set and the fragment pops itself off the back
 * stack.
 */
package com.callavio.premiereapp.Views.SettingsFragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.callavio.premiereapp.Models.Response.APIResponse;
import com.callavio.premiereapp.Models.User;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.GlobalVariables;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.HomeActivity;

import java.util.HashMap;

public class ChangePasswordFragment extends Fragment {
    /**
     * Set in onAttach. It supplies the Context for the request, dialogs and toasts, and the
     * fragment manager that is popped on success.
     */
    private HomeActivity activityParent = null;
    private RelativeLayout relative_signup;
    private TextInputEditText et_change_password;
    private TextInputEditText et_change_confirm_password;
    /**
     * Each field has two icons, and one of each pair is shown at a time: ceye/cclose for the new
     * password, cceye/ccclose for the confirmation.
     */
    private ImageView password_ceye;
    private ImageView password_cclose;
    private ImageView password_cceye;
    private ImageView password_ccclose;
    private User user;
    private TextView message, message_other;

    public ChangePasswordFragment() {
    }

    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = AppPreferenceManager.getUser();
    }

    /**
     * Dispatches on view id. Clicking the visible icon of a pair calls the toggle that hides it
     * and shows the other, so only one icon of each pair is visible.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void performClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.cross_back_signup_error_icon:
                    GlobalFunctions.slideToTop(relative_signup);
                    break;
                case R.id.password_ceye:
                    toggleCPwd(false);
                    break;
                case R.id.password_cclose:
                    toggleCPwd(true);
                    break;
                case R.id.password_cceye:
                    toggleCCPwd(false);
                    break;
                case R.id.password_ccclose:
                    toggleCCPwd(true);
                    break;
                case R.id.btn_changeconfirmpassword:
                    attemptChangePwd();
                    break;
                // Cancel clears both fields but leaves the masking state and the error panel as
                // they are.
                case R.id.cancel_change_button:
                    et_change_password.setText("");
                    et_change_confirm_password.setText("");
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_password, container, false);
        relative_signup = v.findViewById(R.id.relative_signup);
        message = v.findViewById(R.id.message);
        message_other = v.findViewById(R.id.message_other);
        et_change_password = v.findViewById(R.id.et_change_password);
        et_change_confirm_password = v.findViewById(R.id.et_change_confirm_password);
        RelativeLayout cross = v.findViewById(R.id.cross_back_signup_error_icon);
        password_ceye = v.findViewById(R.id.password_ceye);
        password_cclose = v.findViewById(R.id.password_cclose);
        password_cceye = v.findViewById(R.id.password_cceye);
        password_ccclose = v.findViewById(R.id.password_ccclose);
        Button btn_changeconfirmpassword = v.findViewById(R.id.btn_changeconfirmpassword);
        Button cancel_change_button = v.findViewById(R.id.cancel_change_button);

        cross.setOnClickListener(clickListener);
        password_ceye.setOnClickListener(clickListener);
        password_cclose.setOnClickListener(clickListener);
        password_cceye.setOnClickListener(clickListener);
        password_ccclose.setOnClickListener(clickListener);
        btn_changeconfirmpassword.setOnClickListener(clickListener);
        cancel_change_button.setOnClickListener(clickListener);
        return v;
    }

    /**
     * When isShow is true, the field shows plain text because its transformation is removed, and
     * the eye icon stays visible. When it is false, the field is masked again with a new
     * PasswordTransformationMethod and the close icon is shown.
     */
    private void toggleCPwd(boolean isShow) {
        if (isShow) {
            password_ceye.setVisibility(View.VISIBLE);
            password_cclose.setVisibility(View.GONE);
            et_change_password.setTransformationMethod(null);

        } else {
            password_ceye.setVisibility(View.GONE);
            password_cclose.setVisibility(View.VISIBLE);
            et_change_password.setTransformationMethod(new PasswordTransformationMethod());

        }
    }

    /**
     * Same as toggleCPwd, applied to the confirmation field and its own icon pair.
     */
    private void toggleCCPwd(boolean isShow) {
        if (isShow) {
            password_cceye.setVisibility(View.VISIBLE);
            password_ccclose.setVisibility(View.GONE);
            et_change_confirm_password.setTransformationMethod(null);

        } else {
            password_cceye.setVisibility(View.GONE);
            password_ccclose.setVisibility(View.VISIBLE);
            et_change_confirm_password.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: an empty password, a
     * password rejected by GlobalFunctions.isPasswordValid, an empty confirmation, then a
     * mismatch. The match uses equals, so case and surrounding spaces count. For example, a valid
     * password with an empty confirmation reports the missing confirmation, not a mismatch.
     */
    private void attemptChangePwd() {
        String password = et_change_password.getText().toString();
        String confirm_password = et_change_confirm_password.getText().toString();

        if (TextUtils.isEmpty(password)) {
            GlobalFunctions.slideToOtherVisible(relative_signup, "Password field is required.", message, message_other);
        } else if (!GlobalFunctions.isPasswordValid(password)) {
            GlobalFunctions.slideToOtherVisible(relative_signup, "ERROR. Password must be at least 8 characters and should include one uppercase.", message, message_other);
        } else if (TextUtils.isEmpty(confirm_password)) {
            GlobalFunctions.slideToOtherVisible(relative_signup, "Confirm password field is required.", message, message_other);
        } else if (!password.equals(confirm_password)) {
            GlobalFunctions.slideToOtherVisible(relative_signup, "The passwords do not match Try again.", message, message_other);

        } else {
            doChangePwd(password);
        }
    }

    private void doChangePwd(String password) {
        HashMap<String, Object> params = new HashMap<>();
        // Only the new password goes into the request; the confirmation is checked locally and is
        // not sent.
        params.put("password", password);
        // Each callback hides the dialog before anything else, so it is dismissed on every
        // outcome.
        activityParent.showProgressDialog();
        ApiUtils.updatePassword(activityParent, params, new Notify() {
            @Override
            public void onSuccess(boolean result, Object response) {
                activityParent.hideProgressDialog();
                if (result) {
                    APIResponse res = (APIResponse) response;
                    if (!res.error) {
                        // Writes 3 to the shared static, where the number screen writes 2, before
                        // leaving the screen.
                        GlobalVariables.ACCOUNT_CHANGE=3;
                        activityParent.getSupportFragmentManager().popBackStack();

                    } else {
                        // A server-side rejection keeps the user on this screen, with the server's
                        // message shown in the error panel.
                        GlobalFunctions.slideToOtherVisible(relative_signup, res.message, message, message_other);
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
        // Only HomeActivity is accepted as host; any other Context makes attachment throw.
        if (context instanceof HomeActivity) {
            activityParent = (HomeActivity) context;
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
