/*
 * Retrofit interface for the login service: Facebook-profile login, fetching the user's flags, and
 * registering a device token, each returning raw JSON.
 */
package com.zaldeto.dop.Login;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface LoginController {
    @POST("user/login/facebook")
    Call<JsonObject> loginWithSocial(@Body GraphUser graphUser);

    @GET("user/flags/get")
    Call<JsonObject> getPrivacyStatus();

    @POST("user/device_token/set") Call<JsonObject> setDeviceToken(@Body TokenParams params);
}
