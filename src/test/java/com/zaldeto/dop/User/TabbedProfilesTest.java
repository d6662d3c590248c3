/*
 * Walks the older tabbed profile screens: from settings to a friend's user profile, its activity,
 * badge and connection pages, then a branch's about, coupon and ranking pages, and back. The
 * helpers chain the steps: shown waits for the newest screen on the tab to be of a type and to
 * show a text, page waits for a pager page's list to get an adapter, and rows scrolls that list to
 * read its entries. Follow presses go through the fab_layout button and are checked by the icon
 * shown and by server reads. Two tests swap Me.USER_TOKEN and destroy the activity to check that
 * failed or late answers cause no crash.
 */
package com.zaldeto.dop.User;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.BranchesProfile.AboutPagerFragment;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragmentOld;
import com.zaldeto.dop.BranchesProfile.RankingPagerFragment;
import com.zaldeto.dop.BranchesProfile.TimelinePagerFragment;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.zaldeto.dop.Screens.SETTINGS;
import static com.zaldeto.dop.Screens.followIcon;
import static com.zaldeto.dop.Screens.following;
import static com.zaldeto.dop.Screens.hub;
import static com.zaldeto.dop.Screens.open;
import static com.zaldeto.dop.Screens.relation;
import static com.zaldeto.dop.Screens.tap;
import static com.zaldeto.dop.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TabbedProfilesTest {

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /* Settings, friends, the first friend's row: it opens Elena's tabbed profile */
    static Fragment elena(NavigationActivity nav) throws Exception {
        // The first row is clicked only once the list has an adapter and a child view, since
        // performItemClick needs the row's view.
        tap(nav.findViewById(R.id.root_frame_settings), "Amigos");
        ListView all = (ListView) Backend.top(nav).getView().findViewById(R.id.all_friends_list);
        Backend.waitFor(() -> all.getAdapter() != null && all.getChildCount() > 0);
        all.performItemClick(all.getChildAt(0), 0, 0);
        // The profile counts as shown once its user_name text reads the expected first name.
        return shown(nav, UserProfileFragmentOld.class, R.id.user_name, "Elena");
    }

    @Test
    public void userTabsShowActivityBadgesAndConnectionsThatOpenTheBranch() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        Fragment profile = elena(nav);
        // rows collects title and text for each entry, so each pair of strings here is one entry:
        // a branch and its coupon line.
        assertEquals(List.of("Café Aurora Centro", "2x1 en capuchino · hace 1 día"), rows(page(profile, ActivityPagerFragment.class)));
        assertEquals(List.of("Primer canje", "Tu primera promoción"), rows(page(profile, BadgePagerFragment.class)));

        // The connections page is reached through its tab; page then waits for that page to exist
        // and to have its list filled.
        tap(profile.getView(), "Conexiones");
        RecyclerView connections = page(profile, ConnectionPagerFragment.class);
        assertEquals(List.of("Café Aurora Centro"), rows(connections));
        tap(connections, "Café Aurora Centro");
        shown(nav, BranchProfileFragmentOld.class, R.id.branch_name, "Café Aurora Centro");
    }

    @Test
    public void branchTabsShowAboutCouponsAndRankingThatOpensAPrivateProfileWithoutTabs() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        tap(elena(nav).getView(), "Conexiones");
        // Backend.top(nav) is still the friend's profile here, so its child fragments hold the
        // connections page.
        tap(page(Backend.top(nav), ConnectionPagerFragment.class), "Café Aurora Centro");
        Fragment branch = shown(nav, BranchProfileFragmentOld.class, R.id.branch_name, "Café Aurora Centro");
        assertEquals(List.of("Café Aurora Centro", "Café de especialidad y pan artesanal.", "Dirección",
                "Av. Obregón 120, Culiacán, Sinaloa", "Teléfono", "6671000001"), rows(page(branch, AboutPagerFragment.class)));
        assertEquals(List.of("Galleta de avena gratis", "Disponibles: 8", "2x1 en capuchino", "Disponibles: 20"),
                rows(page(branch, TimelinePagerFragment.class)));

        tap(branch.getView(), "Ranking");
        RecyclerView ranking = page(branch, RankingPagerFragment.class);
        assertEquals(List.of("1. Carla Ruiz", "Nivel 3", "2. María Fernanda López", "Nivel 1", "3. Bruno Díaz", "Nivel 5",
                "4. Elena Torres", "Nivel 10"), rows(ranking));

        tap(ranking, "3. Bruno Díaz"); // private, and not followed: no tabs
        Fragment bruno = shown(nav, UserProfileFragmentOld.class, R.id.user_name, "Bruno");
        // Having no pager adapter and no Actividad tab text means the profile shows no tabs at
        // all.
        assertNull(((ViewPager) bruno.getView().findViewById(R.id.view_pager)).getAdapter());
        assertNull(withText(bruno.getView(), "Actividad"));
        // following a private user shows the request waiting
        bruno.getView().findViewById(R.id.fab_layout).performClick();
        followIcon(bruno.getView(), R.drawable.ic_clock);

        // back on Elena's profile, its button follows Elena, not the profile seen last
        nav.onBackPressed();
        // The first back press returns to the branch, whose fragment is read as top before the
        // second press returns to the friend's profile.
        Backend.top(nav);
        nav.onBackPressed();
        View elena = shown(nav, UserProfileFragmentOld.class, R.id.user_name, "Elena").getView();
        elena.findViewById(R.id.fab_layout).performClick();
        // relation(5) and relation(2) are read after this follow, so the server's records are
        // checked as well as the icon.
        followIcon(elena, R.drawable.ic_connection);
        assertEquals(1, relation(5));
        assertEquals(0, relation(2));
    }

    @Test
    public void aFriendsProfileShowsItsButtonToUnfollow() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        tap(nav.findViewById(R.id.root_frame_settings), "Amigos");
        ListView all = (ListView) Backend.top(nav).getView().findViewById(R.id.all_friends_list);
        // Waiting for the friend's name rather than any row ensures the row to click has been
        // bound before the loop searches for it.
        Backend.waitFor(() -> all.getAdapter() != null && withText(all, "Diego") != null);
        for (int i = 0; i < all.getChildCount(); i++) {
            if (withText(all.getChildAt(i), "Diego") != null) {
                // The click passes the matching row's own position i, so the adapter opens the
                // item at that place.
                all.performItemClick(all.getChildAt(i), i, 0);
            }
        }
        View diego = shown(nav, UserProfileFragmentOld.class, R.id.user_name, "Diego").getView();
        followIcon(diego, R.drawable.ic_connection);
        assertEquals(View.VISIBLE, diego.findViewById(R.id.fab_layout).getVisibility());
        diego.findViewById(R.id.fab_layout).performClick();
        // After the press, the icon turns from the connection one to the shapes one, and
        // relation(4) then reads 5.
        followIcon(diego, R.drawable.ic_shapes);
        assertEquals(5, relation(4));
    }

    @Test
    public void earlyTapsAnExpiredSessionAndLeavingBeforeTheAnswers() throws Exception {
        // This test loads profiles.json and builds the hub with Backend.hub, which returns the
        // controller used at the end to destroy the activity.
        Backend.start("src/test/resources/data/profiles.json");
        System.clearProperty("dop.facebook.user");
        ActivityController<NavigationActivity> app = Backend.hub(SETTINGS);
        NavigationActivity nav = app.get();
        tap(nav.findViewById(R.id.root_frame_settings), "Amigos");
        ListView all = (ListView) Backend.top(nav).getView().findViewById(R.id.all_friends_list);
        Backend.waitFor(() -> all.getAdapter() != null && all.getChildCount() > 0);
        // follow on a user and a branch before they have come: nothing happens yet
        all.performItemClick(all.getChildAt(0), 0, 0);
        // The follow button is pressed right after the row click, before the profile's answer has
        // come.
        Backend.top(nav).getView().findViewById(R.id.fab_layout).performClick();
        Fragment elena = shown(nav, UserProfileFragmentOld.class, R.id.user_name, "Elena");
        tap(elena.getView(), "Conexiones");
        open(page(elena, ConnectionPagerFragment.class), "Café Aurora Centro");
        Backend.top(nav).getView().findViewById(R.id.fab_layout).performClick();
        Fragment branch = shown(nav, BranchProfileFragmentOld.class, R.id.branch_name, "Café Aurora Centro");
        // The branch still shows the connection icon and relation(5) still reads 5, so neither
        // early press changed the server.
        followIcon(branch.getView(), R.drawable.ic_connection);
        assertEquals(5, relation(5));

        // the session expires: the tabs, follows, a branch and a user fail without a crash
        String token = Me.USER_TOKEN;
        Me.USER_TOKEN = "expired";
        tap(branch.getView(), "Ranking");
        branch.getView().findViewById(R.id.fab_layout).performClick();
        // A settle follows each step taken with the bad token, so any failing answer is handled
        // before the next step and a crash shows up at the step that caused it.
        Backend.settle();
        nav.onBackPressed();
        tap(page(elena, ConnectionPagerFragment.class), "Café Aurora Centro");
        Backend.settle();
        nav.onBackPressed();
        tap(elena.getView(), "Actividad");
        elena.getView().findViewById(R.id.fab_layout).performClick();
        Backend.settle();
        tap(elena.getView(), "Conexiones");
        Backend.settle();
        nav.onBackPressed();
        Backend.top(nav);
        // all still holds the friends list view from earlier, so its first row reopens the
        // friend's profile.
        all.performItemClick(all.getChildAt(0), 0, 0);
        Backend.settle();
        // With its requests refused, the reopened profile keeps an empty name.
        assertEquals("", ((TextView) Backend.top(nav).getView().findViewById(R.id.user_name)).getText().toString());

        // the app closes while a follow and a profile are on their way
        Me.USER_TOKEN = token;
        // Back from the empty profile to the friends list; elena then repeats the normal path from
        // the settings page.
        nav.onBackPressed();
        Fragment again = elena(nav);
        tap(again.getView(), "Conexiones");
        tap(page(again, ConnectionPagerFragment.class), "Café Aurora Centro");
        branch = shown(nav, BranchProfileFragmentOld.class, R.id.branch_name, "Café Aurora Centro");
        tap(branch.getView(), "Ranking");
        RecyclerView ranking = page(branch, RankingPagerFragment.class);
        branch.getView().findViewById(R.id.fab_layout).performClick();
        open(ranking, "1. Carla Ruiz");
        Backend.top(nav);
        // The follow on the branch and the ranking user's profile are still pending when the
        // activity is paused, stopped and destroyed; settling lets their answers arrive
        // afterwards.
        app.pause().stop().destroy();
        Backend.settle();
        assertEquals(false, following(1));
    }

    /* Waits for the newest screen of the tab to be of the type and show the text in the view */
    private static Fragment shown(NavigationActivity nav, Class<?> type, int id, String text) throws InterruptedException {
        // Two waits in order: first for the top fragment's type, then, with that fragment fixed,
        // for its text, so a screen pushed later cannot change which fragment is returned.
        Backend.waitFor(() -> type.isInstance(Backend.top(nav)));
        Fragment fragment = Backend.top(nav);
        Backend.waitFor(() -> text.contentEquals(((TextView) fragment.getView().findViewById(id)).getText()));
        return fragment;
    }

    /* The list of the profile's pager page of the type, once it is filled */
    private static RecyclerView page(Fragment profile, Class<?> type) throws InterruptedException {
        // A one-element array carries the found list out of the lambda, which can capture only
        // effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        Backend.waitFor(() -> {
            for (Fragment page : profile.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getView() != null) {
                    list[0] = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
                    // Only the first page of the type that has a view is examined; its list is
                    // kept and the wait ends once an adapter is set, otherwise the wait retries.
                    return list[0].getAdapter() != null;
                }
            }
            return false;
        });
        return list[0];
    }

    /* The texts of the list's rows, scrolling it to the end as a user would */
    private static List<String> rows(RecyclerView list) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        int row = 1; // the header's spacer comes first
        while (true) {
            // Rows are looked up by adapter position; a null holder means the row is not laid out
            // yet, so the list is scrolled 100 px and the same position is tried again.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
            // A bound row without entry_title, such as a different row type, ends the reading.
            if (holder != null && holder.itemView.findViewById(R.id.entry_title) != null) {
                for (int id : new int[]{R.id.entry_title, R.id.entry_text}) {
                    TextView text = (TextView) holder.itemView.findViewById(id);
                    // Hidden texts are skipped, so an entry adds one string or two.
                    if (text.getVisibility() == View.VISIBLE) {
                        texts.add(text.getText().toString());
                    }
                }
                row++;
            } else if (holder != null || !list.canScrollVertically(1)) {
                return texts;
            } else {
                list.scrollBy(0, 100);
                Backend.waitFor(() -> true);
            }
        }
    }
}
