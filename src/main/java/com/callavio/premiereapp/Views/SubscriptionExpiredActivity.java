package com.callavio.premiereapp.Views;

import android.os.Bundle;

import com.callavio.premiereapp.R;

/**
 * A plain screen saying the subscription has expired.
 */
public class SubscriptionExpiredActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_expired);
    }
}
