/*
 * Drives the search tab of the hub against the social data set. Each test types a query, sends it
 * with the keyboard's search action, and checks the branch list or the people list. It checks how
 * their adapters fill recycled rows, which profile a tapped row opens, that a recreated screen
 * still searches after the old fragments leave the EventBus, and that an expired session's
 * searches end quietly. setUp keeps an ActivityController so that one test can recreate the
 * activity; tearDown stops the server.
 */
package com.zaldeto.dop.Search;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.User.UserProfileFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The hub's tab index for the search screen.
     */
    private static final int SEARCH = 5;

    /**
     * A controller is kept rather than an activity, because recreate replaces the activity and get
     * then returns the new one.
     */
    private ActivityController<NavigationActivity> controller;

    @Before
    public void setUp() throws Exception {
        Backend.start("src/test/resources/data/social.json");
        controller = Backend.hub(SEARCH);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /* Types the text in the search field, sends it and returns the list once its answer shows */
    private ListView search(int list, String text) throws InterruptedException {
        EditText field = (EditText) controller.get().findViewById(R.id.search);
        field.setText(text);
        // Sending IME_ACTION_SEARCH to the field runs its editor-action handler, just as the
        // keyboard's search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView shown = (ListView) controller.get().findViewById(list);
        // The adapter set before the answer is kept so the wait ends only when a new adapter with
        // rows appears. Waiting on rows alone could pass on the previous search's rows.
        ListAdapter searching = shown.getAdapter();
        Backend.waitFor(() -> shown.getAdapter() != searching && shown.getChildCount() > 0);
        return shown;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /* Taps the row and returns the screen it opens in the search tab */
    private Fragment tap(ListView list, int position) {
        // The child index is used as the position, which holds only while the list is at its top.
        // The position also serves as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        return Backend.top(controller.get());
    }

    @Test
    public void findsBranchesByTextOrNoneAndOpensOne() throws Exception {
        // A query with no match yields one row that holds the no-results label.
        assertEquals("Sin resultados", text(search(R.id.branches_list, "pizza").getChildAt(0), R.id.label));

        ListView list = search(R.id.branches_list, "aurora");
        assertEquals(2, list.getCount());
        assertEquals("Aurora Centro", text(list.getChildAt(0), R.id.branch_name));
        // The distance is shown in kilometres with two decimals.
        assertEquals("A 0.65 Km", text(list.getChildAt(0), R.id.branch_distance));
        assertEquals("Aurora Norte", text(list.getChildAt(1), R.id.branch_name));
        ListAdapter adapter = list.getAdapter();
        // Reusing row 0 for position 1 must rebind the whole row: its view id becomes branch 2's
        // id, and its name becomes Aurora Norte.
        View recycled = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(2, recycled.getId());
        assertEquals("Aurora Norte", text(recycled, R.id.branch_name));

        Fragment branch = tap(list, 1);
        assertEquals(BranchProfileFragment.class, branch.getClass());
        // The branch profile opened is branch 2, the second row.
        assertEquals(2, branch.getArguments().getInt("id"));
    }

    @Test
    public void findsPeopleByTextAndOpensOne() throws Exception {
        ((TabLayout) controller.get().findViewById(R.id.search_tabs)).getTabAt(1).select();
        // The one-letter query matches Bruno first and Carla second.
        ListView list = search(R.id.users_list, "r");
        assertEquals("Bruno", text(list.getChildAt(0), R.id.user_name));
        assertEquals("Carla", text(list.getChildAt(1), R.id.user_name));
        ListAdapter adapter = list.getAdapter();
        View recycled = adapter.getView(1, adapter.getView(0, null, list), list);
        // The recycled row takes Carla's user id, 3.
        assertEquals(3, recycled.getId());
        assertEquals("Carla", text(recycled, R.id.user_name));

        Fragment user = tap(list, 1);
        assertEquals(UserProfileFragment.class, user.getClass());
        assertEquals(3, user.getArguments().getInt("id"));
    }

    /* A turn of the device makes the screen anew: the old lists no longer take the search events */
    @Test
    public void searchWorksAfterTheScreenIsMadeAnewAndTheOldListsLetGo() throws Exception {
        // The fragments of the first activity are kept so they can be checked after recreation.
        List<Fragment> old = controller.get().getSupportFragmentManager().getFragments();
        controller.recreate();
        // Lets the new screen's queued work run.
        Backend.waitFor(() -> true);
        for (Fragment fragment : old) {
            // Each old fragment must have unregistered from the default EventBus.
            assertFalse(EventBus.getDefault().isRegistered(fragment));
        }
        ListView list = search(R.id.branches_list, "koi");
        assertEquals("Koi Chapultepec", text(list.getChildAt(0), R.id.branch_name));
    }

    /* With the session expired the server answers 401 to both searches, which the lists take without a crash */
    @Test
    public void searchesOfAnExpiredSessionDoNotCrash() throws Exception {
        // With this token the server rejects both searches.
        Me.USER_TOKEN = "expired";
        EditText field = (EditText) controller.get().findViewById(R.id.search);
        field.setText("aurora");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ((TabLayout) controller.get().findViewById(R.id.search_tabs)).getTabAt(1).select();
        // The same query is sent again after switching to the people tab, so both lists receive a
        // 401.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The test makes no assertion and passes if nothing throws while the answers are handled.
        Backend.settle();
    }
}
