/*
 * Lets the signed-in user replace their phone number. The cached User is read from
 * AppPreferenceManager in onCreate, and its number is shown once the view is built. The change
 * button sends the typed number with the picker's country code through ApiUtils.updateNumber. On a
 * success without an error flag, the new number is written back to the cached User and to
 * preferences, the shared ACCOUNT_CHANGE value is set, and the fragment pops itself off the back
 * stack. A server error message is shown in the sliding error panel, and request or transport
 * failures become toasts.
 */
package com.callavio.premiereapp.Views.SettingsFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;
import com.callavio.premiereapp.Models.Response.PhoneNumberResponse;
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

public class ChangeNumberFragment extends Fragment {
    /**
     * Set in onAttach. It is the Context for the API call, the toasts and the progress dialog, and
     * it supplies the fragment manager that is popped after success.
     */
    private HomeActivity activityParent = null;
    RelativeLayout relative_signup;
    TextView message, message_other, current_phone_text;
    TextInputEditText et_number;
    /**
     * Loaded from preferences in onCreate, which runs before onCreateView reads its phone_number.
     * It is updated in place and saved back after a successful change.
     */
    private User user;
    CountryCodePicker ccp;
    /**
     * Starts as "1" until the picker reports a country; doUpdateNumber always reassigns it (from
     * the picker, or to "" for an empty number) before sending, so this initial value is never
     * sent.
     */
    private String code="1";

    public ChangeNumberFragment() {
    }

    public static ChangeNumberFragment newInstance() {
        ChangeNumberFragment fragment = new ChangeNumberFragment();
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
     * Routes clicks by view id: the cross hides the error panel, the change button submits, and
     * cancel only clears the input without leaving the screen.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void performClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.cross_back_signup_error_icon:
                    GlobalFunctions.slideToTop(relative_signup);
                    break;
                case R.id.btn_change_number:
                    attemptChangeNumber();
                    break;
                case R.id.btn_cancel_number:
                    et_number.setText("");
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_number, container, false);
        relative_signup = v.findViewById(R.id.relative_signup);
        message = v.findViewById(R.id.message);
        message_other = v.findViewById(R.id.message_other);
        current_phone_text = v.findViewById(R.id.current_phone_text);
        et_number = v.findViewById(R.id.et_number);
        RelativeLayout cross = v.findViewById(R.id.cross_back_signup_error_icon);
        Button btn_change_number = v.findViewById(R.id.btn_change_number);
        Button btn_cancel_number = v.findViewById(R.id.btn_cancel_number);
        ccp = v.findViewById(R.id.ccp);
        // Keeps code in step with the picker as the user chooses a country. doUpdateNumber still
        // rereads the picker, so the request does not depend on this callback having fired.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
               code=ccp.getSelectedCountryCode();
            }
        });
        cross.setOnClickListener(clickListener);
        btn_change_number.setOnClickListener(clickListener);
        btn_cancel_number.setOnClickListener(clickListener);

        current_phone_text.setText("Current Phone Number : " + user.phone_number);
        return v;
    }

    private void attemptChangeNumber() {
        // No local check is made here, so an empty field reaches doUpdateNumber and is sent with
        // an empty code.
        doUpdateNumber(et_number.getText().toString());
    }

    private void doUpdateNumber(String number) {
        HashMap<String, Object> params = new HashMap<>();
        code=ccp.getSelectedCountryCode();
        // An empty number is sent without a country code
        if (((number == null )|| number.isEmpty()))
        {
            code="";
        }
        params.put("phone_number", number);
        params.put("code", code);

        // Both callbacks hide the dialog first, so every outcome of the request dismisses it.
        activityParent.showProgressDialog();
        ApiUtils.updateNumber(activityParent, params, new Notify() {
            @Override
            public void onSuccess(boolean result, Object response) {
                activityParent.hideProgressDialog();
                if (result) {
                    PhoneNumberResponse res = (PhoneNumberResponse) response;
                    if (!res.error) {
                        String phone_number = res.data.phone_number;
                        // The number echoed by the server is stored, not the typed text, so the
                        // label and the cached User show whatever form the server returns.
                        user.phone_number = phone_number;
                        AppPreferenceManager.setUser(user);
                        current_phone_text.setText("Current Phone Number : " + phone_number);
                        // Records 2 in the shared static before leaving; the password screen
                        // writes 3 to the same field.
                        GlobalVariables.ACCOUNT_CHANGE=2;
                        activityParent.getSupportFragmentManager().popBackStack();
                    } else {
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
        // Only HomeActivity can host this fragment; any other host makes attachment throw.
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
