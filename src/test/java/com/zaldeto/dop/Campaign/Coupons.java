package com.zaldeto.dop.Campaign;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* Helpers of the dashboard, coupon dialog, promotions and loyalty tests (data file data/coupons.json) */
public final class Coupons {

    public static final String DATA = "src/test/resources/data/coupons.json";

    private Coupons() {
    }

    /* Signs in and opens NavigationActivity on the given tab */
    public static NavigationActivity open(int tab) throws Exception {
        Backend.signIn();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.navigation_tabs)).getTabAt(tab).select();
        Backend.waitFor(() -> true);
        return activity;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /* The server's answer "data" to a request with the signed-in user's token (a body makes it a POST) */
    public static JsonElement api(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("dop.api") + path).openConnection();
        connection.setRequestProperty("Authorization", Me.USER_TOKEN);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject().get("data");
        }
    }
}
