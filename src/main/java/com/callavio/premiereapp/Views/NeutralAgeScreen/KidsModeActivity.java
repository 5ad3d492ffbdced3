/*
 * A chooser screen whose parent and kids buttons share one click listener that routes by view id.
 * Parent opens NeutralAgeActivity and kids opens GetParentActivity. Neither choice finishes this
 * screen, so back returns to it.
 */
package com.callavio.premiereapp.Views.NeutralAgeScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.BaseActivity;

public class KidsModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kids_mode);

        Button btn_parent = findViewById(R.id.btn_parent);
        Button btn_kids = findViewById(R.id.btn_kids);

        btn_parent.setOnClickListener(onClickListener);
        btn_kids.setOnClickListener(onClickListener);
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this listener
     * already exists when the buttons are given it.
     */
    private SingleClickListener onClickListener = new SingleClickListener() {
        @Override
        public void performClick(View v) {
            // Any other view id falls through and does nothing.
            switch (v.getId()) {
                case R.id.btn_parent:
                    goToNeutralAgeScreenActivity();
                    break;

                case R.id.btn_kids:
                    goToGetParentActivity();
                    break;
            }
        }
    };

    private void goToNeutralAgeScreenActivity() {
        Intent intent = new Intent(this, NeutralAgeActivity.class);
        startActivity(intent);
    }

    private void goToGetParentActivity() {
        Intent intent = new Intent(this, GetParentActivity.class);
        startActivity(intent);
    }
}
