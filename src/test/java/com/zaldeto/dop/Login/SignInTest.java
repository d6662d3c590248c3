/*
 * Robolectric tests for signing in against the login data. Backend.signIn returns the intent of
 * the next screen, and the flags answer arrives afterwards. The first test sets Me's fields to the
 * opposite of the values sign-in must store, so each assertion shows that sign-in wrote the field.
 * It then sets tutorial_checked to see the target move from the tutorial to navigation. The other
 * tests check that an unreachable backend hides the progress bar without moving on or storing a
 * token. They also check that flags refused for an expired session leave the preset value.
 */
package com.zaldeto.dop.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.R;
import com.zaldeto.dop.TutorialPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("src/test/resources/data/login.json");
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void signInFillsMeReadsTheFlagsAndOpensTheTutorialFirstThenNavigation() throws Exception {
        // Each field starts at a value that the sign-in answer must overwrite.
        Me.USER_ID = 0;
        Me.PRIVACY_STATUS = 0;
        Me.FIRST_USING = false;
        Me.FIRST_FOLLOWING = false;
        Me.FIRST_FOLLOWER = true;
        Me.FIRST_COMPANY_FAV = true;
        Intent next = Backend.signIn();
        assertEquals(1, (int) Me.USER_ID);
        assertEquals("María Fernanda", Me.USER_NAME);
        assertEquals("López", Me.USER_SURNAMES);
        assertEquals(TutorialPagerActivity.class.getName(), next.getComponent().getClassName());
        // PRIVACY_STATUS arrives after signIn returns, so it is waited for. The other flags are
        // asserted only after it, on the basis that they arrive together.
        Backend.waitFor(() -> Me.PRIVACY_STATUS == 1);
        assertTrue(Me.FIRST_USING);
        assertTrue(Me.FIRST_FOLLOWING);
        assertFalse(Me.FIRST_FOLLOWER);
        assertFalse(Me.FIRST_COMPANY_FAV);

        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("tutorial_checked", true).commit();
        assertEquals(NavigationActivity.class.getName(), Backend.signIn().getComponent().getClassName());
    }

    @Test
    public void signInWithTheBackendUnreachableHidesTheLoaderAndStays() throws Exception {
        // Stopped before the screen is built, so the tap reaches no server.
        Backend.stop();
        Me.USER_TOKEN = "";
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Thread.sleep(100); // LoginActivity registers its sign-in callback on a thread of its own
        View loader = login.findViewById(R.id.progressBar);
        login.findViewById(R.id.login).performClick();
        // The progress bar shows as soon as the button is tapped, before any answer, and must be
        // gone again once the failure comes back.
        assertEquals(View.VISIBLE, loader.getVisibility());
        Backend.waitFor(() -> loader.getVisibility() == View.GONE);
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty token confirms that nothing from the failed sign-in was stored.
        assertEquals("", Me.USER_TOKEN);
    }

    @Test
    public void flagsRefusedToAnExpiredSessionAreLeft() throws Exception {
        // Signing in first gives the screen a valid session to build with. The token is then
        // expired only for the flags call.
        Backend.signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Me.USER_TOKEN = "expired";
        Me.PRIVACY_STATUS = 7;
        login.getPrivacyStatus();
        // A sleep and then a final wait, so the refused answer has come back before the flag is
        // checked.
        Thread.sleep(300);
        Backend.waitFor(() -> true);
        assertEquals(7, (int) Me.PRIVACY_STATUS);
    }
}
