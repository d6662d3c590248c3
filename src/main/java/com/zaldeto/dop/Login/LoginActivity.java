/*
 * Interactive Facebook login screen. Tapping the custom login button shows a progress bar and asks
 * LoginManager for read permissions. The SDK reports back through onActivityResult into the
 * CallbackManager, which fires the FacebookCallback registered in setLoginButton. On success that
 * callback fetches the Graph profile, posts it to the backend's social login, verifies the
 * returned JWT, fills the static Me fields, starts getPrivacyStatus and opens the tutorial or
 * NavigationActivity. Failures in the Graph or backend steps hide the progress bar and leave the
 * user here to try again.
 */
package com.zaldeto.dop.Login;

import com.zaldeto.dop.Utilities.Utilities;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.JWTVerifyException;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.R;
import com.zaldeto.dop.TutorialPagerActivity;
import com.zaldeto.dop.Utilities.HeaderInterceptor;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppCompatActivity {
    AccessToken accessToken;
    AccessTokenTracker accessTokenTracker;

    /**
     * onClick compares its argument against this button, so only taps on it start a login.
     */
    Button custom_login;
    Intent navigationIntent;
    CallbackManager callbackManager;
    LoginController loginController;
    LoginManager manager;
    Retrofit retrofit;
    LoginButton loginButton;
    /**
     * Shown in onClick and hidden when the profile is missing or malformed, when the backend call
     * fails, or after a verified login.
     */
    ProgressBar loader;
    /* Client for the App Indexing API */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App event activation and SDK initialization both happen before the layout is set and
        // before any LoginManager or Graph use.
        AppEventsLogger.activateApp(LoginActivity.this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);

        // Unlike the loader's navigation intent, this one carries no CLEAR_TOP flag.
        navigationIntent = new Intent(this, NavigationActivity.class);
        callbackManager = CallbackManager.Factory.create();
        custom_login = (Button) findViewById(R.id.login);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loader = (ProgressBar) findViewById(R.id.progressBar);
        // Shared LoginManager singleton; the login started in onClick and the callback registered
        // in setLoginButton both go through it.
        manager = LoginManager.getInstance();


        // Client without an interceptor for loginWithSocial; getPrivacyStatus swaps in one with
        // HeaderInterceptor after login.
        retrofit = new Retrofit.Builder()
                .baseUrl(Utilities.DOP_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        loginController = retrofit.create(LoginController.class);

        // Callback registration and token setup each run on their own short-lived background
        // thread, started before the user can tap login.
        setLoginButton();

        setAccessToken();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    /**
     * Registers the FacebookCallback on the shared LoginManager through callbackManager, from a
     * new thread; it only fires for results that onActivityResult forwards into callbackManager.
     */
    protected void setLoginButton(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                manager.registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            // By the time onSuccess runs the SDK has made the new token current,
                            // so it is read back from AccessToken and used for the Graph me
                            // request rather than taken from loginResult.
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // This is the place where you get the Parameters returned from Facebook
                                accessToken = AccessToken.getCurrentAccessToken();
                                /* make the API call */
                                GraphRequest request = GraphRequest.newMeRequest(
                                        accessToken,
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(
                                                    JSONObject object,
                                                    GraphResponse response) {
                                                // No profile object, as on a Graph error, ends the
                                                // attempt with the progress bar hidden so the user
                                                // can tap again.
                                                if (object == null) {
                                                    loader.setVisibility(View.GONE);
                                                    return;
                                                }
                                                try {
                                                    // Four fields are mandatory and throw JSONException
                                                    // if absent, while middle_name, email, birthday and
                                                    // gender fall back to empty strings when missing or
                                                    // JSON null, so GraphUser never receives null.
                                                    String id = object.getString("id");
                                                    String email = "";
                                                    String name = object.getString("name");
                                                    String firstName = object.getString("first_name");

                                                    String middleName = "";
                                                    if(!object.isNull("middle_name")){
                                                        middleName = object.getString("middle_name");
                                                    }
                                                    String lastName = object.getString("last_name");
                                                    if(!object.isNull("email")){
                                                        email = object.getString("email");
                                                    }

                                                    String birthday = "";
                                                    String gender = "";
                                                    if(!object.isNull("birthday")) {
                                                        birthday = object.getString("birthday");
                                                    }
                                                    if(!object.isNull("gender")){
                                                        gender = object.getString("gender");
                                                    }
                                                    final GraphUser user = new GraphUser(id, name, firstName, middleName, lastName, email, birthday,  gender);

                                                    // Sends the profile to user/login/facebook; a usable
                                                    // reply carries a JWT string under token.
                                                    Call<JsonObject> loginCall = loginController.loginWithSocial(user);
                                                    loginCall.enqueue(new Callback<JsonObject>() {
                                                        @Override
                                                        public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                                                            // A null body (non-2xx or unconvertible reply) or a
                                                            // missing token is rerouted to onFailure, which
                                                            // hides the progress bar.
                                                            if (response.body() == null || !response.body().has("token")) {
                                                                onFailure(call, new HttpException(response));
                                                                return;
                                                            }
                                                            JsonElement data = response.body().get("token");
                                                            String token = data.toString();
                                                            // Strips the quotes that JsonElement.toString keeps
                                                            // around string values: the 7 characters "a.b.c"
                                                            // become the 5 characters a.b.c.
                                                            token = token.substring(1, token.length() - 1);

                                                            /* Verifying JWT */
                                                            JWTVerifier jwtVerifier = new JWTVerifier("YOUR_JWT_SECRET");
                                                            Map<String, Object> info = null;
                                                            try {
                                                                // Claims come back only when the signature matches
                                                                // the secret passed above; the id claim is cast to
                                                                // Integer for Me.USER_ID, and any exception caught
                                                                // below skips every Me write and the navigation.
                                                                info = jwtVerifier.verify(token);
                                                                Me.USER_ID = (Integer) info.get("id");
                                                                Me.USER_NAME = user.getNames();
                                                                Me.USER_SURNAMES = user.getLastName();
                                                                Me.USER_IMAGE_URL = "https://graph.facebook.com/" + user.getId() + "/picture?type=large";
                                                                Me.USER_TOKEN = token;
                                                                // Started without waiting; the flag values land in
                                                                // Me whenever that separate request completes,
                                                                // possibly after the next screen is showing.
                                                                getPrivacyStatus();

                                                                loader.setVisibility(View.GONE);
                                                                // tutorial_checked false, the default, routes to
                                                                // TutorialPagerActivity and true goes straight to
                                                                // navigation; this activity is not finished, so it
                                                                // stays below the next screen.
                                                                Boolean tutorial_checked = getBaseContext()
                                                                        .getSharedPreferences("MyPreferences", MODE_PRIVATE)
                                                                        .getBoolean("tutorial_checked", false);
                                                                /* start Tutorial */
                                                                if(tutorial_checked){
                                                                    startActivity(navigationIntent);
                                                                }else{
                                                                    Intent tutorial = new Intent(LoginActivity.this, TutorialPagerActivity.class);
                                                                    startActivity(tutorial);
                                                                }
                                                            } catch (IllegalStateException e) {
                                                                System.err.println("Invalid Token! " + e);
                                                                /* This type of exception indicates that your claims are invalid! Do not consider the token valid! */
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            } catch (InvalidKeyException e) {
                                                                e.printStackTrace();
                                                            } catch (NoSuchAlgorithmException e) {
                                                                e.printStackTrace();
                                                            } catch (JWTVerifyException e) {
                                                                e.printStackTrace();
                                                            } catch (SignatureException e) {
                                                                e.printStackTrace();
                                                            }

                                                        }

                                                        @Override
                                                        public void onFailure(Call<JsonObject> call, Throwable t) {
                                                            // Transport errors and the rejected-reply case from
                                                            // onResponse both end by hiding the progress bar.
                                                            loader.setVisibility(View.GONE);
                                                        }
                                                    });

                                                } catch (JSONException e) {
                                                    // Missing mandatory profile keys land here: the
                                                    // progress bar is hidden and the error logged.
                                                    loader.setVisibility(View.GONE);
                                                    Log.d("dop", "Oops!");
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                /* set arguments to send with the request */
                                Bundle parameters = new Bundle();
                                // Comma list of profile fields for the Graph me request; the
                                // optional ones are handled by the isNull checks in onCompleted.
                                parameters.putString("fields", "id, name, first_name, middle_name, last_name, email, birthday, gender");
                                request.setParameters(parameters);
                                /* Execute the request */
                                request.executeAsync();
                                // Logged as soon as the Graph request is queued, before the
                                // profile arrives.
                                Log.d("FBMessage", "success");
                            }

                            // Cancel and error are only logged; the user stays on this screen.
                            @Override
                            public void onCancel() {
                                Log.d("FBMessage", "canceled");
                            }

                            @Override
                            public void onError(FacebookException e) {
                                Log.d("FBMessage", "Error");

                            }
                        });
            }
        }).start();
    }

    /**
     * Same background setup as the loader: an AccessTokenTracker with an empty change handler and
     * a copy of the current token, off the main thread. onDestroy stops this tracker.
     */
    protected void setAccessToken(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                accessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(
                            AccessToken oldAccessToken,
                            AccessToken currentAccessToken) {
                    }
                };
                // If the access token is available already assign it.
                accessToken = AccessToken.getCurrentAccessToken();
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login result to callbackManager, which is what triggers the
        // FacebookCallback registered in setLoginButton; without it onSuccess would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a Graph me request for the stored accessToken and parses the reply into a GraphUser
     * local to the callback; every key is read with getString, so any missing key throws
     * JSONException, which is logged.
     */
    private void getFBUserData(){
        /* make the API call */
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        if (object == null) {
                            return;
                        }
                        try {
                            String id = object.getString("id");
                            String name = object.getString("name");
                            String firstName = object.getString("firstName");
                            String middleName = object.getString("middleName");
                            String lastName = object.getString("lastName");
                            String email = object.getString("email");
                            String birthday = object.getString("birthday");
                            String gender = object.getString("gender");
                            GraphUser user = new GraphUser(id, name, firstName, middleName, lastName, email, birthday,  gender);
                        } catch (JSONException e) {
                            Log.d("dop", "Oops!");
                            e.printStackTrace();
                        }
                    }
                });
                /* set arguments to send with the request */
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, first_name, middle_name, last_name, email, birthday, gender");
        request.setParameters(parameters);
                /* Execute the request */
        request.executeAsync();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the tracker created in setAccessToken when the activity is destroyed.
        accessTokenTracker.stopTracking();
    }

    /**
     * Reacts only to custom_login: shows the progress bar and opens Facebook login asking for
     * profile, email, friends and birthday read permissions; the outcome returns through
     * onActivityResult.
     */
    public void onClick(View v){
        if(v == custom_login) {
            loader.setVisibility(View.VISIBLE);
            List<String> permissions = Arrays.asList("public_profile", "email", "user_friends", "user_birthday");
            manager.logInWithReadPermissions(this, permissions );

        }
    }

    /**
     * Same flag loader as in LoaderActivity; it replaces retrofit and loginController with a
     * HeaderInterceptor client, so any later loginWithSocial call from this activity also goes
     * through that client.
     */
    public void getPrivacyStatus(){
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();

        /* initializing Controller */
        loginController = retrofit.create(LoginController.class);

        Call<JsonObject> data = loginController.getPrivacyStatus();
        data.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                // A null body or an empty data array is handed to onFailure, which does nothing,
                // leaving Me's previous flags in place.
                if (response.body() == null || response.body().getAsJsonArray("data").size() == 0) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Reads element 0 only: a reply whose first entry has privacy_status 2 and
                // first_using true sets Me.PRIVACY_STATUS to 2 and Me.FIRST_USING to true.
                JsonObject data = response.body().get("data").getAsJsonArray().get(0).getAsJsonObject();
                int privacy_status = data.get("privacy_status").getAsInt();
                Me.FIRST_USING = data.get("first_using").getAsBoolean();
                Me.FIRST_FOLLOWER = data.get("first_follower").getAsBoolean();
                Me.FIRST_FOLLOWING = data.get("first_following").getAsBoolean();
                Me.FIRST_COMPANY_FAV = data.get("first_company_fav").getAsBoolean();

                Me.PRIVACY_STATUS = privacy_status;
            }

            // No handling here: Me keeps its earlier values and nothing on screen changes.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

}
