/*
 * Tests the dashboard on NavigationActivity's first tab against a backend started fresh from the
 * coupons data file. The main test waits for the top-branches carousel and the trending, to-expire
 * and nearest rows, then checks their order and content, that a carousel page opens the branch
 * profile and that an expired coupon opens nothing. Other tests move the user far from every
 * branch, expire the session to see a like undone and the rows refused after recreation, and run
 * TimeAgo on expiry strings written at two offsets under a fixed default zone.
 */
package com.zaldeto.dop.Dashboard;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zaldeto.dop.Campaign.Coupons;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Screens;
import com.zaldeto.dop.Utilities.TimeAgo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() throws Exception {
        Backend.start(Coupons.DATA);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * Reads a text view inside the card at the given index of a row.
     */
    private static String text(ViewGroup row, int card, int id) {
        return ((TextView) row.getChildAt(card).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTopBranchesTrendingToExpireAndNearestCoupons() throws Exception {
        NavigationActivity activity = Backend.hub(0).get();
        ViewPager carousel = (ViewPager) activity.findViewById(R.id.dashboard_pager);
        ViewGroup trending = (ViewGroup) activity.findViewById(R.id.trending_scroll);
        ViewGroup toExpire = (ViewGroup) activity.findViewById(R.id.to_expire_scroll);
        ViewGroup nearest = (ViewGroup) activity.findViewById(R.id.nearest_scroll);
        // Each row fills from its own request, so all four are awaited together.
        Backend.waitFor(() -> carousel.getAdapter() != null && trending.getChildCount() > 0
                && toExpire.getChildCount() > 0 && nearest.getChildCount() > 0);

        assertEquals(3, carousel.getAdapter().getCount());
        // ViewPager builds its page views after the adapter is set, so the name view is awaited on
        // its own.
        Backend.waitFor(() -> carousel.findViewById(R.id.connection_name) != null);
        assertEquals("Café Aurora Centro", ((TextView) carousel.findViewById(R.id.connection_name)).getText().toString());

        // a tap on the page opens that branch's profile on top of the dashboard, and back closes it
        Screens.tap(carousel, "Café Aurora Centro");
        assertTrue(Backend.top(activity) instanceof BranchProfileFragment);
        View profile = Backend.top(activity).getView();
        Backend.waitFor(() -> "Café Aurora Centro".contentEquals(((TextView) profile.findViewById(R.id.branch_name)).getText()));
        activity.onBackPressed();
        // Back pops the profile and the dashboard is the top fragment again.
        assertTrue(Backend.top(activity) instanceof DashboardFragment);

        // every live coupon, the most liked first
        assertEquals(8, trending.getChildCount());
        assertEquals("15% en rollos", text(trending, 0, R.id.description));
        // Two likes, the most in the data file, put this coupon first.
        assertEquals("2", text(trending, 0, R.id.likes));

        // the one that ended two hours ago first, shown as expired and not opened by a tap
        assertEquals(2, toExpire.getChildCount());
        assertEquals("Nachos a mitad de precio", text(toExpire, 0, R.id.description));
        assertEquals("Expirada", text(toExpire, 0, R.id.coupon_info));
        assertEquals("Galleta gratis", text(toExpire, 1, R.id.description));
        assertFalse("Expirada".equals(text(toExpire, 1, R.id.coupon_info)));
        // A tap on the expired card opens no dialog, so the latest dialog is still null.
        toExpire.getChildAt(0).findViewById(R.id.main_container).performClick();
        assertNull(Coupons.dialog());

        // within 10 km of the user, the nearest first; the Mazatlán branch is out
        assertEquals(7, nearest.getChildCount());
        assertEquals("Café Aurora Centro", text(nearest, 0, R.id.branch_name));
        assertTrue(text(nearest, 0, R.id.coupon_info).endsWith(" km"));
    }

    @Test
    public void farFromEveryBranchTheNearestRowIsEmpty() throws Exception {
        // A location far from every branch; the next Backend.start puts Me.LOCATION back.
        Me.LOCATION = new LatLng(19.43, -99.13);
        ViewGroup nearest = (ViewGroup) Backend.hub(0).get().findViewById(R.id.nearest_container);
        // The nearest container's last child is its spinner; its going away marks the answer,
        // which tells an empty row from one still loading.
        View spinner = nearest.getChildAt(nearest.getChildCount() - 1);
        assertTrue(spinner instanceof ProgressBar);
        Backend.waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(0, ((ViewGroup) nearest.findViewById(R.id.nearest_scroll)).getChildCount());
    }

    @Test
    public void anExpiredSessionUndoesTheLikeAndLeavesTheRowsLoading() throws Exception {
        ActivityController<NavigationActivity> controller = Backend.hub(0);
        ViewGroup trending = (ViewGroup) controller.get().findViewById(R.id.trending_scroll);
        Backend.waitFor(() -> trending.getChildCount() > 0);
        Me.USER_TOKEN = "expired";
        trending.getChildAt(1).findViewById(R.id.like_container).performClick();
        // The tap raises the second card's likes from 1 to 2 before any answer, and the refusal
        // brings them back to 1.
        assertEquals("2", text(trending, 1, R.id.likes));
        Backend.waitFor(() -> "1".equals(text(trending, 1, R.id.likes)));

        // the dashboard made again asks for its four rows, and each is refused
        controller.recreate();
        // The sleep and a looper pass give the refused answers time to arrive; the recreated
        // trending row stays empty.
        Thread.sleep(300);
        Backend.waitFor(() -> true);
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.trending_scroll)).getChildCount());
    }

    @Test
    public void expiryTimesKeepTheirOffset() {
        // The default zone is kept and restored in finally, so later tests run in their own zone.
        TimeZone zone = TimeZone.getDefault();
        // With the default zone fixed, both strings must be read at their own offsets; read as
        // local time they would be off by hours.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
        try {
            // ended two hours ago, written in UTC and at +05:00
            long ended = System.currentTimeMillis() - 2 * 3600000;
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat plus5 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            plus5.setTimeZone(TimeZone.getTimeZone("GMT+05:00"));
            // Both strings name the same instant, one with a Z suffix and milliseconds, one with
            // an explicit +05:00 offset.
            for (String exp : new String[] {utc.format(ended), plus5.format(ended)}) {
                assertTrue(exp, TimeAgo.isExpired(exp));
                assertEquals(exp, "hace 2 horas", TimeAgo.getFriendlyDate(exp));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
