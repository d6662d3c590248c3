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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Backend.waitFor(() -> carousel.getAdapter() != null && trending.getChildCount() > 0
                && toExpire.getChildCount() > 0 && nearest.getChildCount() > 0);

        assertEquals(3, carousel.getAdapter().getCount());
        Backend.waitFor(() -> carousel.findViewById(R.id.connection_name) != null);
        assertEquals("Café Aurora Centro", ((TextView) carousel.findViewById(R.id.connection_name)).getText().toString());

        // a tap on the page opens that branch's profile on top of the dashboard, and back closes it
        Screens.tap(carousel, "Café Aurora Centro");
        assertTrue(Backend.top(activity) instanceof BranchProfileFragment);
        View profile = Backend.top(activity).getView();
        Backend.waitFor(() -> "Café Aurora Centro".contentEquals(((TextView) profile.findViewById(R.id.branch_name)).getText()));
        activity.onBackPressed();
        assertTrue(Backend.top(activity) instanceof DashboardFragment);

        // every live coupon, the most liked first
        assertEquals(8, trending.getChildCount());
        assertEquals("15% en rollos", text(trending, 0, R.id.description));
        assertEquals("2", text(trending, 0, R.id.likes));

        // the one that ended two hours ago first, shown as expired and not opened by a tap
        assertEquals(2, toExpire.getChildCount());
        assertEquals("Nachos a mitad de precio", text(toExpire, 0, R.id.description));
        assertEquals("Expirada", text(toExpire, 0, R.id.coupon_info));
        assertEquals("Galleta gratis", text(toExpire, 1, R.id.description));
        assertFalse("Expirada".equals(text(toExpire, 1, R.id.coupon_info)));
        toExpire.getChildAt(0).findViewById(R.id.main_container).performClick();
        assertNull(Coupons.dialog());

        // within 10 km of the user, the nearest first; the Mazatlán branch is out
        assertEquals(7, nearest.getChildCount());
        assertEquals("Café Aurora Centro", text(nearest, 0, R.id.branch_name));
        assertTrue(text(nearest, 0, R.id.coupon_info).endsWith(" km"));
    }

    @Test
    public void farFromEveryBranchTheNearestRowIsEmpty() throws Exception {
        Me.LOCATION = new LatLng(19.43, -99.13);
        ViewGroup nearest = (ViewGroup) Backend.hub(0).get().findViewById(R.id.nearest_container);
        View spinner = nearest.getChildAt(nearest.getChildCount() - 1);
        assertTrue(spinner instanceof ProgressBar);
        Backend.waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(0, ((ViewGroup) nearest.findViewById(R.id.nearest_scroll)).getChildCount());
    }
}
