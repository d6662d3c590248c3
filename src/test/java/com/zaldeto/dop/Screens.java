package com.zaldeto.dop;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Login.Me;

import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/* What the profile and settings tests share: the signed-in hub on a tab, views found by their text,
   and the server's answers read as the signed-in user. */
public final class Screens {

    public static final int SETTINGS = 6;

    private Screens() {
    }

    /* Starts the server on the tests' data, signs in (user 1) and shows the hub on the given tab */
    public static NavigationActivity hub(int tab) throws Exception {
        Backend.start("src/test/resources/data/profiles.json");
        System.clearProperty("dop.facebook.user"); // the default account: user 1
        Me.PRIVACY_STATUS = -1;
        Backend.signIn();
        Backend.waitFor(() -> Me.PRIVACY_STATUS != -1); // the flags the sign-in asks for
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((TabLayout) nav.findViewById(R.id.navigation_tabs)).getTabAt(tab).select();
        Backend.waitFor(() -> true);
        return nav;
    }

    /* The newest screen opened in the shown tab */
    public static Fragment top(NavigationActivity nav) {
        Fragment top = null;
        for (Fragment f : nav.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().getParent() == nav.findViewById(nav.getCurrentPage())) {
                top = f;
            }
        }
        return top;
    }

    /* The first shown view under root whose text is text, or null */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /* Waits until a view with the text shows, then taps it (or the row holding it) */
    public static void tap(View root, String text) throws InterruptedException {
        Backend.waitFor(() -> withText(root, text) != null);
        View view = withText(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Backend.waitFor(() -> true);
    }

    /* Waits until a profile's follow button shows the icon */
    public static void followIcon(View profile, int icon) throws InterruptedException {
        ImageView fab = (ImageView) profile.findViewById(R.id.fab_icon);
        Backend.waitFor(() -> fab.getVisibility() == View.VISIBLE && fab.getDrawable() != null
                && shadowOf(fab.getDrawable()).getCreatedFromResId() == icon);
    }

    /* The server's answer to a request of the signed-in user */
    public static JsonElement api(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dop.api") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", Me.USER_TOKEN);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().get("data");
        }
    }
}
