/*
 * Robolectric tests for where the loader screen sends the user at startup, run against the login
 * data. start builds the loader, waits until it launches some activity and returns that activity's
 * class name. Without a Facebook token the loader goes to login. With a token it signs in, fills
 * Me and starts the registration service. It then opens the tutorial until the tutorial_checked
 * preference is set, and navigation after that. Offline it launches nothing, and a failed sign-in
 * leads to login. An expired session leaves Me's privacy flag as it was.
 */
package com.zaldeto.dop.Login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Services.RegistrationIntentService;
import com.zaldeto.dop.TutorialPagerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("src/test/resources/data/login.json");
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    private static String start() throws InterruptedException {
        Activity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        // Waiting on peek leaves the intent in the queue, so the next line can still take it with
        // getNext.
        Backend.waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
        return shadowOf(loader).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startGoesToLoginWithoutAccountElseSignsInToTheTutorialFirstThenNavigation() throws Exception {
        // Logging out clears the current access token, so the loader finds no account.
        LoginManager.getInstance().logOut();
        assertEquals(LoginActivity.class.getName(), start());

        // The stand-in account signed in at an earlier run
        AccessToken.setCurrentAccessToken(new AccessToken(new JSONObject(
                "{\"id\":\"1000001\",\"name\":\"María Fernanda López\",\"first_name\":\"María\",\"middle_name\":\"Fernanda\",\"last_name\":\"López\"}")));
        // Cleared so the assertions below prove the loader itself filled them in during sign-in.
        Me.USER_ID = 0;
        Me.USER_TOKEN = "";
        assertEquals(TutorialPagerActivity.class.getName(), start());
        assertEquals(1, (int) Me.USER_ID);
        assertEquals("María Fernanda", Me.USER_NAME);
        // The service is started through the application, so it is read from the application's
        // queue rather than the loader's.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // commit writes synchronously, so the next start already sees the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("tutorial_checked", true).commit();
        assertEquals(NavigationActivity.class.getName(), start());
    }

    @Test
    public void startOfflineStaysOnTheLoader() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the manager reports is marked disconnected before the loader is built.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        LoginManager.getInstance().logOut();
        Activity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        // Gives any pending launch a chance to happen before asserting that none did.
        Backend.waitFor(() -> true);
        assertNull(shadowOf(loader).getNextStartedActivity());
    }

    @Test
    public void aSignInThatFailsGoesToLoginAndRefusedFlagsAreLeft() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken(new JSONObject("{\"id\":\"1000001\",\"name\":\"María López\",\"first_name\":\"María\",\"last_name\":\"López\"}")));
        // A token is present but the backend is down, so sign-in fails and the loader falls back
        // to login.
        Backend.stop();
        assertEquals(LoginActivity.class.getName(), start());

        Backend.start("src/test/resources/data/login.json");
        LoginManager.getInstance().logOut();
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        // getPrivacyStatus is called directly with an expired token. The value 7, set beforehand,
        // must survive the refused request.
        Me.USER_TOKEN = "expired";
        Me.PRIVACY_STATUS = 7;
        loader.getPrivacyStatus();
        // The sleep and the final wait give the refused answer time to arrive, so any write to
        // PRIVACY_STATUS would already be visible.
        Thread.sleep(300);
        Backend.waitFor(() -> true);
        assertEquals(7, (int) Me.PRIVACY_STATUS);
    }
}
