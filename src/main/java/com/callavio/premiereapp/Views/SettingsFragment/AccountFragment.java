/*
 * Shows the signed-in user's account details from the locally cached user. It also fetches card
 * and subscription info from the server and routes taps either to the change screens or to an
 * outside billing page. onAttach stores the host HomeActivity, which is both the context for API
 * calls and navigation and the toolbar listener; onCreateView then binds views, renders the cached
 * user and starts the card request. The card response fills is_admin and sub_type, which the click
 * listener later reads to choose between an admin notice, the Play Store subscription page, a
 * store notice or a web billing page. A shared GlobalVariables.ACCOUNT_CHANGE code, set by the
 * change screens, decides which one-time success banner appears on the next render.
 */
package com.callavio.premiereapp.Views.SettingsFragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.callavio.premiereapp.Interfaces.ShowToolbarIcons;
import com.callavio.premiereapp.Models.CardInfo;
import com.callavio.premiereapp.Models.Response.CardInfoResponse;
import com.callavio.premiereapp.Models.User;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.GlobalVariables;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.HomeActivity;

public class AccountFragment extends Fragment {


    TextView next_billing_cycle;
    TextView account_email;
    TextView phone_number_text;
    TextView account_display_name;
    /**
     * relative_signup, message and message_other form the sliding banner that GlobalFunctions
     * shows for errors and notices; rounded_image and right_image are passed along only for the
     * success variant of that banner.
     */
    TextView message;
    TextView message_other;
    RelativeLayout relative_signup;
    LinearLayout rounded_image;
    LinearLayout right_image;
    private User user;

    /**
     * Set in onAttach and null before that, so every API call, toast and navigation step that uses
     * it relies on the fragment being attached.
     */
    private HomeActivity activityParent = null;
    private ShowToolbarIcons mListener;
    private boolean is_cookie = false;
    private boolean is_update = false;
    /**
     * Both are filled from the card response. Until it arrives, is_admin stays false and sub_type
     * stays empty, so a tap on a billing control in that window takes the web billing branch.
     */
    private boolean is_admin = false;
    private String sub_type = "";

    public AccountFragment() {
        // Required empty public constructor
    }

    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ShowToolbarIcons listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        // onAttach runs before onCreateView, so mListener is already the host activity here even
        // though onDetach sets it back to null.
        mListener.showBack();

        account_email=rootView.findViewById(R.id.account_email);
        phone_number_text=rootView.findViewById(R.id.phone_number_text);
        account_display_name=rootView.findViewById(R.id.account_display_name);

        TextView edit_display_name=rootView.findViewById(R.id.edit_displayname);
        TextView edit_password=rootView.findViewById(R.id.edit_password);
        TextView edit_email=rootView.findViewById(R.id.edit_email);
        TextView edit_phonenumber=rootView.findViewById(R.id.edit_phonenumber);
        TextView view_payment=rootView.findViewById(R.id.view_payment);
        Button payment_info=rootView.findViewById(R.id.payment_info);
        RelativeLayout cross_back_signup_error_icon=rootView.findViewById(R.id.cross_back_signup_error_icon);
        message=rootView.findViewById(R.id.message);
        message_other=rootView.findViewById(R.id.message_other);
        relative_signup=rootView.findViewById(R.id.relative_signup);

        rounded_image=rootView.findViewById(R.id.rounded_image);
        right_image=rootView.findViewById(R.id.right_image);
        next_billing_cycle=rootView.findViewById(R.id.next_billing_cycle);

        edit_display_name.setOnClickListener(clickListener);
        edit_password.setOnClickListener(clickListener);
        edit_email.setOnClickListener(clickListener);
        edit_phonenumber.setOnClickListener(clickListener);
        view_payment.setOnClickListener(clickListener);
        view_payment.setOnClickListener(clickListener);
        payment_info.setOnClickListener(clickListener);
        cross_back_signup_error_icon.setOnClickListener(clickListener);

        // The user is reloaded from preferences each time the view is built, so a value a change
        // screen saved before popping back shows up here.
        this.user=AppPreferenceManager.getUser();
        renderUserInfo();
        // The request is asynchronous; the billing line and the is_admin and sub_type flags change
        // only when its callback fires.
        getUserCardInfo();

