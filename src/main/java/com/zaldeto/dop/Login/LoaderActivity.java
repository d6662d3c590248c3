/*
 * Launch screen that decides, without user input, where a returning user goes. On each start it
 * checks connectivity and the SDK's current Facebook access token. With a token it fetches the
 * Graph profile, posts it to the backend's social login, verifies the returned JWT, copies
 * identity into the static Me fields and opens the tutorial or NavigationActivity. Without a
 * token, or when the Graph or backend call reports failure, it opens LoginActivity. A
 * LocationProvider connected in onCreate hands its fix to handleNewLocation, which stores it in Me
 * and disconnects.
 */
package com.zaldeto.dop.Login;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.JWTVerifyException;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Nearby.LocationProvider;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Services.RegistrationIntentService;
import com.zaldeto.dop.TutorialPagerActivity;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.Utilities;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements LocationProvider.LocationCallback because onCreate passes this activity to the
 * provider, which reports its result back through handleNewLocation.
 */
public class LoaderActivity extends Activity implements LocationProvider.LocationCallback{
    /**
     * Filled on a background thread by setAccessToken; updateWithToken does not read this field
     * and asks the SDK for the current token instead.
     */
    AccessToken accessToken;
    AccessTokenTracker accessTokenTracker;

    Intent navigationIntent;
    Intent tokenIntent;
    CallbackManager callbackManager;
    LoginController loginController;
    LoginManager manager;
    Retrofit retrofit;
    /**
     * Delay in milliseconds for both postDelayed calls in updateWithToken; zero still defers the
     * work to a later turn of the main looper rather than running it inline.
     */
    Integer SPLASH_TIME_OUT = 0;

