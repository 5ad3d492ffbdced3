package com.callavio.premiereapp.Views.HomeFragment;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.Serializable;

/**
 * Set as the tag of both group views and episode (child) rows. The group click handler rotates
 * arrow, and a null arrow skips the animation.
 */
public class TagModel implements Serializable {

    public String type;
    public FrameLayout playerLayout;
    public RelativeLayout thumbnail;
    public ImageView arrow;

    public Object data;


    public TagModel(String type, Object data, FrameLayout playerLayout, RelativeLayout thumbnail, ImageView arrow) {
        this.type = type;
        this.playerLayout = playerLayout;
        this.thumbnail = thumbnail;
        this.arrow = arrow;
        this.data = data;
    }
}