        return rootView;
    }

    /**
     * Each cached field is shown with its label. The shared ACCOUNT_CHANGE code then picks one
     * success banner: 2 for phone number, 3 for password, 4 for display name; any other value
     * shows nothing.
     */
    public void renderUserInfo(){
        account_email.setText("E-mail : "+user.email);
        phone_number_text.setText("Phone Number : "+user.phone_number);
        account_display_name.setText("Display Name : "+user.username);

        if(GlobalVariables.ACCOUNT_CHANGE==2){
            // Resetting the code to 0 before showing the banner makes it appear once; otherwise
            // every later render would repeat the same message.
            GlobalVariables.ACCOUNT_CHANGE = 0;
            GlobalFunctions.slideToOtherAccountVisible(relative_signup, "Phone number changed successfully.", message, message_other,rounded_image,right_image);
        }else if(GlobalVariables.ACCOUNT_CHANGE==3){
            GlobalVariables.ACCOUNT_CHANGE = 0;
            GlobalFunctions.slideToOtherAccountVisible(relative_signup, "Password changed successfully.", message, message_other,rounded_image,right_image);
        }else if(GlobalVariables.ACCOUNT_CHANGE==4){
            GlobalVariables.ACCOUNT_CHANGE = 0;
            GlobalFunctions.slideToOtherAccountVisible(relative_signup, "Display name changed successfully.", message, message_other,rounded_image,right_image);
        }
    }

    private void getUserCardInfo(){
        ApiUtils.getUserCardInfo(activityParent , new Notify() {
            @Override
            public void onSuccess(boolean isSuccess, Object response) {
                // There are two failure levels: isSuccess false gives a generic toast, while a
                // reply whose error flag is set shows the server's own message in the banner.
                if (isSuccess) {
                    CardInfoResponse result = (CardInfoResponse) response;
                    if (!result.error) {

                        CardInfo cardInfo=result.data;
                        is_admin=cardInfo.is_admin;
                        // A null sub_type keeps the previous value, the empty string at first, so
                        // the equals checks in the click listener never run on null.
                        if(cardInfo.sub_type!=null) {
                            sub_type = cardInfo.sub_type;
                        }
                        if(cardInfo.next_payment!=null){
                            next_billing_cycle.setText("Your next billing cycle ends on "+cardInfo.next_payment);
                        }

                    } else {
                        GlobalFunctions.slideToOtherVisible(relative_signup,result.message, message, message_other);
                    }
                } else {
                    Toast.makeText(activityParent, "Api request Error", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFail() {
                Toast.makeText(activityParent, "Server Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a HomeActivity host is accepted; any other context throws at attach time, so later
        // code can call activityParent methods directly.
        if (context instanceof HomeActivity) {
            this.activityParent = (HomeActivity) context;
            setListener(activityParent);
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach mListener is null again; a new attach sets it through setListener before
        // the view is rebuilt.
        mListener = null;
    }

    private SingleClickListener clickListener=new SingleClickListener() {
        @Override
        public void performClick(View v) {
            switch (v.getId()){
                case R.id.cross_back_signup_error_icon:
                    GlobalFunctions.slideToTop(relative_signup);
                    break;

                case R.id.edit_displayname:
                    // Each edit control opens its change fragment in R.id.container under its own
                    // tag, using the host activity for the transaction.
                    GlobalFunctions.replacenaviaddFragment(activityParent, R.id.container, new ChangeDisplayNameFragment(),"ChangeDisplayFragment");
                    break;
                case R.id.edit_password:
                    GlobalFunctions.replacenaviaddFragment(activityParent, R.id.container, new ChangePasswordFragment(),"ChangePassword");
                    break;
                case R.id.edit_email:
                    GlobalFunctions.replacenaviaddFragment(activityParent, R.id.container, new ChangeEmailFragment(),"ChangeEmail");
                    break;
                case R.id.edit_phonenumber:
                    GlobalFunctions.replacenaviaddFragment(activityParent, R.id.container, new ChangeNumberFragment(),"ChangeNumber");
                    break;
                case R.id.view_payment:
                    // Admins get a notice instead of billing. Other users are routed by sub_type:
                    // "google pay" opens the Play Store subscriptions page and "apple pay" shows a
                    // store notice. Any other value, including the empty default, opens the
                    // payment-details web page with the stored token appended to its path.
                    if(!is_admin) {
                        if(sub_type.equals("google pay")){
                            openPlayStoreAccount();
                        }else if(sub_type.equals("apple pay")){
                            GlobalFunctions.slideToOtherVisible(relative_signup, "Go to Apple app store to update your account and payment details, or to cancel your membership", message, message_other);
                        }else{
                            String url_button = "https://billing.example/payment-details/"+ AppPreferenceManager.getToken();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url_button));
                            startActivity(intent);
                        }
                    }
                    else{
                        GlobalFunctions.slideToOtherVisible(relative_signup, "Billing details are not applicable for admin", message, message_other);
                    }
                    break;
                case R.id.payment_info:
                    // This uses the same routing as view_payment; only the web branch differs,
                    // opening the card-details page instead of payment details.
                    if(!is_admin) {
                        if(sub_type.equals("google pay")){
                            openPlayStoreAccount();
                        }else if(sub_type.equals("apple pay")){
                            GlobalFunctions.slideToOtherVisible(relative_signup, "Go to Apple app store to update your account and payment details, or to cancel your membership", message, message_other);
                        }else{
                            String url_button = "https://billing.example/card-details/"+AppPreferenceManager.getToken();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url_button));
                            startActivity(intent);
                        }
                    }
                    else{
                        GlobalFunctions.slideToOtherVisible(relative_signup, "Billing details are not applicable for admin", message, message_other);
                    }
                    break;
            }
        }
    };

    /**
     * Opens the Play Store subscription page through ACTION_VIEW. If no app can handle the intent,
     * the ActivityNotFoundException is caught and only logged, so the tap does nothing visible
     * instead of crashing.
     */
    private void openPlayStoreAccount() {
        String url = "https://play.google.com/store/account/subscriptions?sku=$sku&package=$packageName";
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
