/*
 * Tests the coupon dialog opened from a trending card on the dashboard tab, against a backend
 * loaded with Coupons.DATA. The tap helper opens a card and waits until the dialog shows the
 * expected availability, while Coupons.dialog and Coupons.text read the dialog on screen and its
 * texts. Likes are checked on screen at once and then on the server through serverLikes; with the
 * server stopped or the token expired, the shown count must fall back. Exchanging opens the QR
 * reader with the coupon's ids, a sold-out coupon brings up an error dialog in its place, and the
 * branch name opens the branch profile.
 */
package com.zaldeto.dop.Utilities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.Campaign.Coupons;
import com.zaldeto.dop.ExchangeQR.ReadQRActivity;
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The coupon dialog, opened from the dashboard's trending row */
@RunWith(RobolectricTestRunner.class)
public class CouponDialogTest {

    /**
     * The hub activity for the current test, built anew in setUp.
     */
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start(Coupons.DATA);
        // Tab 0 is the dashboard, whose trending row the tests tap.
        activity = Backend.hub(0).get();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /* Taps the trending card at the given place and waits for the availability the dialog asks for */
    private Dialog tap(int card, String available) throws Exception {
        ViewGroup trending = (ViewGroup) activity.findViewById(R.id.trending_scroll);
        Backend.waitFor(() -> trending.getChildCount() > 0);
        // Cards are picked by index in the row: index 0 holds the sold-out coupon and index 1 the
        // coupon the like tests use.
        trending.getChildAt(card).findViewById(R.id.main_container).performClick();
        Dialog dialog = Coupons.dialog();
        assertTrue(dialog.isShowing());
        // Availability is filled by a later server answer, so the dialog is returned only once it
        // shows the expected text.
        Backend.waitFor(() -> available.equals(Coupons.text(dialog, R.id.available)));
        return dialog;
    }

    /* Coupon 1's like count as the server gives it */
    private static boolean serverLikes(int count) {
        // Scans the trending list for coupon 1 and needs both counts to match: 2 likes with
        // user_like true, or 1 like with user_like false. A missing coupon gives false so the wait
        // retries, and any failed call becomes an AssertionError.
        try {
            for (JsonElement row : Backend.api("coupon/trending/get", null, Me.USER_TOKEN).getAsJsonArray()) {
                if (row.getAsJsonObject().get("coupon_id").getAsInt() == 1) {
                    return row.getAsJsonObject().get("total_likes").getAsInt() == count
                            && row.getAsJsonObject().get("user_like").getAsBoolean() == (count == 2);
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void likesSharesExchangesAndOpensTheBranch() throws Exception {
        // one taken since the list loaded: the dialog asks the server
        Backend.api("coupon/user/redeem/by/location", "{\"coupon_id\":1,\"branch_id\":1,\"latitude\":24.8081,\"longitude\":-107.394}", Me.USER_TOKEN);
        Dialog dialog = tap(1, "19");
        assertEquals("Café Aurora Centro", Coupons.text(dialog, R.id.branch_name));
        assertEquals("2x1 en capuchino", Coupons.text(dialog, R.id.description));
        assertEquals("1", Coupons.text(dialog, R.id.likes));

        // Each tap changes the shown count at once; the server check then waits for the request to
        // land, so the second tap starts from a confirmed state.
        dialog.findViewById(R.id.like_container).performClick();
        assertEquals("2", Coupons.text(dialog, R.id.likes));
        Backend.waitFor(() -> serverLikes(2));
        dialog.findViewById(R.id.like_container).performClick();
        assertEquals("1", Coupons.text(dialog, R.id.likes));
        Backend.waitFor(() -> serverLikes(1));

        // Share is only clicked; nothing is asserted after it.
        dialog.findViewById(R.id.share_container).performClick();

        // The exchange button starts the QR reader with branch, coupon and folio extras; is_global
        // is read with a default of true, so false shows the extra was set.
        dialog.findViewById(R.id.modal_button).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadQRActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(1, scanner.getIntExtra("branch_id", 0));
        assertEquals(1, scanner.getIntExtra("coupon_id", 0));
        assertEquals("DOP-CAF-01", scanner.getStringExtra("branch_folio"));
        assertFalse(scanner.getBooleanExtra("is_global", true));

        dialog.findViewById(R.id.branch_name).performClick();
        // An always-true wait lets the fragment change finish before the dialog and the dashboard
        // frame are checked.
        Backend.waitFor(() -> true);
        assertFalse(dialog.isShowing());
        Fragment profile = activity.getSupportFragmentManager().findFragmentById(R.id.root_frame_dashboard);
        assertTrue(profile instanceof BranchProfileFragment);
        assertEquals(1, profile.getArguments().getInt("id"));
        assertEquals("dashboard", activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());
    }

    @Test
    public void likeIsUndoneWhenTheServerCannotBeReached() throws Exception {
        Dialog dialog = tap(1, "20");
        // Stopping the backend after the dialog has loaded makes the like request fail: the count
        // shows 2 at once, then goes back to 1.
        Backend.stop();
        dialog.findViewById(R.id.like_container).performClick();
        assertEquals("2", Coupons.text(dialog, R.id.likes));
        Backend.waitFor(() -> "1".equals(Coupons.text(dialog, R.id.likes)));
    }

    @Test
    public void soldOutCouponShowsThePromotionEnded() throws Exception {
        Dialog dialog = tap(0, "0");
        dialog.findViewById(R.id.modal_button).performClick();
        Dialog error = Coupons.dialog();
        // The error is a separate dialog, and the coupon's own dialog is already closed by then.
        assertNotSame(dialog, error);
        assertEquals("Esta promoción se ha terminado", Coupons.text(error, R.id.description));
        assertEquals("Continuar", Coupons.text(error, R.id.modal_button));
        assertFalse(dialog.isShowing());
        // No activity is started, so the QR reader does not open for a sold-out coupon.
        assertNull(shadowOf(activity).getNextStartedActivity());
        error.findViewById(R.id.modal_button).performClick();
        assertFalse(error.isShowing());
    }

    @Test
    public void anExpiredSessionLeavesTheAvailabilityUnknownAndUndoesTheLike() throws Exception {
        ViewGroup trending = (ViewGroup) activity.findViewById(R.id.trending_scroll);
        Backend.waitFor(() -> trending.getChildCount() > 0);
        // The token is swapped before the card is tapped, so both the availability request and the
        // like go out with it and fail.
        Me.USER_TOKEN = "expired";
        trending.getChildAt(1).findViewById(R.id.main_container).performClick();
        Dialog dialog = Coupons.dialog();
        dialog.findViewById(R.id.like_container).performClick();
        assertEquals("2", Coupons.text(dialog, R.id.likes));
        Backend.waitFor(() -> "1".equals(Coupons.text(dialog, R.id.likes)));
        // The sleep and an always-true wait give the failed availability request time to finish,
        // after which the field shows * instead of a count.
        Thread.sleep(200);
        Backend.waitFor(() -> true);
        assertEquals("*", Coupons.text(dialog, R.id.available));
    }
}
