/*
 * Lets the user change the display name. It shows the cached name, checks the new entry locally,
 * sends it to the server and, on success, stores the returned name in the cached user and returns
 * to the previous screen. onCreate loads the user from preferences and onAttach stores the host
 * HomeActivity; both must happen before the view is built and the request callback runs. Before
 * popping back it sets GlobalVariables.ACCOUNT_CHANGE to 4, which the account screen reads to show
 * its success banner.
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
import com.callavio.premiereapp.Utils.GlobalVariables;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.HomeActivity;

import java.util.HashMap;

public class ChangeDisplayNameFragment extends Fragment {

    TextView change_display_name;
    TextInputEditText et_change_display_name;
    /**
     * message, message_other and relative_signup form the sliding banner GlobalFunctions uses for
     * validation and server errors; the close icon slides it back up.
     */
    TextView message;
    TextView message_other;
    RelativeLayout relative_signup;
    private User user;

    private HomeActivity activityParent = null;

    public ChangeDisplayNameFragment() {
        // Required empty public constructor
    }

    public static ChangeDisplayNameFragment newInstance() {
        ChangeDisplayNameFragment fragment = new ChangeDisplayNameFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onCreateView reads username. The same object is updated in the
        // request callback and saved back, so other fields of the cached user are kept.
        this.user = AppPreferenceManager.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_change_display_name, container, false);

        relative_signup=rootView.findViewById(R.id.relative_signup);
        message=rootView.findViewById(R.id.message);
        message_other=rootView.findViewById(R.id.message_other);
        et_change_display_name=rootView.findViewById(R.id.et_change_display_name);
        change_display_name=rootView.findViewById(R.id.change_display_name);
        RelativeLayout cross_back_signup_error_icon=rootView.findViewById(R.id.cross_back_signup_error_icon);

        Button btn_change_display_name=rootView.findViewById(R.id.btn_change_display_name);
        Button btn_display_cancel=rootView.findViewById(R.id.btn_display_cancel);

        cross_back_signup_error_icon.setOnClickListener(clickListener);
        btn_change_display_name.setOnClickListener(clickListener);
        btn_display_cancel.setOnClickListener(clickListener);

        change_display_name.setText("Display Name : "+this.user.username);

        return rootView;
    }

    /**
     * The checks stop at the first failure: empty text first, then a length outside 6 to 12
     * inclusive. For example "alex" (4 characters) fails the length rule, while "alexander" (9)
     * passes and is sent.
     */
    private void attemptChangeName(){
        String displayname = et_change_display_name.getText().toString();
        if(TextUtils.isEmpty(displayname)){
            GlobalFunctions.slideToOtherVisible(relative_signup, "Display name is required.", message, message_other);
        }else if((displayname.length() < 6) || (displayname.length() > 12)){
            GlobalFunctions.slideToOtherVisible(relative_signup, "Display name should be minimum of 6 characters and less than 12 characters.", message, message_other);
        }else{
            doUpdateName(displayname);
        }
    }

    private void doUpdateName(String displayname){
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", displayname);
        // The dialog is hidden first in both callbacks, so it does not stay up after either a
        // reply or a failure.
        activityParent.showProgressDialog();
        ApiUtils.updateName(activityParent, map, new Notify() {
            @Override
            public void onSuccess(boolean isSuccess, Object response) {
                activityParent.hideProgressDialog();
                if (isSuccess) {
                    APIResponse result = (APIResponse) response;
                    if (!result.error) {
                        // The server's data field is cast to String and taken as the new name;
                        // that value, not the typed text, is stored and shown.
                        String username = (String) result.data;
                        user.username = username;
                        AppPreferenceManager.setUser(user);
                        change_display_name.setText("Display Name : "+username);
                        // Set before popBackStack so the account screen, when it renders again,
                        // finds code 4, shows the display-name banner once and resets the code.
                        GlobalVariables.ACCOUNT_CHANGE = 4;
                        activityParent.getSupportFragmentManager().popBackStack();

                    } else {
                        GlobalFunctions.slideToOtherVisible(relative_signup,result.message, message, message_other);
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
        // Only a HomeActivity host is accepted, since the progress dialog and the back stack calls
        // belong to it; any other host throws at attach time.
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
                case R.id.btn_change_display_name:
                    attemptChangeName();
                    break;
                case R.id.btn_display_cancel:
                    // Cancel only clears the input; it does not leave this screen.
                    et_change_display_name.setText("");
                    break;
                case R.id.cross_back_signup_error_icon:
                    GlobalFunctions.slideToTop(relative_signup);
                    break;
            }
        }
    };
}
