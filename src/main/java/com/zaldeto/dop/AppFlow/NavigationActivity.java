/*
 * Hosts every top-level screen at once in separate containers and shows only the selected one. The
 * index of the shown tab is the state everything shares: showTab sets it, the layout listener
 * checks it, getCurrentPage and getCurrentBackstack hand it to screens that open more screens,
 * onBackPressed uses it to choose what to pop, and onSaveInstanceState stores it so onCreate
 * reopens the same tab. The search tab is different from the others because it holds two lists,
 * switched by a second tab bar, and an event tells them which one now owns the search field.
 */
package com.zaldeto.dop.AppFlow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.zaldeto.dop.Campaign.CampaignFragment;
import com.zaldeto.dop.Dashboard.DashboardFragment;
import com.zaldeto.dop.Nearby.NearbyFragment;
import com.zaldeto.dop.Newsfeed.NewsfeedFragment;
import com.zaldeto.dop.Notification.NotificationFragment;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Search.SearchBranches;
import com.zaldeto.dop.Search.SearchPeople;
import com.zaldeto.dop.Settings.SettingsFragment;
import com.zaldeto.dop.Utilities.Events;

import org.greenrobot.eventbus.EventBus;

/*
 * The hub after sign-in: one tab per top-level screen, each in its own container of this window
 * with its own back stack name. A tab's screen is made the first time the tab shows, and its
 * viewDidLoad runs once it has been laid out. Screens opened inside a tab are added over it, in
 * getCurrentPage(), with getCurrentBackstack().
 */
public class NavigationActivity extends AppCompatActivity {

    /**
     * These indexes point into TITLES, BACKSTACKS and PAGES, so all three arrays must keep the
     * same order and length, and adding a tab means adding an entry to each of them.
     */
    private static final int DASHBOARD = 0, CAMPAIGN = 1, NEARBY = 2, NEWSFEED = 3, NOTIFICATION = 4, SEARCH = 5, SETTINGS = 6;
    private static final String[] TITLES = {"Inicio", "Promociones", "Cerca", "Noticias", "Notificaciones", "Buscar", "Perfil"};
    private static final String[] BACKSTACKS = {"dashboard", "campaign", "nearby", "newsfeed", "notification", "search", "settings"};
    private static final int[] PAGES = {R.id.root_frame_dashboard, R.id.root_frame_campaign, R.id.root_frame_nearby,
            R.id.root_frame_newsfeed, R.id.root_frame_notification, R.id.root_frame_search, R.id.root_frame_settings};

    private Toolbar toolbar;
    private EditText search;
    private int currentTab;
    /**
     * The flags are not saved, so after recreation each restored tab screen gets viewDidLoad again
     * the first time it is laid out.
     */
    private final boolean[] loaded = new boolean[PAGES.length];
    /**
     * Remembered so that coming back to the search tab posts the same choice again.
     */
    private String searchType = "branches";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        search = (EditText) findViewById(R.id.search);

