/*
 * Shows categories as an expandable list in which each group is a category and each child a
 * thumbnail; tapping a thumbnail opens HomeDetailFragment for that item's slug. onAttach must run
 * first. It stores the hosting HomeActivity, which onCreate passes to the adapter, the category
 * request uses for its progress dialog and toasts, and which serves as the toolbar listener. The
 * request fills the data list in place, and the adapter reads that same list, so a reply that
 * arrives before or after onCreateView still reaches the screen. Only one group stays open at a
 * time.
 */
package com.callavio.premiereapp.Views.CategoryFragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.callavio.premiereapp.Interfaces.ShowToolbarIcons;
import com.callavio.premiereapp.Models.CategoryItem;
import com.callavio.premiereapp.Models.CategoryList;
import com.callavio.premiereapp.Models.Response.CategoryListResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragment;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    private HomeActivity activityParent = null;
    private ShowToolbarIcons mListener;

    private RelativeLayout relative_signup;
    private ExpandableListView lvExp;
    private ExpandableListAdapter expandableListAdapter;
    /**
     * The adapter holds this same list object. It is cleared and refilled but never reassigned, so
     * the adapter always sees the current contents.
     */
    private ArrayList<CategoryList> data = new ArrayList<>();

    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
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
        // activityParent is already set here because onAttach runs before onCreate. The adapter
        // uses it as the context for inflating rows and loading images.
        expandableListAdapter = new ExpandableListAdapter(activityParent, data);
        // The request runs once per fragment instance, not each time the view is rebuilt.
        getCategoryList();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frgament_category, container, false);
        // mListener is the HomeActivity registered in onAttach and is nulled in onDetach, so this
        // call only works while the fragment is attached.
        mListener.showSetting();
        relative_signup = rootView.findViewById(R.id.relative_signup);
        lvExp = rootView.findViewById(R.id.lvExp);
        lvExp.setAdapter(expandableListAdapter);
        expandableListAdapter.notifyDataSetChanged();

        lvExp.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Holds the last expanded group; -1 means no group has opened yet.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Opening a different group closes the one opened before it, so at most one group
                // stays expanded.
                if (groupPosition != previousGroup)
                    lvExp.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        lvExp.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The tag is the arrow ImageView that ExpandableListAdapter.getGroupView stores on
                // each group row.
                ImageView arrow = (ImageView) v.getTag();
                rotationAngle = parent.isGroupExpanded(groupPosition) ? 180 : 0;
                ObjectAnimator anim = ObjectAnimator.ofFloat(arrow, "rotation", rotationAngle, rotationAngle+180);
                anim.setDuration(500);
                anim.start();

                // rotationAngle starts from the tapped group's own state: a collapsed group's arrow
                // animates 0 to 180, an expanded one's 180 to 360, and 360 % 360 stores 0.
                rotationAngle += 180;
                rotationAngle = rotationAngle % 360;

                // Returning false lets the list expand or collapse the group itself, and an
                // expansion then fires the expand listener above.
                return false;
            }
        });



        lvExp.setOnChildClickListener(childItemClickListener);
        RelativeLayout cross_back_signup_error_icon = rootView.findViewById(R.id.cross_back_signup_error_icon);
        cross_back_signup_error_icon.setOnClickListener(clickListener);
        return rootView;
    }


    private void getCategoryList() {
        // Every callback path below hides this progress dialog again.
        activityParent.showProgressDialog();
        ApiUtils.getCategoryList(activityParent, new Notify() {
            @Override
            public void onSuccess(boolean success, Object o) {
                activityParent.hideProgressDialog();
                if (success) {
                    CategoryListResponse response = (CategoryListResponse) o;
                    if (!response.error) {
                        // Clearing and then adding keeps the list object the adapter holds. An
                        // empty response.data leaves no groups.
                        data.clear();
                        data.addAll(response.data);
                        expandableListAdapter.notifyDataSetChanged();
                    } else {
                        // A reply flagged as an error shows the server's own message, and a failed
                        // request shows a fixed text instead.
                        Toast.makeText(activityParent, response.message, Toast.LENGTH_SHORT).show();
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity, which also acts as the ShowToolbarIcons listener. Any
        // other host makes attach throw.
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
        mListener = null;
    }

    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void performClick(View v) {
            switch (v.getId()) {
                case R.id.cross_back_signup_error_icon:
                    GlobalFunctions.slideToTop(relative_signup);
                    break;
            }
        }
    };


    /**
     * This arrow angle is shared with the group click handler, which resets it from the tapped
     * group's state on each click.
     */
    int rotationAngle = 0;

    private ExpandableListView.OnChildClickListener childItemClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {

            CategoryItem item = expandableListAdapter.getChild(groupPosition, childPosition);

            HomeDetailFragment homeDetailFragment = new HomeDetailFragment();
            Bundle bundle = new Bundle();
            // The detail screen gets its item only through the "slug" argument.
            bundle.putString("slug", item.slug);
            homeDetailFragment.setArguments(bundle);
            GlobalFunctions.replaceaddFragment(activityParent,
                    R.id.container, homeDetailFragment, "HomeDetailFragment");

            // After navigating, the host toolbar shows its back icon. Returning false reports the
            // click as not consumed.
            mListener.showBack();
            return false;
        }
    };
}
