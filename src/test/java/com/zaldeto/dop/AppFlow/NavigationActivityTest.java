/*
 * Robolectric test of NavigationActivity's tab navigation against the test Backend, which is
 * started from login.json before each test and stopped after it. The test signs in, grants fine
 * location and fakes a GPS fix, then selects every tab twice. In round one it records each tab's
 * screen view and checks that a BaseFragment screen has init set; in round two it checks that the
 * same view object is back, with only the selected tab's container visible each time. It then
 * searches for a branch, opens its profile inside the search container, and checks that back
 * removes only that profile.
 */
package com.zaldeto.dop.AppFlow;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.dop.Backend;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    /**
     * PAGES, TAGS and SHOWN are read by the same tab index, so their order has to match the order
     * of tabs in the TabLayout.
     */
    private static final int[] PAGES = {R.id.root_frame_dashboard, R.id.root_frame_campaign, R.id.root_frame_nearby,
            R.id.root_frame_newsfeed, R.id.root_frame_notification, R.id.root_frame_search, R.id.root_frame_settings};
    /**
     * Tags under which each tab's screen fragment is found in the support fragment manager.
     */
    private static final String[] TAGS = {"dashboard", "campaign", "nearby", "newsfeed", "notification", "search", "settings"};
    // First-time data each tab shows from the backend (or, for settings, the signed-in user's name)
    private static final String[] SHOWN = {"Café Aurora Centro", "2x1 en capuchino", "Café Aurora Centro", "Bruno",
            "Bruno", null, "María Fernanda"};

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh backend loaded from this data file.
        Backend.start("src/test/resources/data/login.json");
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * Depth-first search for a TextView whose text contains the string; a view that is not VISIBLE
     * hides its whole subtree, so text inside a hidden container does not count.
     */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void eachTabShowsItsScreenLoadedOnceAndADetailOpensInTheTabUntilBack() throws Exception {
        // Signed in before the activity is built, so the screens load as the signed-in user.
        Backend.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.8081);
        here.setLongitude(-107.394);
        here.setTime(System.currentTimeMillis());
        // The location fix is set before the activity starts, so the nearby tab has a position to
        // search with.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // setup() runs the activity through create, start and resume.
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        TabLayout tabs = (TabLayout) navigation.findViewById(R.id.navigation_tabs);
        View[] screens = new View[PAGES.length];
        // Round 0 records each screen's view, and round 1 checks that returning to a tab reuses
        // that view instead of rebuilding it.
        for (int round = 0; round < 2; round++) {
            for (int tab = 0; tab < PAGES.length; tab++) {
                tabs.getTabAt(tab).select();
                View page = navigation.findViewById(PAGES[tab]);
                String text = SHOWN[tab];
                // A null expected text, as for the search tab, makes the wait end at once.
                Backend.waitFor(() -> text == null || shows(page, text));
                for (int other = 0; other < PAGES.length; other++) {
                    // For each container, visible exactly when it belongs to the selected tab.
                    assertEquals(other == tab, navigation.findViewById(PAGES[other]).getVisibility() == View.VISIBLE);
                }
                Fragment screen = navigation.getSupportFragmentManager().findFragmentByTag(TAGS[tab]);
                if (round == 0) {
                    screens[tab] = screen.getView();
                    // Screens that are not BaseFragments pass; a BaseFragment has to have init set
                    // after it is first shown.
                    assertTrue(!(screen instanceof BaseFragment) || ((BaseFragment) screen).init);
                } else {
                    // The same View object means the screen was kept, not recreated, when the tab
                    // was left.
                    assertSame(screens[tab], screen.getView());
                }
            }
        }

        // A branch found in the search tab opens its profile in the search tab's container
        tabs.getTabAt(5).select();
        EditText search = (EditText) navigation.findViewById(R.id.search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("aurora");
        // Sends the keyboard's search action, which runs the search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView branches = (ListView) navigation.findViewById(R.id.branches_list);
        Backend.waitFor(() -> shows(branches, "Café Aurora Centro"));
        // Clicks the first row of the result list.
        branches.performItemClick(branches.getChildAt(0), 0, 0);
        Backend.waitFor(() -> navigation.getSupportFragmentManager().findFragmentById(R.id.root_frame_search) != null);
        Fragment profile = navigation.getSupportFragmentManager().findFragmentById(R.id.root_frame_search);
        assertTrue(profile instanceof BranchProfileFragment);
        // The profile's view hangs directly in the search container, not in another tab's.
        assertSame(navigation.findViewById(R.id.root_frame_search), profile.getView().getParent());

        navigation.onBackPressed();
        // Waits until back has removed the profile from the search container.
        Backend.waitFor(() -> navigation.getSupportFragmentManager().findFragmentById(R.id.root_frame_search) == null);
        assertTrue(shows(navigation.findViewById(R.id.root_frame_search), "Café Aurora Centro"));
        // The results are still shown and the activity is not finishing, so back popped the
        // profile instead of closing the app.
        assertFalse(navigation.isFinishing());
    }
}
