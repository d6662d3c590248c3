package com.zaldeto.dop.Newsfeed;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/* Helpers of the newsfeed, notification and search tests (data file data/social.json) */
public final class Social {

    public static final String DATA = "src/test/resources/data/social.json";

    private Social() {
    }

    /* Signs in, opens NavigationActivity and taps the tab of the given index */
    public static ActivityController<NavigationActivity> open(int tab) throws Exception {
        Backend.signIn();
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.navigation_tabs)).getTabAt(tab).select();
        Backend.waitFor(() -> true);
        return controller;
    }

    /* The screen shown on top of the current tab's container */
    public static Fragment top(NavigationActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(activity.getCurrentPage());
    }

    /* The server's answer "data" to a GET with the signed-in user's token */
    public static JsonArray get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("dop.api") + path).openConnection();
        connection.setRequestProperty("Authorization", Me.USER_TOKEN);
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("data");
        }
    }
}
