/*
 * Shows a network error screen over the same background image as the login screen.
 */
package com.callavio.premiereapp.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callavio.premiereapp.R;

public class NetworkErrorActivity extends BaseActivity {

    ImageView bubbleImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error);

        bubbleImage = findViewById(R.id.GifImageView_net);
        Glide.with(this).load(R.drawable.bg_bubble_dark).into(bubbleImage);

        Button btn_got_it = findViewById(R.id.btn_got_it);
        btn_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button opens HomeActivity and then finishes this activity, so Back cannot
                // return to the error screen.
                Intent intent = new Intent(NetworkErrorActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
