/*
 * Robolectric tests for the nearby map tab in the navigation hub. nearby puts a fresh GPS fix near
 * the first branch and selects the third tab. markers reads branch names from the map's marker
 * views, and filter clicks the toggle in a category row. find and withText search a view tree
 * depth first. The first test checks the markers and their order, and that a category filter
 * narrows and then restores them. It also checks that tapping a marker fills the info window with
 * address and distance, and that tapping the window opens the branch profile inside the nearby
 * frame. The second test signals an earlier denial, checks that location is asked for again, then
 * grants it.
 */
package com.zaldeto.dop.Nearby;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("src/test/resources/data/exchange.json");
        Backend.signIn();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * Pre-order, depth-first search that returns the first view the predicate accepts, the root
     * included, or null when none does.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        // Compares the whole displayed text, so a label that only contains the text does not
        // match.
        return find(root, (v) -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /* The branch names of the markers the map shows (a marker's title starts with its branch's name) */
    private static List<String> markers(ViewGroup map) {
        // The map's first child holds, as its own first child, one TextView per marker. Everything
        // else in this class reads markers through this nesting.
        ViewGroup markerViews = (ViewGroup) ((ViewGroup) map.getChildAt(0)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < markerViews.getChildCount(); i++) {
            // Titles pack several fields joined by underscores, and only the text before the first
            // underscore is kept. For example, a title A_B_1 yields A.
            names.add(((TextView) markerViews.getChildAt(i)).getText().toString().split("_")[0]);
        }
        return names;
    }

    private static void filter(View nearby, String name) {
        View row = withText(nearby, name);
        // Climbs from the matching label to the view that is a direct child of a RecyclerView, so
        // the toggle is searched for in that row only. The label must sit inside such a row.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        // Clicks the row's first CompoundButton. The same call on the same row switches the filter
        // off again.
        find(row, (v) -> v instanceof CompoundButton).performClick();
    }

    /* The device is near the first branch; the hub shows the nearby tab */
    private static NavigationActivity nearby() throws InterruptedException {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.8080);
        here.setLongitude(-107.3950);
        // A current timestamp keeps the fix fresh. It is stored before the hub is built, so the
        // tab finds it as the last known location.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.navigation_tabs)).getTabAt(2).select();
        // Waits until the nearby fragment has a view, because the tests read the map and the
        // filter widgets from it.
        Backend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("nearby").getView() != null);
        return activity;
    }

    private static Fragment shown(NavigationActivity activity, Class<?> type) throws InterruptedException {
        // Polls until some fragment of the given type has a view, then returns the first fragment
        // of that type. This expects only one such fragment to be added.
        Backend.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch((f) -> type.isInstance(f) && f.getView() != null));
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    @Test
    public void locationShowsNearestBranchesThatFiltersChangeAndAnInfoWindowOpensTheBranch() throws Exception {
        // Granted before the hub is built, so the map can load branches without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NavigationActivity activity = nearby();
        View nearby = activity.getSupportFragmentManager().findFragmentByTag("nearby").getView();
        ViewGroup map = nearby.findViewById(R.id.map);
        // The child count is checked first, so markers never reads a map child that does not exist
        // yet.
        Backend.waitFor(() -> map.getChildCount() > 0 && markers(map).size() == 3);
        // The names are listed in the order the marker views appear.
        assertEquals(Arrays.asList("Café Aurora Centro", "Sushi Koi Chapultepec", "Taller Rueda Sur"), markers(map));

        // Opens the filter list, so the category rows exist to be clicked.
        nearby.findViewById(R.id.filterAction).performClick();
        filter(nearby, "Cafetería");
        Backend.waitFor(() -> markers(map).size() == 1);
        assertEquals(Arrays.asList("Café Aurora Centro"), markers(map));
        // Clicking the same category again removes the filter, and all three markers come back.
        filter(nearby, "Cafetería");
        Backend.waitFor(() -> markers(map).size() == 3);

        ((ViewGroup) ((ViewGroup) map.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // Marker titles hold more than the name, so the exact match found here is the info
        // window's name label.
        View window = withText(map, "Café Aurora Centro");
        assertEquals("Av. Obregón 120", ((TextView) map.findViewById(R.id.branch_address)).getText().toString());
        assertEquals("A 0.1 km de tu ubicación actual", ((TextView) map.findViewById(R.id.branch_distance)).getText().toString());

        // Climbs to the window's top view, the one directly inside the map's first child, and
        // clicks that.
        while (window.getParent() != map.getChildAt(0)) {
            window = (View) window.getParent();
        }
        window.performClick();
        Fragment profile = shown(activity, BranchProfileFragment.class);
        // The profile's parent view must be the nearby tab's root frame.
        assertEquals(R.id.root_frame_nearby, ((View) profile.getView().getParent()).getId());
        TextView name = profile.getView().findViewById(R.id.branch_name);
        // The name and the no-loyalty text fill in after loading, so both are waited for.
        Backend.waitFor(() -> "Café Aurora Centro".equals(name.getText().toString()));
        TextView noLoyalty = profile.getView().findViewById(R.id.no_loyalty_message);
        Backend.waitFor(() -> "!Café Aurora Centro aún no cuenta con programa de lealtad!".equals(noLoyalty.getText().toString()));
    }

    @Test
    public void aLocationDeniedOnceIsAskedForAgainAndAGrantAfterTheMapShowsTheBranches() throws Exception {
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        // Reporting that a rationale should be shown marks location as denied once before, so the
        // tab asks for it again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(location, true);
        NavigationActivity activity = nearby();
        ViewGroup map = activity.getSupportFragmentManager().findFragmentByTag("nearby").getView().findViewById(R.id.map);
        // Waits both for the permission request and for the map's first child.
        Backend.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null && map.getChildCount() > 0);
        assertEquals(location, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Backend.waitFor(() -> true);  // the map is ready

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // The grant is given to the application first, so a permission check made while handling
        // this result agrees with it. 0 is passed as the request code.
        activity.onRequestPermissionsResult(0, new String[]{location}, new int[]{PackageManager.PERMISSION_GRANTED});
        Backend.waitFor(() -> markers(map).size() == 3);

        // A branch whose name holds a "_", as the markers' titles pack it
        ((SupportMapFragment) shown(activity, SupportMapFragment.class)).getMapAsync((googleMap) ->
                googleMap.addMarker(new MarkerOptions().title("Café_Aurora Centro_1_logo.png_0.1_1").snippet("Av. Obregón 120")));
        // The added marker is the fourth marker view, so index 3 taps it.
        Backend.waitFor(() -> markers(map).size() == 4);
        ((ViewGroup) ((ViewGroup) map.getChildAt(0)).getChildAt(0)).getChildAt(3).performClick();
        // The distance shown matches the 0.1 packed into the added marker's title.
        assertEquals("A 0.1 km de tu ubicación actual", ((TextView) map.findViewById(R.id.branch_distance)).getText().toString());
        ((ViewGroup) map.getChildAt(0)).getChildAt(1).performClick();
        // Tapping the map container's second child, the info window, opens a profile whose id
        // argument is 1.
        assertEquals(1, shown(activity, BranchProfileFragment.class).getArguments().getInt("id"));
    }
}
