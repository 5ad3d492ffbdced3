/*
 * Builds three full-window bottom-sheet dialogs once, in the constructor, and shows them on
 * demand. One lists creators and cast, one scrolls gallery images horizontally, and one shows an
 * episode's name, description and header line. The list dialogs read lists owned here and shared
 * by reference with their adapters. Each show method clears and refills those lists and then
 * notifies the adapters, so every call reuses the same dialogs and adapters. The FragmentActivity
 * passed in supplies the layout inflater when the manager is constructed.
 */
package com.callavio.premiereapp.Views.Dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.premiereapp.Models.Cast;
import com.callavio.premiereapp.Models.Creator;
import com.callavio.premiereapp.Models.Episode;
import com.callavio.premiereapp.Models.Gallery;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Utils.SingleClickListener;

import java.util.ArrayList;

public class DialogManager {

    /**
     * Each dialog is created once and kept, so repeated shows reuse the same window and views.
     */
    private Dialog castDialog, galleryDialog, dot3Dialog;
    private View viewCast, viewGallery, view3Dot;
    private FragmentActivity context;

    private CastAdapter castAdapter;
    /**
     * casts, creators and images go to the adapters by reference. They are only cleared and
     * refilled, never replaced; a replaced list would leave the adapters showing the old one.
     */
    private ArrayList<Cast> casts = new ArrayList<>();
    private TextView cast_cancel_floating;
    private ArrayList<Creator> creators = new ArrayList<>();
    private CreatorAdapter creatorAdapter;
    private ArrayList<Gallery> images = new ArrayList<>();
    private GalleryAdapter galleryAdapter;
    private TextView gallery_cancel_floating, dot_cancel_floating, description_name, episode_text, slug_text;
    public DialogManager(FragmentActivity context){
        this.context = context;
        initCastDialogUI();
        initGalleryDialogUI();
        init3DotDialogUI();
    }

    /**
     * Both recyclers use vertical LinearLayoutManagers with nested scrolling off. Creators go in
     * creators_recycler and cast in cast_recycler.
     */
    private void initCastDialogUI(){
        // The view is inflated with no parent, so the root's own layout params are dropped;
        // setLayout below sets the window size.
        viewCast = context.getLayoutInflater().inflate(R.layout.new_cast_bottom_sheet, null);
        cast_cancel_floating = viewCast.findViewById(R.id.btn_close);
        RecyclerView creatorsRecycler = viewCast.findViewById(R.id.creators_recycler);
        RecyclerView castRecycler = viewCast.findViewById(R.id.cast_recycler);
        creatorsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        ViewCompat.setNestedScrollingEnabled(creatorsRecycler, false);
        castAdapter = new CastAdapter(context, casts);
        castRecycler.setAdapter(castAdapter);
        castRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        ViewCompat.setNestedScrollingEnabled(castRecycler, false);
        creatorAdapter = new CreatorAdapter(context, creators);
        creatorsRecycler.setAdapter(creatorAdapter);
        castDialog = new Dialog(context, R.style.MaterialDialogSheet);
        // The sticky immersive flags hide the status and navigation bars while this dialog window
        // is up and let its content lay out behind them.
        castDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        castDialog.setContentView(viewCast);
        // Because the dialog is cancelable, the back button also dismisses it, in addition to the
        // close button.
        castDialog.setCancelable(true);
        // The window fills the width and height; bottom gravity anchors its content.
        castDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        castDialog.getWindow().setGravity(Gravity.BOTTOM);
        cast_cancel_floating.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                castDialog.dismiss();
            }
        });


    }

    private void initGalleryDialogUI(){
        viewGallery = context.getLayoutInflater().inflate(R.layout.gallery_bottom_sheet, null);
        gallery_cancel_floating = viewGallery.findViewById(R.id.btn_close);
        RecyclerView galleryRecycler = viewGallery.findViewById(R.id.gallery_recycler);
        // Gallery images scroll horizontally in a single row.
        galleryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ViewCompat.setNestedScrollingEnabled(galleryRecycler, false);
        galleryAdapter = new GalleryAdapter(context, images);
        galleryRecycler.setAdapter(galleryAdapter);
        galleryDialog = new Dialog(context, R.style.MaterialDialogSheet);
        galleryDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        galleryDialog.setContentView(viewGallery);
        galleryDialog.setCancelable(true);
        galleryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        galleryDialog.getWindow().setGravity(Gravity.BOTTOM);
        gallery_cancel_floating.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                galleryDialog.dismiss();
            }
        });


    }

    /**
     * This sheet holds no list. showPopup fills its three text views before each show.
     */
    private void init3DotDialogUI() {
        view3Dot = context.getLayoutInflater().inflate(R.layout.three_dot_bottom_sheet, null);
        dot_cancel_floating = view3Dot.findViewById(R.id.btn_dot_close);
        description_name = view3Dot.findViewById(R.id.description_name);
        episode_text = view3Dot.findViewById(R.id.episode_text);
        slug_text = view3Dot.findViewById(R.id.name_slug);
        dot3Dialog = new Dialog(context, R.style.MaterialDialogSheet);
        dot3Dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        dot3Dialog.setContentView(view3Dot);
        dot3Dialog.setCancelable(true);
        dot3Dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dot3Dialog.getWindow().setGravity(Gravity.BOTTOM);
        dot_cancel_floating.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                dot3Dialog.dismiss();
            }
        });
    }

    /**
     * The dialog is shown first, then both lists are replaced, and the two notifications redraw
     * them. A null argument throws NullPointerException from addAll.
     */
    public void showCastPop(ArrayList<Cast> castlist, ArrayList<Creator> creatorlist) {
        castDialog.show();
        // Clearing first means an empty argument leaves that section empty rather than showing the
        // previous call's entries.
        creators.clear();
        casts.clear();
        creators.addAll(creatorlist);
        casts.addAll(castlist);
        castAdapter.notifyDataSetChanged();
        creatorAdapter.notifyDataSetChanged();
    }

    /**
     * This follows the same order as showCastPop: show, clear, refill, notify.
     */
    public void showGalleryPop(ArrayList<Gallery> gallery_images) {
        galleryDialog.show();
        images.clear();
        images.addAll(gallery_images);
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the header line from the arguments. For example, number 3, seasonName "Season 1" and
     * run_time 45 give "EPISODE 3 /Season 1/45 minutes". The title view shows episode.name, not
     * the seasonName argument.
     */
    public void showPopup(Episode episode, int number, String seasonName) {
        description_name.setText(episode.description);
        slug_text.setText(episode.name);
        episode_text.setText("EPISODE " + number + " /" + seasonName + "/" + episode.run_time + " minutes");
        // All three texts are set before the show call, so the sheet never opens with values from
        // the previous episode.
        dot3Dialog.show();
    }

}
