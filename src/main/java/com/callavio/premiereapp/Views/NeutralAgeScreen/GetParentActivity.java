/*
 * A screen with two actions: one button opens SignupActivity on top of this screen, and the back
 * control finishes this screen, returning to whichever activity started it.
 */
package com.callavio.premiereapp.Views.NeutralAgeScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.BaseActivity;
import com.callavio.premiereapp.Views.SignupActivity;

public class GetParentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_parent);
        TextView btnGetParent = findViewById(R.id.btnGetParent);
        btnGetParent.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                goToSignupActivity();
            }
        });
        // Back finishes only this activity and passes no result.
        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                finish();
            }
        });
    }

    /**
     * Nothing finishes this screen, so it stays on the back stack and returning from signup lands
     * here again.
     */
    private void goToSignupActivity() {
        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
    }
}
