/*
 * Lets the user change the account e-mail. It shows the current cached address, checks the new
 * address and its confirmation locally, then sends the new address to the server. A successful
 * change does not update the cached user: it clears all stored preferences and restarts the host
 * activity with that activity's own launch intent. onCreate loads the user for the current-address
 * line, and onAttach stores the HomeActivity that owns the progress dialog and the restart.
 */
package com.callavio.premiereapp.Views.SettingsFragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.HomeActivity;

import java.util.HashMap;

public class ChangeEmailFragment extends Fragment {

    TextView message;
    TextView message_other;
    RelativeLayout relative_signup;
    /**
     * The new address and its confirmation; both are read only when the change button is tapped.
     */
    TextInputEditText et_change_email;
    TextInputEditText et_change_confirm_email;
    TextView current_email_text;
    private User user;

    private HomeActivity activityParent = null;

    public ChangeEmailFragment() {
        // Required empty public constructor
    }

    public static ChangeEmailFragment newInstance() {
        ChangeEmailFragment fragment = new ChangeEmailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onCreateView reads the email field for the current-address line.
        this.user = AppPreferenceManager.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_change_email, container, false);

        relative_signup=rootView.findViewById(R.id.relative_signup);
        message=rootView.findViewById(R.id.message);
        message_other=rootView.findViewById(R.id.message_other);
        et_change_email=rootView.findViewById(R.id.et_change_email);
        et_change_confirm_email=rootView.findViewById(R.id.et_change_confirm_email);
        current_email_text=rootView.findViewById(R.id.current_email_text);
        RelativeLayout cross_back_signup_error_icon=rootView.findViewById(R.id.cross_back_signup_error_icon);

        Button btn_change_email=rootView.findViewById(R.id.btn_change_email);
        Button btn_cancel_email=rootView.findViewById(R.id.btn_cancel_email);

        cross_back_signup_error_icon.setOnClickListener(clickListener);
        btn_change_email.setOnClickListener(clickListener);
        btn_cancel_email.setOnClickListener(clickListener);

        current_email_text.setText("Current E-mail: "+this.user.email);

        return rootView;
    }

    private void attemptChangeEmail(){
        String email=et_change_email.getText().toString();
        String confirm_email=et_change_confirm_email.getText().toString();
        if(TextUtils.isEmpty(email)){
            GlobalFunctions.slideToOtherVisible(relative_signup, "E-mail field is required.", message, message_other);
        }else if(!GlobalFunctions.isEmailValid(email)){
            GlobalFunctions.slideToOtherVisible(relative_signup, "Please provide a valid email.", message, message_other);
        }else if(TextUtils.isEmpty(confirm_email)){
            // An empty confirmation gets the same message as an empty new address.
            GlobalFunctions.slideToOtherVisible(relative_signup, "E-mail field is required.", message, message_other);
        }else if(!email.equals(confirm_email)){
            GlobalFunctions.slideToOtherVisible(relative_signup, "The e-mail does not match Try again.", message, message_other);
        }else{
            doUpdateEmail(email);
        }
    }

    private void doUpdateEmail(String email){
        HashMap<String, Object> map = new HashMap<>();
        // Only the new address is sent; the confirmation is compared locally and is not part of
        // the request.
        map.put("email", email);
        // The dialog is hidden first in both callbacks, so it does not stay up after either a
        // reply or a failure.
        activityParent.showProgressDialog();
        ApiUtils.updateEmail(activityParent, map, new Notify() {
            @Override
            public void onSuccess(boolean isSuccess, Object response) {
                activityParent.hideProgressDialog();
                if (isSuccess) {
                    APIResponse result = (APIResponse) response;
                    if (!result.error) {
                        // Clearing every preference removes the cached user along with the other
                        // stored values. The activity is then finished and started again with its
                        // original intent, so it rebuilds from that cleared state.
                        AppPreferenceManager.clearAll();
                        activityParent.finish();
                        startActivity(activityParent.getIntent());
                    } else {
                        // A reply whose error flag is set shows the server's message in the banner
                        // and leaves both inputs as typed.
                        GlobalFunctions.slideToOtherVisible(relative_signup,result.message,message,message_other);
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
        // Only a HomeActivity host is accepted, since the progress dialog, finish and getIntent
        // calls belong to it; any other host throws at attach time.
        if (context instanceof HomeActivity) {
            this.activityParent = (HomeActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private SingleClickListener clickListener=new SingleClickListener() {
        @Override
        public void performClick(View v) {
            switch (v.getId()){
                case R.id.cross_back_signup_error_icon:
                    GlobalFunctions.slideToTop(relative_signup);
                    break;

                case R.id.btn_change_email:
                    attemptChangeEmail();
                    break;
                case R.id.btn_cancel_email:
                    // Cancel clears both inputs and stays on this screen.
                    et_change_email.setText("");
                    et_change_confirm_email.setText("");
                    break;
            }
        }
    };
}
