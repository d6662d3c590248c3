// Stand-in for the Facebook SDK's LoginManager (a sign-in service): signs in one account whose Graph
// fields come from the system property dop.facebook.user (a JSON object), or a default account.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final String DEFAULT_USER = "{\"id\":\"1000001\",\"name\":\"María Fernanda López\","
            + "\"first_name\":\"María\",\"middle_name\":\"Fernanda\",\"last_name\":\"López\","
            + "\"email\":\"maria.lopez@example.com\",\"birthday\":\"01/15/1990\",\"gender\":\"female\"}";
    private static final LoginManager INSTANCE = new LoginManager();

    private volatile FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Opens no login screen and ignores the permissions; the result is posted straight to the
     * callback, whereas the SDK delivers it through CallbackManager.onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = null;
        FacebookException error = null;
        try {
            token = new AccessToken(new JSONObject(System.getProperty("dop.facebook.user", DEFAULT_USER)));
        } catch (JSONException e) {
            error = new FacebookException("dop.facebook.user: " + e.getMessage());
        }
        AccessToken.setCurrentAccessToken(token);
        final FacebookException failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> cb = callback;
                if (cb == null) {
                    return;
                }
                if (failure != null) {
                    cb.onError(failure);
                } else {
                    cb.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
