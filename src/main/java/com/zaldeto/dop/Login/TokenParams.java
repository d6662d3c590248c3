/*
 * Request body for setDeviceToken; Gson sends the token under device_token.
 */
package com.zaldeto.dop.Login;

import com.google.gson.annotations.SerializedName;

public class TokenParams {
    @SerializedName("device_token")
    private String token;

    public TokenParams(String token) {
        this.token = token;
    }
}
