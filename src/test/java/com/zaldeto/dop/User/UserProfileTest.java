/*
 * Covers the newer user profile opened from the settings header: its level, similar people,
 * connections and trophies, the level ring, parceling the user, following from similar people, and
 * a profile with nothing to show. Screens are reached by tapping visible text, and data filled by
 * server answers is awaited with Backend.waitFor before asserting. The last test swaps
 * Me.USER_TOKEN and destroys the activity mid-request to check that failures and late answers
 * cause no crash and leave the expected server relation.
 */
package com.zaldeto.dop.User;

import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.zaldeto.dop.Screens.SETTINGS;
import static com.zaldeto.dop.Screens.followIcon;
import static com.zaldeto.dop.Screens.hub;
import static com.zaldeto.dop.Screens.open;
import static com.zaldeto.dop.Screens.relation;
import static com.zaldeto.dop.Screens.tap;
import static com.zaldeto.dop.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /* Opens the signed-in user's profile from the settings header */
    static View ownProfile(NavigationActivity nav) throws Exception {
        tap(nav.findViewById(R.id.root_frame_settings), "Ir a mi perfil");
        // Returns the top fragment's view right after the tap, before its data has come; callers
        // wait for whatever they check.
        return Backend.top(nav).getView();
    }

    @Test
    public void profileShowsLevelSimilarPeopleBranchesAndTrophies() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        View profile = ownProfile(nav);
        LinearLayout trophies = (LinearLayout) profile.findViewById(R.id.trophies_container);
        // One wait covers trophies, connections and similar people together, so the assertions
        // below see all of them filled.
        Backend.waitFor(() -> trophies.getChildCount() == 3 && withText(profile, "Taller Rueda") != null
                && withText(profile, "Diego") != null);
        assertEquals("Nivel 1", ((TextView) profile.findViewById(R.id.user_level)).getText().toString());
        LinearLayout similar = (LinearLayout) profile.findViewById(R.id.similar_poeple_container);
        // Similar people are checked by child position, so their order is part of what the test
        // asserts.
        assertEquals("Carla", ((TextView) similar.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        assertEquals("Bruno", ((TextView) similar.getChildAt(1).findViewById(R.id.user_name)).getText().toString());
        assertNotNull(withText(profile.findViewById(R.id.connections_container), "Café Aurora Centro"));

        // 25 points at level 1 (15 to 37): once the picture shows, the ring goes to 10/22 of the circle
        Backend.waitFor(() -> ((ImageView) profile.findViewById(R.id.user_image)).getDrawable() != null);
        // The main looper is run two seconds ahead so the ring's change of value has finished
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The ring's value field is private, so it is read by reflection; the expected angle is
        // 360 * (25 - 15) / (37 - 15), about 163.64 degrees.
        Field value = CircleProgressView.class.getDeclaredField("value");
        value.setAccessible(true);
        assertEquals(360 * 10 / 22f, value.getFloat(profile.findViewById(R.id.level_progress)), 0.01);

        // the user outlives parceling, as in a restored screen's arguments
        Parcel parcel = Parcel.obtain();
        ((UserProfileFragment) Backend.top(nav)).mUser.writeToParcel(parcel, 0);
        // The read position is rewound to 0; otherwise createFromParcel would start reading after
        // the written data.
        parcel.setDataPosition(0);
        User restored = User.CREATOR.createFromParcel(parcel);
        assertEquals(Integer.valueOf(1), restored.USER_ID);
        assertEquals("María Fernanda", restored.USER_NAME);
        assertEquals(25, restored.EXP);
    }

    @Test
    public void followAPublicUserRequestAPrivateOneUnfollowAFriend() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        View mine = ownProfile(nav);
        // a public user is followed at once, a private one gets a request, a followed one is unfollowed
        follow(nav, mine, "Carla", R.drawable.ic_shapes, R.drawable.ic_connection);
        assertEquals(1, relation(3));
        follow(nav, mine, "Bruno", R.drawable.ic_shapes, R.drawable.ic_clock);
        assertEquals(0, relation(2));
        follow(nav, mine, "Diego", R.drawable.ic_connection, R.drawable.ic_shapes);
        assertEquals(5, relation(4));
    }

    @Test
    public void aProfileWithNoPlacesNorTrophiesSaysSo() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        // Tapping a similar person's name opens that profile on top.
        tap(ownProfile(nav), "Diego");
        View diego = Backend.top(nav).getView();
        Backend.waitFor(() -> diego.findViewById(R.id.empty_connections_container).getVisibility() == View.VISIBLE
                && diego.findViewById(R.id.empty_trophies_container).getVisibility() == View.VISIBLE);
        // Trophies are removed from the layout, GONE rather than INVISIBLE, while the empty
        // message shows.
        assertEquals(View.GONE, diego.findViewById(R.id.trophies_container).getVisibility());
    }

    @Test
    public void earlyTapsAnExpiredSessionAndLeavingBeforeTheAnswers() throws Exception {
        Backend.start("src/test/resources/data/profiles.json");
        System.clearProperty("dop.facebook.user");
        ActivityController<NavigationActivity> app = Backend.hub(SETTINGS);
        NavigationActivity nav = app.get();
        View mine = ownProfile(nav);
        Backend.waitFor(() -> withText(mine, "Carla") != null && withText(mine, "Diego") != null);
        // follow before the profile has come: nothing happens yet
        open(mine, "Carla");
        View carla = Backend.top(nav).getView();
        // The follow button is pressed before the profile has loaded; the icon stays the shapes
        // one and relation(3) still reads 5.
        carla.findViewById(R.id.fab_layout).performClick();
        followIcon(carla, R.drawable.ic_shapes);
        assertEquals(5, relation(3));

        // the session expires: following, unfollowing and a whole profile fail without a crash
        String token = Me.USER_TOKEN;
        // With the bad token, a follow and then an unfollow each fail; the real token is put back
        // in between so the second profile loads normally.
        Me.USER_TOKEN = "expired";
        carla.findViewById(R.id.fab_layout).performClick();
        Backend.settle();
        nav.onBackPressed();
        Me.USER_TOKEN = token;
        tap(mine, "Diego");
        View diego = Backend.top(nav).getView();
        followIcon(diego, R.drawable.ic_connection);
        Me.USER_TOKEN = "expired";
        diego.findViewById(R.id.fab_layout).performClick();
        Backend.settle();
        nav.onBackPressed();
        tap(mine, "Carla");
        Backend.settle();
        // A profile opened with the bad token keeps an empty name.
        assertEquals("", ((TextView) Backend.top(nav).getView().findViewById(R.id.user_name)).getText().toString());

        // the app closes while a follow and a profile are on their way
        Me.USER_TOKEN = token;
        nav.onBackPressed();
        tap(mine, "Carla");
        View again = Backend.top(nav).getView();
        followIcon(again, R.drawable.ic_shapes);
        Backend.waitFor(() -> withText(again, "Diego") != null);
        // The follow press and the opening of another profile are left in flight when the activity
        // is destroyed; after settling, relation(3) reads 1 instead of the 5 seen earlier.
        again.findViewById(R.id.fab_layout).performClick();
        open(again, "Diego");
        Backend.top(nav);
        app.pause().stop().destroy();
        Backend.settle();
        assertEquals(1, relation(3));
    }

    /* Opens the similar person's profile from the own one, taps its follow button and comes back */
    private static void follow(NavigationActivity nav, View mine, String name, int before, int after) throws Exception {
        // before and after are the drawables expected on the follow button around the press; the
        // closing back press returns to the own profile for the next call.
        tap(mine, name);
        View profile = Backend.top(nav).getView();
        followIcon(profile, before);
        profile.findViewById(R.id.fab_layout).performClick();
        followIcon(profile, after);
        nav.onBackPressed();
    }
}
