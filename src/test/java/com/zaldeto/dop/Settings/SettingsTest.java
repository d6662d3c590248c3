/*
 * Drives the settings tab of the navigation hub under Robolectric: each test opens the hub on
 * SETTINGS, taps rows by their visible text and checks the screen, the signed-in state kept in Me
 * and, through Backend.api, what the server holds. Answers come back asynchronously, so each check
 * that follows a tap reaching the server goes through Backend.waitFor instead of asserting at
 * once. The tear-down stops the backend after every test.
 */
package com.zaldeto.dop.Settings;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.LoginActivity;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.User.UserProfileFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zaldeto.dop.Screens.SETTINGS;
import static com.zaldeto.dop.Screens.hub;
import static com.zaldeto.dop.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, so the backend started for a test is stopped even
        // when that test fails midway.
        Backend.stop();
    }

    @Test
    public void headerOpensOwnProfileInTheSettingsTab() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        View page = nav.findViewById(R.id.root_frame_settings);
        tap(page, "Ir a mi perfil");

        // The header pushes a UserProfileFragment onto the settings tab; its level text is filled
        // in by a later answer, so the name is asserted only after that wait.
        assertTrue(Backend.top(nav) instanceof UserProfileFragment);
        View profile = Backend.top(nav).getView();
        Backend.waitFor(() -> "Nivel 1".contentEquals(((TextView) profile.findViewById(R.id.user_level)).getText()));
        assertEquals("María Fernanda", ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
        // On the user's own profile the follow button is hidden but kept in the layout, so it
        // reads INVISIBLE; the back stack's first entry carries the name of the tab that pushed
        // the profile.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.fab_layout).getVisibility());
        assertEquals("settings", nav.getSupportFragmentManager().getBackStackEntryAt(0).getName());
    }

    @Test
    public void privacySwitchShowsAndSetsTheServersState() throws Exception {
        NavigationActivity nav = hub(SETTINGS); // user 1 is private
        View page = nav.findViewById(R.id.root_frame_settings);
        SwitchCompat privacy = (SwitchCompat) page.findViewById(R.id.material_drawer_switch);
        // The switch starts checked because the stored privacy status is 1; each tap flips it, and
        // the test waits until Me and the server agree on the new value.
        assertTrue(privacy.isChecked());

        tap(page, "Privacidad");
        // Waiting on Me.PRIVACY_STATUS lets the request finish before the switch and the server
        // are read.
        Backend.waitFor(() -> Me.PRIVACY_STATUS == 0);
        assertFalse(privacy.isChecked());
        assertEquals(0, privacyOnServer());

        tap(page, "Privacidad");
        Backend.waitFor(() -> Me.PRIVACY_STATUS == 1);
        assertEquals(1, privacyOnServer());
    }

    /* A toggle the server refuses (expired session: 401) or can't get (server stopped) shows the stored state again */
    @Test
    public void privacySwitchGoesBackWhenTheServerFails() throws Exception {
        NavigationActivity nav = hub(SETTINGS); // user 1 is private
        View page = nav.findViewById(R.id.root_frame_settings);
        // The failures run in this order because the second needs the backend gone; PRIVACY_STATUS
        // still reading 1 at the end shows that neither failure changed the stored state.
        Me.USER_TOKEN = "expired";
        tap(page, "Privacidad");
        Backend.waitFor(() -> ((SwitchCompat) page.findViewById(R.id.material_drawer_switch)).isChecked());
        Backend.stop();
        tap(page, "Privacidad");
        Backend.waitFor(() -> ((SwitchCompat) page.findViewById(R.id.material_drawer_switch)).isChecked());
        assertEquals(1, (int) Me.PRIVACY_STATUS);
    }

    /**
     * Reads user 1's privacy_status from the first element of the profile array the server
     * returns, sent with the current token.
     */
    private static int privacyOnServer() throws Exception {
        return Backend.api("user/1/profile", null, Me.USER_TOKEN).getAsJsonArray().get(0).getAsJsonObject().get("privacy_status").getAsInt();
    }

    @Test
    public void logOutGoesBackToLogin() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        tap(nav.findViewById(R.id.root_frame_settings), "Cerrar Sesión");
        // Logging out is checked only through the next activity started from the hub, which must
        // be the login screen.
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
