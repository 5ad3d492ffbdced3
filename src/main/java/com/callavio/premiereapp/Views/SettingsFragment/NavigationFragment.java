/*
 * Builds the settings menu of the home screen and acts on its entries. The account and
 * notifications rows open their fragments in the container through
 * GlobalFunctions.replacenaviaddFragment. The help and about entries open fixed pages in an
 * external browser, and sign-out asks for confirmation before calling ApiUtils.logout. A
 * successful logout clears all stored preferences, unsubscribes from the messaging topic, and
 * restarts the host activity from its own intent. The host must be HomeActivity, and it is also
 * the ShowToolbarIcons listener that is told to show its back control each time the view is
 * created.
 */
package com.callavio.premiereapp.Views.SettingsFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.callavio.premiereapp.Interfaces.ShowToolbarIcons;
import com.callavio.premiereapp.Models.Response.APIResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.HomeActivity;

public class NavigationFragment extends Fragment {
    private HomeActivity activityParent = null;
    /**
     * Set to the host activity in onAttach and cleared in onDetach. onCreateView calls it
     * directly, which relies on onAttach running before the view is built.
     */
    private ShowToolbarIcons mListener;


    public NavigationFragment() {
        // Required empty public constructor
    }

    public static NavigationFragment newInstance() {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public void setListener(ShowToolbarIcons mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Dispatches on the clicked view id. Each case builds a fresh target, so opening a screen
     * again creates a new fragment.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void performClick(View v) {
            switch (v.getId()){
                case R.id.account_detail:
                    GlobalFunctions.replacenaviaddFragment(activityParent,R.id.container,new AccountFragment(),"AccountFragment");
                    break;
                case R.id.nottification_detail:
                    GlobalFunctions.replacenaviaddFragment(activityParent,R.id.container,new NotificationsFragment(),"NotificationsFragment");
                    break;
                case R.id.signout_detail:
                    showExitDialog();
                    break;
                case R.id.help_new_center:
                    String help_center_url = "https://www.streaming-app.example/help-center";
                    openInBrowser(help_center_url);
                    break;
                case R.id.about:
                    String about_url = "https://www.streaming-app.example/about";
                    openInBrowser(about_url);
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       View v =  inflater.inflate(R.layout.fragment_navigation, container, false);
        mListener.showBack();
        LinearLayout account_detail = v.findViewById(R.id.account_detail);
        LinearLayout noti_detail = v.findViewById(R.id.nottification_detail);
        LinearLayout signout_detail = v.findViewById(R.id.signout_detail);
        TextView help_new_center = v.findViewById(R.id.help_new_center);
        TextView about = v.findViewById(R.id.about);
        TextView premiere_text = v.findViewById(R.id.premiere_text);
        account_detail.setOnClickListener(clickListener);
        noti_detail.setOnClickListener(clickListener);
        signout_detail.setOnClickListener(clickListener);
        help_new_center.setOnClickListener(clickListener);
        about.setOnClickListener(clickListener);


        try {
            // Reads this app's own package info and shows the version name with the version code
            // in brackets. For example, name 2.1 and code 34 give "Version 2.1(34)" after the
            // fixed prefix. If the package is not found, only the stack trace is printed and the
            // label keeps its layout text.
            PackageInfo pInfo = activityParent.getPackageManager().getPackageInfo(activityParent.getPackageName(), 0);
            int version = pInfo.versionCode;
            String versionName = pInfo.versionName;
            Log.e("version name", ""+version);
            premiere_text.setText("Premiere+ Version "+ versionName+"("+version+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeActivity) {
            activityParent = (HomeActivity) context;
            // HomeActivity serves as the ShowToolbarIcons listener, so no separate registration is
            // needed.
            setListener(activityParent);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment is detached.
        mListener = null;
    }

    private void openInBrowser(String url)
    {
        // ACTION_VIEW with a web Uri lets the system pick an app to open it. If no installed app
        // handles the Uri, startActivity throws ActivityNotFoundException.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
    private void showExitDialog() {
        // Only the positive button acts; the negative button's empty handler just lets the dialog
        // close.
        new AlertDialog.Builder(activityParent)
                .setTitle("Sign Out")
                .setMessage("Are you sure you want to sign out?")
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        doLogout();
                    }})
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create().show();
    }
    private void doLogout() {
        // Both callbacks hide the dialog first, so it is dismissed however the request ends.
        activityParent.showProgressDialog();
        ApiUtils.logout(activityParent, new Notify() {
            @Override
            public void onSuccess(boolean result, Object response) {
                activityParent.hideProgressDialog();
                if (result) {
                    APIResponse res = (APIResponse) response;
                    if (!res.error) {

                        // Local state is cleared only after the server accepts the logout. On an
                        // error flag, the stored data stays and the server's message is shown.
                        AppPreferenceManager.clearAll();
                        // Asks Firebase Cloud Messaging to stop delivering this topic to the
                        // device.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("PREMIERE_PRODUCTION");
                        // Finishing and relaunching the activity with its original intent rebuilds
                        // it from scratch against the now-empty preferences.
                        activityParent.finish();
                        activityParent.startActivity(activityParent.getIntent());

                    } else {
                        Toast.makeText(activityParent, res.message, Toast.LENGTH_SHORT).show();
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
}
