/*
 * Opens the rewards screen from the settings tab against the profiles data and checks the trophy
 * list and the medal list. A trophy that is not earned shows an indicator and a faded cell. The
 * tests also check the medals tab, that earned trophies keep their earned look when scrolled into
 * reused not-earned rows, and that an expired session leaves both lists empty. Each test signs in
 * through Screens.hub and reaches the screen with rewards; tearDown stops the server.
 */
package com.zaldeto.dop.Settings.Rewards;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zaldeto.dop.Screens.SETTINGS;
import static com.zaldeto.dop.Screens.hub;
import static com.zaldeto.dop.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * Taps the Trofeos entry and fails at once unless the rewards screen is on top. Returns its
     * view.
     */
    static View rewards(NavigationActivity nav) throws Exception {
        tap(nav.findViewById(R.id.root_frame_settings), "Trofeos");
        assertTrue(Backend.top(nav) instanceof RewardsFragment);
        return Backend.top(nav).getView();
    }

    @Test
    public void trophiesTabThenMedalsTabLoadedOnOpen() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        View screen = rewards(nav);
        ListView trophies = (ListView) screen.findViewById(R.id.trophy_rewards_list);
        Backend.waitFor(() -> trophies.getChildCount() > 0);
        // The data set holds six trophies.
        assertEquals(6, trophies.getCount());
        View first = row(trophies, "Leyenda");
        assertEquals("Veinte canjes", ((TextView) first.findViewById(R.id.reward_description)).getText().toString());
        // Leyenda is not earned: its indicator shows, and its cell is faded to alpha 0.15.
        assertEquals(View.VISIBLE, first.findViewById(R.id.not_earned).getVisibility());
        assertEquals(0.15f, first.findViewById(R.id.cell).getAlpha(), 0.001);

        ((TabLayout) screen.findViewById(R.id.reward_tabs)).getTabAt(1).select();
        ListView medals = (ListView) screen.findViewById(R.id.badge_rewards_list);
        Backend.waitFor(() -> medals.getChildCount() == 3); // the user's badges, with no pull to refresh
        // The medal list is fully opaque, and the empty view stays hidden because there are rows.
        assertEquals(1f, medals.getAlpha(), 0);
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
        // Primer canje is earned, so its indicator is hidden.
        assertEquals(View.GONE, row(medals, "Primer canje").findViewById(R.id.not_earned).getVisibility());
    }

    @Test
    public void earnedTrophiesScrolledIntoNotEarnedRowsLookEarned() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        ListView trophies = (ListView) rewards(nav).findViewById(R.id.trophy_rewards_list);
        Backend.waitFor(() -> trophies.getChildCount() > 0);
        // Rows must start below the fold so that scrolling reuses not-earned rows.
        assertTrue(trophies.getLastVisiblePosition() < trophies.getCount() - 1);
        while (trophies.getLastVisiblePosition() < trophies.getCount() - 1) {
            trophies.scrollListBy(40);
            Backend.waitFor(() -> true);
        }
        // Explorador and Pionero are earned, so rows reused for them must hide the indicator and
        // restore full alpha.
        for (String earned : new String[]{"Explorador", "Pionero"}) {
            assertEquals(View.GONE, row(trophies, earned).findViewById(R.id.not_earned).getVisibility());
            assertEquals(1f, row(trophies, earned).findViewById(R.id.cell).getAlpha(), 0);
        }
    }

    /* With the session expired (the server answers 401) the trophies and medals load nothing, without a crash */
    @Test
    public void anExpiredSessionShowsNoRewards() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        // The token is rejected before the screen opens, so both the trophy load and the medal
        // load fail.
        Me.USER_TOKEN = "expired";
        View screen = rewards(nav);
        ((TabLayout) screen.findViewById(R.id.reward_tabs)).getTabAt(1).select();
        Backend.settle();
        // Neither list lays out any row.
        assertEquals(0, ((ListView) screen.findViewById(R.id.trophy_rewards_list)).getChildCount());
        assertEquals(0, ((ListView) screen.findViewById(R.id.badge_rewards_list)).getChildCount());
    }

    /* The shown row of the named reward */
    private static View row(ListView list, String name) {
        // Only laid-out rows are searched, so the reward must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.reward_name)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not shown");
    }
}
