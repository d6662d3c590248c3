package com.zaldeto.dop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Login.Me;

import static org.robolectric.Shadows.shadowOf;

/* What the profile and settings tests share: the signed-in hub on a tab of their data, and views found by their text. */
public final class Screens {

    public static final int SETTINGS = 6;

    private Screens() {
    }

    /* Starts the server on the tests' data, signs in (user 1) and shows the hub on the given tab */
    public static NavigationActivity hub(int tab) throws Exception {
        Backend.start("src/test/resources/data/profiles.json");
        System.clearProperty("dop.facebook.user"); // the default account: user 1
        return Backend.hub(tab).get();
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

    /* Waits until a view with the text shows, then taps it (or the row holding it) and lets the app run no further */
    public static void open(View root, String text) throws InterruptedException {
        Backend.waitFor(() -> withText(root, text) != null);
        View view = withText(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /* Waits until a view with the text shows, then taps it (or the row holding it) */
    public static void tap(View root, String text) throws InterruptedException {
        open(root, text);
        Backend.waitFor(() -> true);
    }

    /* Waits until a profile's follow button shows the icon */
    public static void followIcon(View profile, int icon) throws InterruptedException {
        ImageView fab = (ImageView) profile.findViewById(R.id.fab_icon);
        Backend.waitFor(() -> fab.getVisibility() == View.VISIBLE && fab.getDrawable() != null
                && shadowOf(fab.getDrawable()).getCreatedFromResId() == icon);
    }

    /* The server's operation_id from the signed-in user to another: 1 following, 0 requested, 5 none */
    public static int relation(int userId) throws Exception {
        return Backend.api("user/" + userId + "/profile", null, Me.USER_TOKEN).getAsJsonArray()
                .get(0).getAsJsonObject().get("operation_id").getAsInt();
    }

    /* Whether the signed-in user follows the branch, as the server has it */
    public static boolean following(int branchId) throws Exception {
        return Backend.api("company/branch/" + branchId + "/profile/get", null, Me.USER_TOKEN).getAsJsonArray()
                .get(0).getAsJsonObject().get("following").getAsBoolean();
    }
}