        // The index comes from onSaveInstanceState, and a fresh start opens the dashboard.
        int tab = savedInstanceState == null ? DASHBOARD : savedInstanceState.getInt("tab", DASHBOARD);
        TabLayout tabs = (TabLayout) findViewById(R.id.navigation_tabs);
        for (String title : TITLES) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        // The tab is selected before the listener exists, so no showTab runs here, and the showTab
        // call at the end of onCreate builds the first screen.
        tabs.getTabAt(tab).select();
        tabs.addOnTabSelectedListener(new TabListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }
        });

        TabLayout searchTabs = (TabLayout) findViewById(R.id.search_tabs);
        searchTabs.addTab(searchTabs.newTab().setText("SUCURSALES"));
        searchTabs.addTab(searchTabs.newTab().setText("PERSONAS"));
        searchTabs.addOnTabSelectedListener(new TabListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the branches list and 1 is the people list, in the order the tabs
                // were added just above.
                boolean branches = tab.getPosition() == 0;
                findViewById(R.id.search_frame_branches).setVisibility(branches ? View.VISIBLE : View.GONE);
                findViewById(R.id.search_frame_people).setVisibility(branches ? View.GONE : View.VISIBLE);
                searchType = branches ? "branches" : "people";
                // The shown search list takes over the search field
                EventBus.getDefault().post(new Events(searchType));
            }
        });

        showTab(tab);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTab);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /* The container of the shown tab */
    public int getCurrentPage() {
        return PAGES[currentTab];
    }

    /* The back stack name of the shown tab */
    public String getCurrentBackstack() {
        return BACKSTACKS[currentTab];
    }

    private void showTab(int index) {
        // This must be set first, because the layout listener and
        // getCurrentPage/getCurrentBackstack read it.
        currentTab = index;
        for (int i = 0; i < PAGES.length; i++) {
            findViewById(PAGES[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        search.setVisibility(index == SEARCH ? View.VISIBLE : View.GONE);
        toolbar.setTitle(index == SEARCH ? null : TITLES[index]);

        FragmentManager manager = getSupportFragmentManager();
        // Root screens are tagged with their back stack name, so this lookup finds them on later
        // visits and after recreation, and each is built only once. For search, only the branches
        // list carries the tag, and the people list is added in the same transaction, so the two
        // always exist together.
        if (manager.findFragmentByTag(BACKSTACKS[index]) == null) {
            if (index == SEARCH) {
                manager.beginTransaction()
                        .add(R.id.search_frame_branches, new SearchBranches(), BACKSTACKS[SEARCH])
                        .add(R.id.search_frame_people, new SearchPeople())
                        .commitNow();
            } else {
                // commitNow adds the screen right away, so its view can exist by the layout pass
                // that loadWhenLaidOut waits for.
                manager.beginTransaction().add(PAGES[index], newTabFragment(index), BACKSTACKS[index]).commitNow();
            }
        }
        if (index == SEARCH) {
            // The choice is posted again on every visit, so the visible list takes back the search
            // field, for example people stays active after leaving and returning.
            EventBus.getDefault().post(new Events(searchType));
        }
        loadWhenLaidOut(index);
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case DASHBOARD:
                return DashboardFragment.newInstance(BACKSTACKS[DASHBOARD]);
            case CAMPAIGN:
                return CampaignFragment.newInstance(BACKSTACKS[CAMPAIGN]);
            case NEARBY:
                return NearbyFragment.newInstance();
            case NEWSFEED:
                return NewsfeedFragment.newInstance();
            case NOTIFICATION:
                return NotificationFragment.newInstance(BACKSTACKS[NOTIFICATION]);
            // The default case covers SETTINGS. SEARCH never gets here because showTab builds it
            // on its own.
            default:
                return SettingsFragment.newInstance();
        }
    }

    /* Runs the tab screen's viewDidLoad once, at the first layout that shows it (its pages exist then) */
    private void loadWhenLaidOut(final int index) {
        // Until the screen is loaded, each visit adds one more listener. Every listener removes
        // itself the first time it fires after loading, so none is left over.
        if (loaded[index]) {
            return;
        }
        final View page = findViewById(PAGES[index]);
        page.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(BACKSTACKS[index]);
                // The listener keeps waiting while another tab is shown or the screen or its view
                // is missing. Once the screen is loaded, it only removes itself. For search, the
                // tag points at the branches list, so that list is the one that gets viewDidLoad.
                if (!loaded[index] && (currentTab != index || fragment == null || fragment.getView() == null)) {
                    return;
                }
                page.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!loaded[index]) {
                    loaded[index] = true;
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).viewDidLoad();
                    }
                }
            }
        });
    }

    /* Back closes the newest screen opened in the shown tab (with any opened in other tabs since) */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // The loop searches from the newest entry down. If this tab has no entry at all, the
        // activity finishes, even when other tabs still have entries.
        for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(i);
            if (getCurrentBackstack().equals(entry.getName())) {
                manager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
        finish();
    }

    /* The nearby screen asks this activity for the location permission */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The nearby screen only exists after its tab has been shown once; before that the result
        // is not forwarded.
        Fragment nearby = getSupportFragmentManager().findFragmentByTag(BACKSTACKS[NEARBY]);
        if (nearby != null) {
            nearby.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Lets the listeners above implement only onTabSelected.
     */
    private abstract static class TabListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
}
