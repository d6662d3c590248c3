/*
 * Runs on the IntentService worker thread for each intent it receives. It takes the installation's
 * token from getToken and stores it in Me.DEVICE_TOKEN, then builds a Retrofit client whose OkHttp
 * client passes every request through HeaderInterceptor. It sends the token with a blocking call
 * to LoginController.setDeviceToken. The outcome is only logged, and the call is not retried.
 */
package com.zaldeto.dop.Services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonObject;
import com.zaldeto.dop.Login.LoginController;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.Login.TokenParams;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.Utilities;

import java.io.IOException;
import java.util.UUID;

import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/* Gets this device's push token and sends it to the backend, which pushes notifications to it */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The token goes into the static field before the request, so it is there even when
        // sending fails.
        Me.DEVICE_TOKEN = getToken();

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();

        LoginController loginController = retrofit.create(LoginController.class);
        try {
            // execute() blocks, which onHandleIntent's background thread allows. Any HTTP status,
            // including errors, reaches the "sent" log; only an IOException goes to the catch.
            Response<JsonObject> response = loginController.setDeviceToken(new TokenParams(Me.DEVICE_TOKEN)).execute();
            Log.d(TAG, "Device token sent: " + response.code());
        } catch (IOException e) {
            Log.d(TAG, "Device token not sent: " + e);
        }
    }

    /*
     * Stands in for the push service (a host on the device): a random token made once for this
     * installation and kept in the preferences.
     */
    private String getToken() {
        // The first call makes a random UUID and saves it with apply(); later calls return the
        // same string for as long as the preference stays.
        SharedPreferences preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        String token = preferences.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("device_token", token).apply();
        }
        return token;
    }
}
