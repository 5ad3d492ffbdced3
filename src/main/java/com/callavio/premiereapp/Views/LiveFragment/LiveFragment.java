/*
 * Shows a static screen inflated from the live layout, with no views wired up. On attach it keeps
 * the host HomeActivity and registers it as its ShowToolbarIcons listener, dropping the listener
 * again on detach. Any other kind of host aborts the attach with an exception.
 */
package com.callavio.premiereapp.Views.LiveFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.callavio.premiereapp.Interfaces.ShowToolbarIcons;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Views.HomeActivity;

public class LiveFragment extends Fragment {
    private ShowToolbarIcons mListener;
    private HomeActivity activityParent = null;

    /**
     * The arguments are an empty Bundle, so the fragment carries no state of its own through
     * recreation.
     */
    public static LiveFragment newInstance() {
        LiveFragment fragment = new LiveFragment();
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
        return inflater.inflate(R.layout.fragment_live, container, false);
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a HomeActivity host is accepted, and passing it to setListener compiles because
        // HomeActivity is a ShowToolbarIcons.
        if (context instanceof HomeActivity) {
            activityParent = (HomeActivity) context;
            setListener(activityParent);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared; activityParent stays set after detach.
        mListener = null;
    }
}
