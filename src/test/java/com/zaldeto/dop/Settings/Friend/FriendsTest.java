/*
 * Opens the Friends screen from the settings tab against the profiles data set and checks its two
 * lists: everyone, and the people the user follows. The tests follow and unfollow from a row and
 * confirm the result in the server's following list. They also check follow buttons on rows
 * recycled by scrolling, and that an expired session's follow tap and reloads end without a crash.
 * Each test signs in through Screens.hub and opens the screen with friends; tearDown stops the
 * server.
 */
package com.zaldeto.dop.Settings.Friend;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.zaldeto.dop.Screens.SETTINGS;
import static com.zaldeto.dop.Screens.hub;
import static com.zaldeto.dop.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * Taps the Amigos entry in the settings frame and fails at once if another screen opened.
     * Returns the top fragment's view.
     */
    static View friends(NavigationActivity nav) throws Exception {
        tap(nav.findViewById(R.id.root_frame_settings), "Amigos");
        assertTrue(Backend.top(nav) instanceof FriendsFragment);
        return Backend.top(nav).getView();
    }

    @Test
    public void bothListsFollowAndUnfollowFromARow() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        View screen = friends(nav);
        ListView all = (ListView) screen.findViewById(R.id.all_friends_list);
        Backend.waitFor(() -> all.getAdapter() != null && all.getChildCount() > 0);
        // A person the user does not follow shows SEGUIR on a white tint.
        assertEquals("SEGUIR", button(all, "Elena").getText().toString());
        assertEquals(0xFFFFFFFF, button(all, "Elena").getBackgroundTintList().getDefaultColor());

        TabLayout tabs = (TabLayout) screen.findViewById(R.id.friends_tabs);
        tabs.getTabAt(1).select();
        ListView mine = (ListView) screen.findViewById(R.id.following_friends_list);
        // The following tab loads Diego and Irene.
        Backend.waitFor(() -> names(mine).equals(List.of("Diego", "Irene")));
        // Unfollowing Irene from her row removes the row and leaves only Diego, id 4, on the
        // server.
        button(mine, "Irene").performClick();
        Backend.waitFor(() -> names(mine).equals(List.of("Diego")));
        assertEquals(List.of("4"), following());

        tabs.getTabAt(0).select();
        // Following Elena from the all list turns her button to SIGUIENDO and adds her id, 5.
        button(all, "Elena").performClick();
        Backend.waitFor(() -> "SIGUIENDO".contentEquals(button(all, "Elena").getText()));
        assertEquals(List.of("4", "5"), following());
    }

    @Test
    public void aScrolledInFollowedFriendKeepsItsFollowingButton() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        ListView all = (ListView) friends(nav).findViewById(R.id.all_friends_list);
        Backend.waitFor(() -> all.getAdapter() != null && all.getChildCount() > 0);
        // Irene must start below the fold so that scrolling reuses rows that showed other people.
        assertTrue(all.getLastVisiblePosition() < all.getCount() - 1); // Irene is below the fold
        // Scrolls in 40-pixel steps and lets the list lay out after each step, until the last item
        // is shown.
        while (all.getLastVisiblePosition() < all.getCount() - 1) {
            all.scrollListBy(40);
            Backend.waitFor(() -> true);
        }
        // rows that showed people the user does not follow now show Diego and Irene, whom the user follows
        assertEquals("SIGUIENDO", button(all, "Irene").getText().toString());
        assertEquals("SIGUIENDO", button(all, "Diego").getText().toString());
    }

    /* With the session expired (the server answers 401) a follow tap and both lists' loads end without a crash */
    @Test
    public void anExpiredSessionsFollowAndListsDoNotCrash() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        ListView all = (ListView) friends(nav).findViewById(R.id.all_friends_list);
        Backend.waitFor(() -> all.getAdapter() != null && all.getChildCount() > 0);
        // The token is rejected only after the first load, so the follow tap and the reload both
        // fail.
        Me.USER_TOKEN = "expired";
        button(all, "Elena").performClick();
        // Going back and opening the screen again reloads both lists. The wait ends when both
        // progress views are gone.
        nav.onBackPressed();
        View again = friends(nav);
        Backend.waitFor(() -> gone(again, R.id.all_friends_progress) && gone(again, R.id.following_friends_progress));
    }

    private static boolean gone(View root, int id) {
        View view = root.findViewById(id);
        // A progress view that cannot be found counts as not gone.
        return view != null && view.getVisibility() == View.GONE;
    }

    /* The follow button in the shown row of the named person */
    private static Button button(ListView list, String name) {
        // Only laid-out rows are searched, so the named person must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.user_name)).getText())) {
                return (Button) row.findViewById(R.id.set_follow);
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.user_name)).getText().toString());
        }
        return names;
    }

    /* The ids of the people the signed-in user follows, by the server */
    private static List<String> following() throws Exception {
        List<String> ids = new ArrayList<>();
        // Each row of the server's following list gives its user_id as a string.
        for (JsonElement row : Backend.api("user/following/get", null, Me.USER_TOKEN).getAsJsonArray()) {
            ids.add(row.getAsJsonObject().get("user_id").getAsString());
        }
        return ids;
    }
}
