/*
 * Robolectric tests for the problem-report screen that the QR scanner opens. Each test signs in
 * against the exchange data and builds the screen with branch and coupon ids. It then taps one of
 * the screen's actions and checks for the thanks dialog or its absence. A report or a redeem by
 * location must show the thanks modal, and its Continue button must both dismiss the modal and
 * finish the screen. A redeem by location must also show up in the user's activity when that is
 * read back from the backend.
 */
package com.zaldeto.dop.ExchangeQR;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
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
import org.robolectric.shadows.ShadowDialog;

import static com.zaldeto.dop.ExchangeQR.ReadQRActivityTest.dialogSaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProblemsActivityTest {

    /**
     * Must match the dialog's description text exactly, because dialogSaying compares the whole
     * string with equals.
     */
    private static final String THANKS = "Has generado un reporte, revisaremos tu caso a la mayor brevedad posible";

    @Before
    public void setUp() throws Exception {
        Backend.start("src/test/resources/data/exchange.json");
        Backend.signIn();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /* The problems screen as the scanner's "¿Problemas para canjear?" starts it */
    private static Activity problems() {
        // Branch 1 and coupon 1 are the pair whose name the location redeem test later finds in
        // the user's activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemsActivity.class)
                .putExtra("branch_id", 1).putExtra("coupon_id", 1);
        return Robolectric.buildActivity(ProblemsActivity.class, intent).setup().get();
    }

    /**
     * Shared ending for every successful action. It waits for the thanks dialog, checks its title
     * and button label, then taps Continue. A handler that only closed the dialog, without
     * finishing the activity, would fail the last assertion.
     */
    private static void thanksThenContinue(Activity activity) throws InterruptedException {
        Dialog modal = dialogSaying(THANKS);
        assertEquals("¡Gracias!", ((TextView) modal.findViewById(R.id.title)).getText().toString());
        TextView button = modal.findViewById(R.id.modal_button);
        assertEquals("Continuar", button.getText().toString());
        button.performClick();
        assertFalse(modal.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReportIsAnsweredAndThanked() throws Exception {
        Activity activity = problems();
        activity.findViewById(R.id.camera_broken).performClick();
        activity.findViewById(R.id.send_report).performClick();
        thanksThenContinue(activity);
    }

    @Test
    public void aRedeemByLocationAtTheBranchIsStored() throws Exception {
        // Set before the screen is built, so the value is already in place when the redeem button
        // is tapped.
        Me.LOCATION = new LatLng(24.8082, -107.3941);  // where the nearby map last found the user
        Activity activity = problems();
        activity.findViewById(R.id.redeem_by_location).performClick();
        thanksThenContinue(activity);

        // Index 0 works because this user starts with no activity, so the redeem just made is the
        // first entry.
        assertEquals("2x1 en capuchino", Backend.api("user/activity/get/user?user_profile_id=1", null, Me.USER_TOKEN).getAsJsonArray()
                .get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void anExpiredSessionIsNotThanked() throws Exception {
        Activity activity = problems();
        // Expired only after the screen is built, so setup itself ran with a valid session. Both
        // actions below are then refused, and neither may thank the user or finish the screen.
        Me.USER_TOKEN = "expired";
        View send = activity.findViewById(R.id.send_report);
        send.performClick();
        // The button turning enabled again is the only sign that the answer has come back. The
        // test therefore waits on it before trying the next action.
        Backend.waitFor(send::isEnabled);
        send.setEnabled(false);  // each answer enables it again
        activity.findViewById(R.id.redeem_by_location).performClick();
        Backend.waitFor(send::isEnabled);
        // Any dialog at all fails here, not just the thanks dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
