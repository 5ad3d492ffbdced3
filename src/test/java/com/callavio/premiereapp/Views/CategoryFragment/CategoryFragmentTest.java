/*
 * Checks the categories tab, which is the third tab of Home. It expects six groups, with the
 * second one reading DRAMA. Tapping DRAMA must expand it to three items, and tapping one item must
 * open the detail screen. The flat positions used for the clicks follow from the groups above each
 * row plus the children of any expanded group.
 */
package com.callavio.premiereapp.Views.CategoryFragment;

import static android.os.Looper.getMainLooper;
import static com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragmentTest.text;
import static com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragmentTest.waitForDetail;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Views.HomeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoryFragmentTest extends StubTestBase {

    @Test
    public void categoriesExpandToTheirItemsAndAnItemOpensItsDetail() {
        signIn();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.navigation)).getTabAt(2).select();
        // The tab's fragment loads its categories from the server, so this waits both for the list
        // view to exist and for rows to be laid out.
        waitFor(() -> activity.findViewById(R.id.lvExp) != null
                && ((ExpandableListView) activity.findViewById(R.id.lvExp)).getChildCount() > 0);
        ExpandableListView list = activity.findViewById(R.id.lvExp);
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        assertEquals("DRAMA", ((TextView) list.getChildAt(1).findViewById(R.id.categories_text)).getText().toString());

        // An item click on a group row toggles its expansion; the idle lets the list rebind with
        // the new children.
        list.performItemClick(list.getChildAt(1), 1, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(9, list.getCount()); // 6 categories and Drama's 3 items

        // With DRAMA expanded, flat position 1 is its group row and 2, 3 and 4 are its items, so 3
        // is the second item.
        list.performItemClick(list.getChildAt(3), 3, 0); // Drama's second item
        waitForDetail(activity);
        assertEquals("City of Glass", text(activity, R.id.slug_info));
    }
}
