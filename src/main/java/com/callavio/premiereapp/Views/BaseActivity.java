/*
 * Base screen: its onCreate sets up the preference manager, and it keeps at most one progress HUD,
 * which subclasses show before a request and hide when the reply arrives.
 */
package com.callavio.premiereapp.Views;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Base of the app's screens: sets up the preferences and offers the progress HUD.
 */
public class BaseActivity extends AppCompatActivity {

    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, so preferences are ready before their own setup
        // runs.
        AppPreferenceManager.initializePreferenceManager(getApplicationContext());
    }

    public void showProgressDialog(){
        // The null check stops a second HUD from stacking on top of one already showing.
        if(hud==null){
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.0f)
                    .show();
        }
    }

    public void hideProgressDialog(){
        if(hud!=null){
            hud.dismiss();
            // Clearing the field lets the next show create a new HUD.
            hud=null;
        }
    }
}
