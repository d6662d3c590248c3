/*
 * Runs the whole app as one test: it follows the chain of activities the launcher starts until
 * none has started for three seconds, then prints the visible texts of the last one and writes a
 * PNG of it. Each started activity is built with its own intent, so extras pass along the chain.
 * The backend is stopped in a finally block, so a failure at any step still shuts it down.
 */
package com.zaldeto.dop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.dop.Login.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/* The README's start command: the backend stand-in on its sample data, then the launcher activity under
   Robolectric (the app's host), each activity the app starts in turn, until the app is idle; prints the
   shown activity with the texts on its screen and saves a screenshot to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start("stubs/server/data/sample.json");
        try {
            // Location and camera are granted up front, so permission checks for them succeed
            // without a prompt that nothing in the test would answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA);
            Activity shown = Robolectric.buildActivity(LoaderActivity.class).setup().get();
            // quietSince holds the time of the last activity start; the loop ends once 3000 ms
            // pass with no new start. For example, three hops one second apart end the loop about
            // three seconds after the third.
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 3000) {
                // An always-true waitFor plus a 50 ms sleep give queued work a turn before each
                // look for a newly started activity.
                Backend.waitFor(() -> true);
                Thread.sleep(50);
                Intent next = shadowOf(shown).getNextStartedActivity();
                // Only intents naming a component are followed; any other intent is ignored and
                // the current activity stays the one shown.
                if (next != null && next.getComponent() != null) {
                    // asSubclass throws if the named class is not an Activity, and passing the
                    // intent to buildActivity hands its extras to the new activity.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    shown = Robolectric.buildActivity(type, next).setup().get();
                    quietSince = System.currentTimeMillis();
                }
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("Shown: " + shown.getClass().getName());
            printTexts(root);
            // The bitmap takes the decor view's laid-out size; drawing real pixels into it relies
            // on the NATIVE graphics mode set on the class.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("target").mkdirs();
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            Backend.stop();
        }
    }

    /**
     * Walks the tree depth first in child order; a view that is not VISIBLE cuts off its whole
     * subtree, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
