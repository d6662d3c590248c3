// Stand-in for the Facebook SDK's access token (a sign-in service): the token of the one account
// that the stand-in LoginManager signs in, holding that account's Graph fields.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static volatile AccessToken current;

    final JSONObject user;

    public AccessToken(JSONObject user) {
        this.user = user;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
