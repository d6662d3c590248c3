/*
 * Checks loyalty programs against a backend started fresh from the coupons data file before each
 * test. One path opens the loyalty page inside the campaigns tab, redeems a visit from a program's
 * dialog and compares the dialog's button and animated ring, the visit count the server stores and
 * the card in the grid; a second redeem in the same hour must bring a wait alert and leave the
 * count where it was. The other path reaches a program through a trending coupon's branch profile
 * and checks that its card there shows the new visit. Shared steps press the dialog's button, read
 * the ring and query the server's count.
 */
package com.zaldeto.dop.Campaign;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.google.gson.JsonElement;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* Loyalty programs: the LEALTAD grid, the dialog's visit through socket.io, the card of a branch profile */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTest {

    /**
     * A new server per test means visit counts always begin at the data file's values, such as 2
     * of 5 on the first program.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start(Coupons.DATA);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /* Presses the dialog's button and waits for the socket's answer to end the search */
    private static Dialog redeem() throws Exception {
        // The latest dialog is the program dialog that the caller's tap opened.
        Dialog dialog = Coupons.dialog();
        Button button = (Button) dialog.findViewById(R.id.modal_button);
        button.performClick();
        // The search text shows while the dialog waits on the socket; it hides once an answer
        // arrives, whether the visit was counted or refused, so callers inspect the outcome
        // themselves.
        Backend.waitFor(() -> dialog.findViewById(R.id.seacrhing_text).getVisibility() != View.VISIBLE);
        return dialog;
    }

    /* The visits that the dialog's ring shows once its animation is over */
    private static float ring(Dialog dialog) throws Exception {
        // Two seconds of looper time let the ring's animation reach its target; value is
        // CircleProgressView's private current value, read by reflection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Field value = CircleProgressView.class.getDeclaredField("value");
        value.setAccessible(true);
        return value.getFloat(dialog.findViewById(R.id.level_progress));
    }

    /**
     * Fetches every program with the current token and compares the visit count of program 101;
     * false if that program is missing, and any request or parse error becomes an assertion
     * failure.
     */
    private static boolean serverVisit(int visit) {
        try {
            for (JsonElement row : Backend.api("loyalty/all/get", null, Me.USER_TOKEN).getAsJsonArray()) {
                if (row.getAsJsonObject().get("loyalty_id").getAsInt() == 101) {
                    return row.getAsJsonObject().get("visit").getAsInt() == visit;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void gridRedeemsAVisitAndRefusesOneTooEarly() throws Exception {
        // Tab 1 of the navigation is the campaigns area; its own tab 1 holds the loyalty page.
        NavigationActivity activity = Backend.hub(1).get();
        View promotions = activity.findViewById(R.id.root_frame_campaign);
        ((TabLayout) promotions.findViewById(R.id.campaign_tabs)).getTabAt(1).select();
        Fragment page = null;
        // The loop keeps the last AllLoyalty among the child fragments; the page must be present
        // for the grid lookup below.
        for (Fragment fragment : Backend.top(activity).getChildFragmentManager().getFragments()) {
            page = fragment instanceof AllLoyalty ? fragment : page;
        }
        GridView grid = (GridView) page.getView().findViewById(R.id.grid);
        // The adapter is set when the answer arrives and children exist only after layout, so both
        // are awaited.
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("2/5", ((TextView) grid.getChildAt(0).findViewById(R.id.progress)).getText().toString());
        assertEquals("0/4", ((TextView) grid.getChildAt(1).findViewById(R.id.progress)).getText().toString());

        // The first card is program 101, the one serverVisit reads.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("Tarjeta Aurora", Coupons.text(Coupons.dialog(), R.id.title));
        Dialog dialog = redeem();
        assertEquals("LISTO", Coupons.text(dialog, R.id.modal_button));
        // One redeem takes 2 of 5 to 3 visits, so the ring ends at 3 and the server stores 3.
        assertEquals(3f, ring(dialog), 0.01f);
        assertTrue(serverVisit(3));
        // In its finished state the button closes the dialog.
        dialog.findViewById(R.id.modal_button).performClick();
        assertFalse(dialog.isShowing());
        // The grid reloads after the dialog closes, and its first card shows the new count.
        Backend.waitFor(() -> "3/5".equals(((TextView) grid.getChildAt(0).findViewById(R.id.progress)).getText().toString()));

        // a second visit within the program's hour: the wait alert, and no visit
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog again = redeem();
        Dialog alert = Coupons.dialog();
        // redeem returns the program dialog captured before the press, so the latest dialog
        // afterwards is a separate alert.
        assertTrue(alert != again && alert.isShowing());
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("debes esperar 1 horas"));
        assertTrue(serverVisit(3));
        ((android.support.v7.app.AlertDialog) alert).getButton(android.support.v7.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button dismisses the alert, and the program dialog must close along with it.
        Backend.waitFor(() -> !alert.isShowing() && !again.isShowing());
    }

    @Test
    public void branchProfileCardShowsTheNewVisit() throws Exception {
        // Tab 0 is the dashboard.
        NavigationActivity activity = Backend.hub(0).get();
        // the branch link of a trending coupon's dialog opens the branch profile
        ViewGroup trending = (ViewGroup) activity.findViewById(R.id.trending_scroll);
        Backend.waitFor(() -> trending.getChildCount() > 0);
        trending.getChildAt(1).findViewById(R.id.main_container).performClick();
        Coupons.dialog().findViewById(R.id.branch_name).performClick();
        // The profile fragment is added asynchronously, so its loyalty row is looked up only once
        // the view exists.
        Backend.waitFor(() -> activity.findViewById(R.id.loyalty_scroll) != null);
        ViewGroup loyalties = (ViewGroup) activity.findViewById(R.id.loyalty_scroll);
        Backend.waitFor(() -> loyalties.getChildCount() > 0);
        TextView progress = (TextView) loyalties.getChildAt(0).findViewById(R.id.progress);
        assertEquals("2/5", progress.getText().toString());

        loyalties.getChildAt(0).findViewById(R.id.main_container).performClick();
        Dialog dialog = redeem();
        assertEquals("LISTO", Coupons.text(dialog, R.id.modal_button));
        // The same TextView read before the redeem now shows 3/5, so the card is updated in place.
        assertEquals("3/5", progress.getText().toString());
        dialog.findViewById(R.id.modal_button).performClick(); // closes it and its socket
    }
}
