/*
 * Tests the promotions grid on NavigationActivity's second tab against a backend started fresh
 * from the coupons data file. It covers the first page with its footer, refreshing by a pull,
 * paging on scroll, counting a view when a promotion is opened, what refused requests under an
 * expired token leave on screen, and loading both campaign pages again after the activity is
 * recreated. Likes and views are also made or read directly through Backend.api, so the server's
 * counts can be compared with what the cards show.
 */
package com.zaldeto.dop.Campaign;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/* The promotions grid of the Promociones tab */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    @Before
    public void setUp() throws Exception {
        Backend.start(Coupons.DATA);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * A GridView has children only for visible rows, so the adapter position minus the first
     * visible position gives the child index; position 0 with the first visible at 0 is child 0.
     */
    private static String card(GridView grid, int position, int id) {
        return ((TextView) grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    /* A pull on the list: the listener its spinner calls at the end of its animation, which needs drawn frames */
    private static void pullDown(View view) throws Exception {
        // mListener is SwipeRefreshLayout's private field holding the listener; calling it
        // directly starts the reload without waiting for the animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    @Test
    public void listsRefreshesPagesAndRecordsTheView() throws Exception {
        // Tab 1 shows the promotions grid, the first R.id.grid in the activity.
        GridView grid = (GridView) Backend.hub(1).get().findViewById(R.id.grid);
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // the newest six, and the footer's spinner
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("Café americano gratis", card(grid, 0, R.id.description));
        assertEquals("0", card(grid, 0, R.id.likes));

        // a like given elsewhere since the list loaded: a pull shows it
        Backend.api("coupon/like", "{\"coupon_id\":5}", Me.USER_TOKEN);
        // The grid's parent is the SwipeRefreshLayout; the reload brings the first card's likes
        // from 0 to 1.
        pullDown((View) grid.getParent());
        Backend.waitFor(() -> "1".equals(card(grid, 0, R.id.likes)));

        // scrolling to the end brings the next page
        for (int i = 0; i < 5; i++) {
            // Each 300-pixel scroll is followed by a looper pass so layout and the paging request
            // can run; the footer coming into view makes the adapter grow from 7 to 9.
            grid.scrollListBy(300);
            Backend.waitFor(() -> true);
        }
        Backend.waitFor(() -> grid.getAdapter().getCount() == 9);

        // Scrolls back so child 0 is position 0 again before the click.
        grid.setSelection(0);
        Backend.waitFor(() -> grid.getFirstVisiblePosition() == 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog dialog = Coupons.dialog();
        assertEquals("Café americano gratis", Coupons.text(dialog, R.id.description));
        // the view was sent before the dialog asked for the availability; the server counts it and this one
        Backend.waitFor(() -> "10".equals(Coupons.text(dialog, R.id.available)));
        // The pause lets the dialog's own view request reach the server before this one.
        Thread.sleep(200);
        // This call records a view too, so 2 means the dialog sent exactly one.
        assertEquals(2, Backend.api("coupon/view", "{\"coupon_id\":5}", Me.USER_TOKEN).getAsJsonObject().get("views").getAsInt());
    }

    @Test
    public void anExpiredSessionUndoesTheLikeAndKeepsTheList() throws Exception {
        NavigationActivity activity = Backend.hub(1).get();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // Every request from here on is refused by the backend.
        Me.USER_TOKEN = "expired";
        grid.getChildAt(0).findViewById(R.id.like_container).performClick();
        // The like count rises on the tap before any answer, then drops back once the refusal
        // arrives.
        assertEquals("1", card(grid, 0, R.id.likes));
        Backend.waitFor(() -> "0".equals(card(grid, 0, R.id.likes)));

        // a pull, the end of the list and the loyalty page are refused; the six stay
        pullDown((View) grid.getParent());
        ((TabLayout) activity.findViewById(R.id.campaign_tabs)).getTabAt(1).select();
        ((TabLayout) activity.findViewById(R.id.campaign_tabs)).getTabAt(0).select();
        for (int i = 0; i < 5; i++) {
            grid.scrollListBy(300);
            Backend.waitFor(() -> true);
        }
        // The sleep and a looper pass give every refused answer time to arrive; 7 items means the
        // first page and its footer are untouched.
        Thread.sleep(300);
        Backend.waitFor(() -> true);
        assertEquals(7, grid.getAdapter().getCount());
    }

    @Test
    public void bothPagesLoadAgainAfterTheActivityIsMadeAgain() throws Exception {
        // The controller is kept so the activity can be recreated.
        ActivityController<NavigationActivity> controller = Backend.hub(1);
        Backend.waitFor(() -> ((GridView) controller.get().findViewById(R.id.grid)).getChildCount() > 0);
        // recreate destroys the activity and builds a new one, so every view is looked up again
        // through controller.get().
        controller.recreate();
        NavigationActivity activity = controller.get();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // isShown requires the new grid to be attached and visible on the shown tab.
        Backend.waitFor(() -> grid.isShown() && grid.getChildCount() > 0);
        assertEquals("Café americano gratis", card(grid, 0, R.id.description));

        // the promotion's branch opens over the tab
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The branch link in the promotion's dialog pushes the branch profile as the top fragment.
        Coupons.dialog().findViewById(R.id.branch_name).performClick();
        assertTrue(Backend.top(activity) instanceof BranchProfileFragment);
        // Back pops the profile so the campaign tabs are on top again.
        activity.onBackPressed();

        ((TabLayout) activity.findViewById(R.id.campaign_tabs)).getTabAt(1).select();
        // Waits until the recreated loyalty page has cards and is itself on screen.
        Backend.waitFor(() -> {
            for (Fragment page : Backend.top(activity).getChildFragmentManager().getFragments()) {
                if (page instanceof AllLoyalty && ((GridView) page.getView().findViewById(R.id.grid)).getChildCount() > 0) {
                    return page.getView().isShown();
                }
            }
            return false;
        });
    }
}
