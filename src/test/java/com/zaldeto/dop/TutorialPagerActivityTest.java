/*
 * Checks that leaving the tutorial records it as seen in shared preferences, opens the navigation
 * hub and finishes the tutorial activity.
 */
package com.zaldeto.dop;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldeto.dop.AppFlow.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialPagerActivityTest {

    @Test
    public void leavingTheTutorialMarksItCheckedAndOpensNavigation() {
        TutorialPagerActivity tutorial = Robolectric.buildActivity(TutorialPagerActivity.class).setup().get();
        SharedPreferences preferences = tutorial.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Robolectric gives each test a fresh application, so the flag starts false; reading the
        // same MyPreferences file the activity writes lets the test see the write made by the
        // click.
        assertFalse(preferences.getBoolean("tutorial_checked", false));
        tutorial.findViewById(R.id.tutorial_start).performClick();
        assertTrue(preferences.getBoolean("tutorial_checked", false));
        assertEquals(NavigationActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }
}
