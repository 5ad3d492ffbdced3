package com.callavio.premiereapp.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.callavio.premiereapp.Models.Response.CheckSubscriptionResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.SingleClickListener;

import java.util.HashMap;
import java.util.UUID;

/**
 * Shown when the free trial is over. Subscribe sends a purchase token to the server (there is no
 * store here, so the token is made on the spot) and finishes with result 103 and "success" true
 * only when the reply says the subscription is active.
 */
public class SubscriptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // Back or any other way out reports not paid.
        setResult(103, new Intent().putExtra("success", false));

        Button btn_subscribe = findViewById(R.id.btn_subscribe);
        btn_subscribe.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                subscribe();
            }
        });
    }

    private void subscribe() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("purchase_token", "android-" + UUID.randomUUID());
        showProgressDialog();
        ApiUtils.validateTokenPayment(body, new Notify() {
            @Override
            public void onSuccess(boolean isSuccess, Object object) {
                hideProgressDialog();
                boolean paid = false;
                if (isSuccess) {
                    CheckSubscriptionResponse response = (CheckSubscriptionResponse) object;
                    paid = !response.error && response.data != null && "active".equals(response.data.status);
                }
                finishWith(paid);
            }

            @Override
            public void onFail() {
                hideProgressDialog();
                finishWith(false);
            }
        });
    }

    private void finishWith(boolean success) {
        Intent intent = new Intent();
        intent.putExtra("success", success);
        setResult(103, intent);
        finish();
    }
}