    LocationProvider locationProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before any AccessToken or GraphRequest use, here and in onStart.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_loader);

        callbackManager = CallbackManager.Factory.create();

        /* Create navigation intent */
        navigationIntent = new Intent(this, NavigationActivity.class);
        // CLEAR_TOP brings an existing NavigationActivity in the task to the front and finishes
        // the activities above it, instead of stacking a second copy.
        navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        /* Device token intent */
        tokenIntent = new Intent(this, RegistrationIntentService.class);

        // Location lookup starts here, in parallel with the login check, and its result arrives
        // asynchronously in handleNewLocation.
        locationProvider = new LocationProvider(getApplicationContext(), this);
        locationProvider.connect();

        // Plain client with no interceptor, used for the social-login call; getPrivacyStatus later
        // replaces both retrofit and loginController.
        retrofit = new Retrofit.Builder()
                .baseUrl(Utilities.DOP_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        loginController = retrofit.create(LoginController.class);
        setAccessToken();
    }

    @Override
    protected void onStart() {
        // Runs on every start, not only after creation, so coming back to this activity repeats
        // the login check with whatever token the SDK holds at that moment.
        updateWithToken(AccessToken.getCurrentAccessToken());
        super.onStart();
    }

    /**
     * Creates an AccessTokenTracker with an empty change callback and copies the current token
     * into the field, both on a new thread, so neither is guaranteed to be set by the time onStart
     * runs.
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

    /**
     * Chooses the next screen from the given token. When offline nothing is posted and the
     * activity stays on screen. A null token leads to LoginActivity, and the callbacks below call
     * this method with null to take that same path after a Graph or backend failure.
     */
    private void updateWithToken(AccessToken currentAccessToken) {

        if(Utilities.isConnectedToInternet(this)) {
            if (currentAccessToken != null) {
                /* sending Facebook request to receive current user's information*/
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GraphRequest request = GraphRequest.newMeRequest(
                                currentAccessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        // A null object means the Graph request returned no
                                        // profile, such as an error response; recursing with null
                                        // falls through to the LoginActivity branch.
                                        if (object == null) {
                                            updateWithToken(null);
                                            return;
                                        }
                                        try {
                                            // id, name, first_name and last_name are read
                                            // unconditionally, so a profile lacking any of them
                                            // throws JSONException and ends in the catch below;
                                            // the other four fields stay empty strings when absent
                                            // or JSON null.
                                            String id = object.getString("id");
                                            String email = "";
                                            String name = object.getString("name");
                                            String firstName = object.getString("first_name");

                                            String middleName = "";
                                            if (!object.isNull("middle_name")) {
                                                middleName = object.getString("middle_name");
                                            }
                                            String lastName = object.getString("last_name");
                                            if (!object.isNull("email")) {
                                                email = object.getString("email");
                                            }

                                            String birthday = "";
                                            String gender = "";
                                            if (!object.isNull("birthday")) {
                                                birthday = object.getString("birthday");
                                            }
                                            if (!object.isNull("gender")) {
                                                gender = object.getString("gender");
                                            }
                                            final GraphUser user = new GraphUser(id, name, firstName, middleName, lastName, email, birthday, gender);

                                            /* Verify if user already has an account attached to the social account */
                                            Call<JsonObject> loginCall = loginController.loginWithSocial(user);
                                            // Backend call runs asynchronously; Retrofit on
                                            // Android delivers these callbacks on the main thread,
                                            // which is why they can start activities directly.
                                            loginCall.enqueue(new Callback<JsonObject>() {
                                                @Override
                                                public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                                                    // A null body (non-2xx or unconvertible reply) or a
                                                    // body without a token counts as failure and is
                                                    // routed through onFailure to the login screen.
                                                    if (response.body() == null || !response.body().has("token")) {
                                                        onFailure(call, new HttpException(response));
                                                        return;
                                                    }
                                                    JsonElement data = response.body().get("token");
                                                    // toString on a JSON string element keeps its
                                                    // quotes, so the first and last characters are cut:
                                                    // an element printed as "abc.def.ghi" becomes
                                                    // abc.def.ghi.
                                                    String token = data.toString();
                                                    token = token.substring(1, token.length() - 1);

                                                    /* Verifying JWT */
                                                    JWTVerifier jwtVerifier = new JWTVerifier("YOUR_JWT_SECRET");
                                                    Map<String, Object> info = null;
                                                    try {
                                                        // verify checks the signature against the secret
                                                        // passed above and returns the decoded claims; if it
                                                        // throws, none of the Me fields below are written
                                                        // and no screen is started.
                                                        info = jwtVerifier.verify(token);
                                                        Me.USER_ID = (Integer) info.get("id");
                                                        Me.USER_NAME = user.getNames();
                                                        Me.USER_SURNAMES = user.getLastName();
                                                        // Image URL is the Graph picture endpoint for the
                                                        // Facebook id in large size, so id 42 yields a path
                                                        // ending in /42/picture?type=large.
                                                        Me.USER_IMAGE_URL = "https://graph.facebook.com/" + user.getId() + "/picture?type=large";
                                                        Me.USER_TOKEN = token;
                                                        // Fired after USER_TOKEN is set and not awaited; its
                                                        // callback fills the FIRST_* and PRIVACY_STATUS
                                                        // fields in Me whenever the response arrives,
                                                        // possibly after the next screen is already showing.
                                                        getPrivacyStatus();

                                                        // Finishes this activity and those below it in the
                                                        // task so Back from the next screen does not return
                                                        // to the loader; the startActivity calls below still
                                                        // work from the finishing activity.
                                                        finishAffinity();
                                                        // The preference defaults to false, so a first run,
                                                        // or any run where the flag was never written, shows
                                                        // TutorialPagerActivity instead of navigation.
                                                        Boolean tutorial_checked = getBaseContext()
                                                                .getSharedPreferences("MyPreferences", MODE_PRIVATE)
                                                                .getBoolean("tutorial_checked", false);
                                                        /* start Tutorial */
                                                        if(tutorial_checked){
                                                            startActivity(navigationIntent);
                                                        }else{
                                                            Intent tutorial = new Intent(LoaderActivity.this, TutorialPagerActivity.class);
                                                            startActivity(tutorial);
                                                        }
                                                        // The device-token service starts only after a
                                                        // verified login, once Me.USER_TOKEN holds the JWT.
                                                        startService(tokenIntent);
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
                                                    // onResponse both fall back to the login screen.
                                                    updateWithToken(null);
                                                }
                                            });

                                        } catch (JSONException e) {
                                            // A profile missing a mandatory key is only logged; no
                                            // screen is started from this path.
                                            Log.d("dop", "Oops!");
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Comma list of profile fields for the Graph me request; it matches the
                        // keys parsed in onCompleted, where the optional ones are guarded by
                        // isNull.
                        parameters.putString("fields", "id, name, first_name, middle_name, last_name, email, birthday, gender");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }
                }, SPLASH_TIME_OUT);
                }else{
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Without a token the user has to log in interactively; CLEAR_TOP keeps a
                        // single LoginActivity at the top of the task.
                        Intent i = new Intent(LoaderActivity.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }, SPLASH_TIME_OUT);
            }
        }
    }

    @Override
    public void handleNewLocation(Location location) {
        // The fix becomes a LatLng in Me.LOCATION, replacing the default coordinates for the rest
        // of the app.
        Double currentLatitude = location.getLatitude();
        Double currentLongitude = location.getLongitude();
        LatLng latLng = new LatLng(currentLatitude, currentLongitude);
        Me.LOCATION = latLng;

        // Disconnect runs on a separate thread rather than inside the callback that delivered the
        // location.
        new Thread(new Runnable() {
            @Override
            public void run() {
                locationProvider.disconnect();
            }
        }).start();
    }

    /**
     * Loads the user's flags from user/flags/get with a client that adds HeaderInterceptor,
     * replacing the retrofit and loginController fields so later calls through them use that
     * client too. It expects a data array whose first element holds privacy_status and four
     * first_* booleans.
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
                // A null body or an empty data array is passed to onFailure, which does nothing,
                // so Me keeps its previous values.
                if (response.body() == null || response.body().getAsJsonArray("data").size() == 0) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Only element 0 of data is read; a reply of {"data":[{"privacy_status":1,...}]}
                // sets Me.PRIVACY_STATUS to 1.
                JsonObject data = response.body().get("data").getAsJsonArray().get(0).getAsJsonObject();
                int privacy_status = data.get("privacy_status").getAsInt();
                Me.FIRST_USING = data.get("first_using").getAsBoolean();
                Me.FIRST_FOLLOWER = data.get("first_follower").getAsBoolean();
                Me.FIRST_FOLLOWING = data.get("first_following").getAsBoolean();
                Me.FIRST_COMPANY_FAV = data.get("first_company_fav").getAsBoolean();

                Me.PRIVACY_STATUS = privacy_status;
            }

            // Failures are ignored; the Me flags keep their defaults or earlier values.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }
}
