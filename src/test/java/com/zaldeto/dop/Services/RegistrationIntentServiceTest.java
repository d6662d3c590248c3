/*
 * Checks that the registration service sends the signed-in user's push token to the server, so
 * that a push aimed at that user then reaches a device. It talks to the local server over a plain
 * HttpURLConnection. A second user is signed in by Facebook id and sends a follow push to user 1,
 * once before the service runs and once after.
 */
package com.zaldeto.dop.Services;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.Me;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("src/test/resources/data/login.json");
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    private static JsonObject post(String path, String token, String body) throws Exception {
        // The dop.api system property is the base URL, and the path is appended to it.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("dop.api") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        // Login calls go without a token; other calls send the token as the Authorization header.
        if (token != null) {
            connection.setRequestProperty("Authorization", token);
        }
        // setDoOutput must be set before getOutputStream so the request can carry a body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status here, so a rejected call fails the test.
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /* Whether a push from user 2 to user 1 reaches a device: the server knows user 1's device token */
    private static boolean pushReachesUserOne() throws Exception {
        // Signs in the account with Facebook id 1000002 (user 2) and takes its token.
        String other = post("user/login/facebook", null, "{\"id\":\"1000002\"}").get("token").getAsString();
        // "sent" is the server's answer on whether the push found a device for user 1.
        return post("notification/push/follow", other, "{\"user_two_id\":1}").get("sent").getAsBoolean();
    }

    @Test
    public void theServiceSendsThePushTokenOfTheSignedInUser() throws Exception {
        Backend.signIn();
        // Before the service runs, the server has no device token for user 1.
        assertFalse(pushReachesUserOne());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationIntentService.class);
        // The service is built and created, and then its handler runs directly on this thread.
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
        // The service stores the token it obtains in Me.
        assertFalse(Me.DEVICE_TOKEN.isEmpty());
        assertTrue(pushReachesUserOne());
    }
}
