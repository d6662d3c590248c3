/*
 * Drives a branch's profile screen against the local backend. Each test reaches the settings tab,
 * opens a followed branch from the user's own profile, and checks the header, the coupon and
 * loyalty rows, the branch after parceling, the call dialog and the follow toggle. Follow state is
 * read back from the server through the following helper, so each check covers the screen and the
 * stored data together. The last test starts the server itself on the profiles data file and swaps
 * Me.USER_TOKEN to have requests refused, then puts the real token back.
 */
package com.zaldeto.dop.BranchesProfile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.zaldeto.dop.Screens.SETTINGS;
import static com.zaldeto.dop.Screens.followIcon;
import static com.zaldeto.dop.Screens.following;
import static com.zaldeto.dop.Screens.hub;
import static com.zaldeto.dop.Screens.open;
import static com.zaldeto.dop.Screens.tap;
import static com.zaldeto.dop.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BranchProfileTest {

    /**
     * Backend.start also stops any earlier server, but stopping here ends the process after the
     * class's last test as well, so none keeps running.
     */
    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /* Opens a branch the signed-in user follows, from the own profile's followed places */
    static View branch(NavigationActivity nav, String name) throws Exception {
        // The settings tab's root frame holds the link to the user's own profile; tapping it
        // pushes that profile as the top fragment, and the named row is then tapped in its list of
        // followed places.
        tap(nav.findViewById(R.id.root_frame_settings), "Ir a mi perfil");
        tap(Backend.top(nav).getView(), name);
        // Fails at once if the tap opened anything other than a branch profile, so callers can
        // rely on the fragment's type.
        assertTrue(Backend.top(nav) instanceof BranchProfileFragment);
        View profile = Backend.top(nav).getView();
        // The fragment shows before its branch arrives; waiting for the header to carry the
        // requested name means the branch request has answered. contentEquals compares the
        // CharSequence without turning it into a String first.
        Backend.waitFor(() -> name.contentEquals(((TextView) profile.findViewById(R.id.branch_name)).getText()));
        return profile;
    }

    @Test
    public void headerCouponsLoyaltyAndTheCallDialog() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        View profile = branch(nav, "Café Aurora Centro");
        LinearLayout coupons = (LinearLayout) profile.findViewById(R.id.campaign_scroll);
        LinearLayout loyalty = (LinearLayout) profile.findViewById(R.id.loyalty_scroll);
        // Coupons and loyalty cards fill from their own requests after the header, so both counts
        // are awaited together: two live coupons and one program for this branch in the data file.
        Backend.waitFor(() -> coupons.getChildCount() == 2 && loyalty.getChildCount() == 1);
        // the live coupons, newest first; the expired one is left out
        assertEquals("Galleta de avena gratis", ((TextView) coupons.getChildAt(0).findViewById(R.id.description)).getText().toString());
        assertEquals("2x1 en capuchino", ((TextView) coupons.getChildAt(1).findViewById(R.id.description)).getText().toString());
        // LoyaltyView exposes its progress TextView directly; it reads visits over goal.
        assertEquals("2/5", ((LoyaltyView) loyalty.getChildAt(0)).progress.getText().toString());
        // getCreatedFromResId on the drawable's shadow tells which resource the icon was set from,
        // here the cafeteria subcategory.
        assertEquals(R.drawable.filter_food_cafeteria, shadowOf(((ImageView) profile.findViewById(R.id.subcategory_icon)).getDrawable()).getCreatedFromResId());
        // the static map's address is one line: no whitespace in its query (it is never fetched here)
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        String map = (String) model.get(profile.findViewById(R.id.map).getTag());
        // The (?s) flag lets the dot match line breaks too, so whitespace anywhere in the URL
        // fails the check; the URL itself is the failure message.
        assertTrue(map, map.contains("maptype=roadmap&markers=") && !map.matches("(?s).*\\s.*"));
        // the branch outlives parceling, as in a restored screen's arguments
        Parcel parcel = Parcel.obtain();
        ((BranchProfileFragment) Backend.top(nav)).mBranch.writeToParcel(parcel, 0);
        // The read position must go back to 0 after writing, or createFromParcel would start
        // reading past the written data.
        parcel.setDataPosition(0);
        Branch restored = Branch.CREATOR.createFromParcel(parcel);
        // Id, phone and follow flag are sampled as fields that must survive the round trip.
        assertEquals(1, restored.branch_id);
        assertEquals("6671000001", restored.phone);
        assertEquals(true, restored.following);

        // The call button asks for confirmation first; the dialog shows the number and a question
        // naming the branch.
        profile.findViewById(R.id.call_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(withText(dialog.getWindow().getDecorView(), "6671000001"));
        assertNotNull(withText(dialog.getWindow().getDecorView(), "¿Quieres llamar a Café Aurora Centro?"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One looper pass lets work posted by the positive button run before the started activity
        // is read.
        Backend.waitFor(() -> true);
        Intent dial = shadowOf(nav).getNextStartedActivity();
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without placing
        // the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6671000001", dial.getDataString());
    }

    @Test
    public void unfollowAndFollowAgain() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        View profile = branch(nav, "Café Aurora Centro");
        // ic_connection is the followed icon and ic_shapes the unfollowed one, as the two toggles
        // below show.
        followIcon(profile, R.drawable.ic_connection);

        // fab_layout toggles the follow; following(1) asks the backend about branch 1, so each
        // step checks the server after the icon.
        profile.findViewById(R.id.fab_layout).performClick();
        followIcon(profile, R.drawable.ic_shapes);
        assertEquals(false, following(1));

        profile.findViewById(R.id.fab_layout).performClick();
        followIcon(profile, R.drawable.ic_connection);
        assertEquals(true, following(1));
    }

    @Test
    public void aBranchWithNoCouponsNorLoyaltySaysSo() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        View profile = branch(nav, "Taller Rueda");
        View noCoupons = profile.findViewById(R.id.no_campaigns_message);
        TextView noLoyalty = (TextView) profile.findViewById(R.id.no_loyalty_message);
        // Visibility is awaited rather than counts because a row still loading and an empty row
        // both have no children; both placeholders show once the two requests have answered empty.
        Backend.waitFor(() -> noCoupons.getVisibility() == View.VISIBLE
                && profile.findViewById(R.id.no_loyalty_placeholder).getVisibility() == View.VISIBLE);
        // The empty-loyalty message names the branch.
        assertEquals("!Taller Rueda a\u00fan no cuenta con programa de lealtad!", noLoyalty.getText().toString());
        assertEquals(0, ((LinearLayout) profile.findViewById(R.id.campaign_scroll)).getChildCount());
    }

    @Test
    public void earlyTapsAnExpiredSessionAndLeavingBeforeTheAnswers() throws Exception {
        // This test starts its own server on the profiles data file before signing in.
        Backend.start("src/test/resources/data/profiles.json");
        System.clearProperty("dop.facebook.user");
        ActivityController<NavigationActivity> app = Backend.hub(SETTINGS);
        NavigationActivity nav = app.get();
        tap(nav.findViewById(R.id.root_frame_settings), "Ir a mi perfil");
        View mine = Backend.top(nav).getView();
        // The followed list fills asynchronously; waiting for the branch's row keeps the open
        // below from missing it.
        Backend.waitFor(() -> withText(mine, "Café Aurora Centro") != null);
        // follow and call before the branch has come: nothing happens yet
        open(mine, "Café Aurora Centro");
        View early = Backend.top(nav).getView();
        early.findViewById(R.id.fab_layout).performClick();
        early.findViewById(R.id.call_button).performClick();
        // The icon is still the followed one and the server still reports branch 1 followed, so
        // both early taps did nothing.
        followIcon(early, R.drawable.ic_connection);
        assertEquals(true, following(1));

        // the session expires: the follow, the branch and its coupons fail without a crash
        String token = Me.USER_TOKEN;
        // The real token is kept to be restored later; settle gives each refused answer time to
        // arrive and be handled.
        Me.USER_TOKEN = "expired";
        early.findViewById(R.id.fab_layout).performClick();
        Backend.settle();
        // Back leaves the early profile; tapping the row again opens a new profile whose branch
        // request goes out with the expired token.
        nav.onBackPressed();
        tap(mine, "Café Aurora Centro");
        Backend.settle();
        // An empty branch name shows the refused request left the header blank instead of crashing
        // the screen.
        assertEquals("", ((TextView) Backend.top(nav).getView().findViewById(R.id.branch_name)).getText().toString());

        // the app closes before the follow's answer
        Me.USER_TOKEN = token;
        // With the token back, a new profile is opened and fully loaded through branch().
        nav.onBackPressed();
        View profile = branch(nav, "Café Aurora Centro");
        profile.findViewById(R.id.fab_layout).performClick();
        // Pausing, stopping and destroying the activity right after the tap ends the app while the
        // unfollow request is in flight; settle lets its answer come back to a destroyed screen.
        app.pause().stop().destroy();
        Backend.settle();
        // The server reports branch 1 unfollowed, so the request went through although its answer
        // found no screen.
        assertEquals(false, following(1));
    }
}
