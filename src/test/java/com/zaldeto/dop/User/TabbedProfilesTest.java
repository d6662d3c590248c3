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
import com.zaldeto.dop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.zaldeto.dop.Screens.SETTINGS;
import static com.zaldeto.dop.Screens.hub;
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
        tap(nav.findViewById(R.id.root_frame_settings), "Amigos");
        ListView all = (ListView) Backend.top(nav).getView().findViewById(R.id.all_friends_list);
        Backend.waitFor(() -> all.getAdapter() != null && all.getChildCount() > 0);
        all.performItemClick(all.getChildAt(0), 0, 0);
        return shown(nav, UserProfileFragmentOld.class, R.id.user_name, "Elena");
    }

    @Test
    public void userTabsShowActivityBadgesAndConnectionsThatOpenTheBranch() throws Exception {
        NavigationActivity nav = hub(SETTINGS);
        Fragment profile = elena(nav);
        assertEquals(List.of("Café Aurora Centro", "2x1 en capuchino · hace 1 día"), rows(page(profile, ActivityPagerFragment.class)));
        assertEquals(List.of("Primer canje", "Tu primera promoción"), rows(page(profile, BadgePagerFragment.class)));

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
        assertNull(((ViewPager) bruno.getView().findViewById(R.id.view_pager)).getAdapter());
        assertNull(withText(bruno.getView(), "Actividad"));
    }

    /* Waits for the newest screen of the tab to be of the type and show the text in the view */
    private static Fragment shown(NavigationActivity nav, Class<?> type, int id, String text) throws InterruptedException {
        Backend.waitFor(() -> type.isInstance(Backend.top(nav)));
        Fragment fragment = Backend.top(nav);
        Backend.waitFor(() -> text.contentEquals(((TextView) fragment.getView().findViewById(id)).getText()));
        return fragment;
    }

    /* The list of the profile's pager page of the type, once it is filled */
    private static RecyclerView page(Fragment profile, Class<?> type) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        Backend.waitFor(() -> {
            for (Fragment page : profile.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getView() != null) {
                    list[0] = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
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
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
            if (holder != null && holder.itemView.findViewById(R.id.entry_title) != null) {
                for (int id : new int[]{R.id.entry_title, R.id.entry_text}) {
                    TextView text = (TextView) holder.itemView.findViewById(id);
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
