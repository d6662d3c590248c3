/*
 * Robolectric tests for the QR scanner screen, plus static helpers that other test classes reuse.
 * scan starts the scanner with the extras the coupon dialog passes and hands it a decoded text
 * through the dop.camera.qr system property. It then fires every surface callback so the camera
 * path runs. dialogSaying waits until the latest shown dialog carries a given description. The
 * tests cover a matching folio that redeems and walks through the success and badge pages, and
 * refusals for a wrong folio, an expired coupon and a stopped backend. They also cover the torch
 * toggle, an expired session together with the socket closing on destroy, and the wait alert after
 * a recent visit.
 */
package com.zaldeto.dop.ExchangeQR;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.auth0.jwt.JWTSigner;
import com.google.gson.JsonArray;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadQRActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("src/test/resources/data/exchange.json");
        // Granted up front, so every scanner built in these tests starts with camera access
        // already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Backend.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared here because a test that passes null to scan does not reset the property itself.
        System.clearProperty("dop.camera.qr");
        Backend.stop();
    }

    /* The scanner as the coupon dialog starts it; the camera (surface created) sees the given text. */
    static ReadQRActivity scan(int branchId, int couponId, String folio, String seen) {
        // With null, no property is set, so the scanner opens without reading any text. The torch
        // and wait tests rely on this. Within one test, a value set by an earlier scan would still
        // apply.
        if (seen != null) {
            System.setProperty("dop.camera.qr", seen);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadQRActivity.class)
                .putExtra("branch_id", branchId).putExtra("coupon_id", couponId)
                .putExtra("branch_folio", folio).putExtra("is_global", false);
        ReadQRActivity activity = Robolectric.buildActivity(ReadQRActivity.class, intent).setup().get();
        SurfaceView surface = activity.findViewById(R.id.camera_view);
        // The fake surface is not created on its own, so every registered callback's
        // surfaceCreated is called by hand to start the camera path.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return activity;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Checks, in order, that a dialog exists, is showing, has a description view, and that the
     * view's text equals the argument. Each earlier check guards the next one, so a dialog without
     * that view is skipped instead of throwing.
     */
    static Dialog dialogSaying(String description) throws InterruptedException {
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.description) != null
                && text(ShadowDialog.getLatestDialog(), R.id.description).equals(description));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Signs a token whose only claim is the given user id, so a test can call the backend as
     * another user.
     */
    public static String tokenOf(int userId) {
        return new JWTSigner("YOUR_JWT_SECRET").sign(Collections.<String, Object>singletonMap("id", userId));
    }

    @Test
    public void rightFolioRedeemsShowsEachBadgeAndSendsTheShareSwitch() throws Exception {
        // The text the camera sees equals the folio the branch expects, so the redeem goes
        // through.
        ReadQRActivity activity = scan(1, 1, "DOP-CAF-01", "DOP-CAF-01");
        Dialog modal = dialogSaying("Has obtenido tu promoción con éxito en Café Aurora Centro");
        assertEquals("¡Felicidades!", text(modal, R.id.title));
        ((TextView) modal.findViewById(R.id.activity_switch)).performClick();  // keep it out of my activity
        // Each Continue tap moves the same dialog forward: first the success page, then one page
        // per unlocked badge, and it closes after the last page.
        modal.findViewById(R.id.modal_button).performClick();
        assertEquals("Has desbloqueado una nueva medalla Primer canje", text(modal, R.id.description));
        modal.findViewById(R.id.modal_button).performClick();
        assertEquals("Has desbloqueado una nueva medalla Estreno", text(modal, R.id.description));
        // Still showing after two taps, which proves the two badges are shown as separate pages.
        assertTrue(modal.isShowing());
        modal.findViewById(R.id.modal_button).performClick();
        assertFalse(modal.isShowing());
        // The activity may start finishing only after the dialog closes, so this is waited for
        // rather than asserted at once.
        Backend.waitFor(activity::isFinishing);

        String activityOf1 = "user/activity/get/user?user_profile_id=1";
        JsonArray mine = Backend.api(activityOf1, null, Me.USER_TOKEN).getAsJsonArray();
        // The user's own list holds exactly this one redeem. The same query under user 2's token
        // returns no entries.
        assertEquals(1, mine.size());
        assertEquals("2x1 en capuchino", mine.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(0, Backend.api(activityOf1, null, tokenOf(2)).getAsJsonArray().size());
    }

    @Test
    public void wrongFolioExpiredCouponAndNoServerAreRefused() throws Exception {
        // The camera sees a folio other than the one the branch expects, so the QR is refused as
        // invalid.
        scan(1, 1, "DOP-CAF-01", "DOP-SUS-01");
        assertEquals("¡Oops!", text(dialogSaying("Ha ocurrido un error, al parecer el QR no es válido :("), R.id.title));

        // Here the folios match, so the refusal comes from the coupon's expiry. The empty activity
        // list below shows that nothing was recorded.
        scan(2, 2, "DOP-SUS-01", "DOP-SUS-01");
        dialogSaying("Esta promoción ha caducado");
        assertEquals(0, Backend.api("user/activity/get/user?user_profile_id=1", null, Me.USER_TOKEN).getAsJsonArray().size());

        // With the backend stopped, the same valid scan that succeeds elsewhere ends in the
        // server-error message.
        Backend.stop();
        scan(1, 1, "DOP-CAF-01", "DOP-CAF-01");
        dialogSaying("Ha ocurrido un error, al parecer es nuestra culpa :(");
    }

    @Test
    public void torchButtonSwapsItsLook() throws Exception {
        ReadQRActivity activity = scan(1, 1, "DOP-CAF-01", null);  // opens with the torch off
        TextView torch = activity.findViewById(R.id.turn_torch_on);
        // The flag is read directly as a field. Each click must swap the background between the
        // inverted lantern drawable and the plain one.
        assertFalse(activity.isFlashLightOn);
        torch.performClick();
        assertEquals(R.drawable.latern_inverted, shadowOf(torch.getBackground()).getCreatedFromResId());
        torch.performClick();
        assertEquals(R.drawable.latern, shadowOf(torch.getBackground()).getCreatedFromResId());
    }

    @Test
    public void anExpiredSessionShowsTheErrorAndLeavingTheScannerClosesItsSocket() throws Exception {
        // Expired before scanning, so the redeem request itself is refused and shown as the
        // server-error message.
        Me.USER_TOKEN = "expired";
        scan(1, 1, "DOP-CAF-01", "DOP-CAF-01");
        dialogSaying("Ha ocurrido un error, al parecer es nuestra culpa :(");

        // A second scanner, built without extras, only to watch its socket: connected after setup,
        // and disconnected once the lifecycle reaches destroy.
        ActivityController<ReadQRActivity> scanner = Robolectric.buildActivity(ReadQRActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadQRActivity.class)).setup();
        Backend.waitFor(() -> scanner.get().socket.connected());
        scanner.pause().stop().destroy();
        Backend.waitFor(() -> !scanner.get().socket.connected());
    }

    @Test
    public void aRecentVisitInTheScannersRoomShowsTheWait() throws Exception {
        // No text is seen here. The alert comes from branch 3's room, and it is an AppCompat
        // AlertDialog rather than the custom modal, hence the type check and the platform message
        // id.
        scan(3, 3, "DOP-TAL-01", null);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Hiciste válida esta promoción recientemente, debes esperar 50 minutos para que puedas usarla nuevamente.",
                text(alert, android.R.id.message));
    }
}
