/*
 * Robolectric tests for the newsfeed tab, run against the social data. Each test opens the hub on
 * the newsfeed tab through Backend.hub and waits for the first rows. The list count includes one
 * footer row, so 6 + 1 means six entries. The tests cover paging on scroll, and a like that
 * updates the count, the heart tint and the server's copy. They also cover rows opening the user
 * and branch profiles, a like undone when the server is gone or the session has expired, and the
 * empty view for a user who follows nobody. A last check is that a second drag during a page load
 * adds that page only once.
 */
package com.zaldeto.dop.Newsfeed;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Backend;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.R;
import com.zaldeto.dop.User.UserProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsfeedTest {

    /**
     * Tab index passed to Backend.hub to open the newsfeed.
     */
    private static final int NEWSFEED = 3;

    @Before
    public void setUp() throws Exception {
        Backend.start("src/test/resources/data/social.json");
    }

    @After
    public void tearDown() throws Exception {
        // Only one test sets this property, so it is cleared here and does not stay set for later
        // tests.
        System.clearProperty("dop.facebook.user");
        Backend.stop();
    }

    private static ListView load(NavigationActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.newsfeed_list);
        // Rows are laid out only after the first page arrives, so a non-zero child count means the
        // page has loaded.
        Backend.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFirstSixRowsThenTheNextPageOnScroll() throws Exception {
        ListView list = load(Backend.hub(NEWSFEED).get());
        assertEquals(6 + 1, list.getCount()); // and the footer
        assertEquals("Carla", text(list.getChildAt(0), R.id.user_name));
        assertEquals("Aurora Centro", text(list.getChildAt(0), R.id.branch_name));
        assertEquals("2", text(list.getChildAt(0), R.id.likes));

        // Selecting the footer asks for the next page, which adds two entries: 6 + 1 becomes 8 +
        // 1.
        list.setSelection(list.getCount() - 1);
        Backend.waitFor(() -> list.getCount() == 8 + 1);
        list.setSelection(7);
        Backend.waitFor(() -> list.getLastVisiblePosition() == 8);
        // After waiting until position 8 is on screen, row 7 has a child view. getChildAt takes an
        // index relative to the first visible position, hence the subtraction.
        View last = list.getChildAt(7 - list.getFirstVisiblePosition());
        assertEquals("Bruno", text(last, R.id.user_name));
        assertEquals("Aurora Centro", text(last, R.id.branch_name));
        assertEquals("1", text(last, R.id.likes));
    }

    @Test
    public void likeCountsOnScreenAndServerAndRowsOpenTheUserAndTheBranch() throws Exception {
        NavigationActivity activity = Backend.hub(NEWSFEED).get();
        View row = load(activity).getChildAt(0);
        row.findViewById(R.id.like_container).performClick();
        // The count and tint change at once on tap, before any answer. The server's copy is polled
        // separately below.
        assertEquals("3", text(row, R.id.likes));
        assertEquals(new PorterDuffColorFilter(0xfffb226f, PorterDuff.Mode.SRC_IN),
                ((ImageView) row.findViewById(R.id.heart)).getColorFilter());
        Backend.waitFor(() -> {
            try {
                // Reads the first used coupon's like total and the user's own like flag. Checked
                // exceptions from Backend.api are rethrown as AssertionError so they can leave the
                // lambda.
                JsonObject first = Backend.api("coupon/used/get/user", null, Me.USER_TOKEN).getAsJsonArray().get(0).getAsJsonObject();
                return first.get("total_likes").getAsInt() == 3 && first.get("user_like").getAsBoolean();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Tapping the name opens the profile of user 3. Back then pops it, so the same row can
        // open the branch next.
        row.findViewById(R.id.user_name).performClick();
        Fragment user = Backend.top(activity);
        assertTrue(user instanceof UserProfileFragment);
        assertEquals(3, user.getArguments().getInt("id"));
        activity.onBackPressed();
        row.findViewById(R.id.branch_logo).performClick();
        Fragment branch = Backend.top(activity);
        assertTrue(branch instanceof BranchProfileFragment);
        assertEquals(1, branch.getArguments().getInt("id"));
    }

    @Test
    public void aLikeThatDoesNotReachTheServerIsUndone() throws Exception {
        // The first page loads before the backend stops, so only the like request fails.
        View row = load(Backend.hub(NEWSFEED).get()).getChildAt(0);
        Backend.stop();
        row.findViewById(R.id.like_container).performClick();
        // The count first rises to 3, then falls back to 2 once the failed request returns.
        assertEquals("3", text(row, R.id.likes));
        Backend.waitFor(() -> "2".equals(text(row, R.id.likes)));
    }

    @Test
    public void aUserWhoFollowsNobodySeesTheEmptyView() throws Exception {
        System.setProperty("dop.facebook.user", "{\"id\":\"2000001\",\"name\":\"Nadia Paz\",\"first_name\":\"Nadia\","
                + "\"last_name\":\"Paz\",\"email\":\"nadia@example.com\",\"birthday\":\"01/01/1990\",\"gender\":\"female\"}");
        // The account set by the property above follows nobody, so the feed has no entries.
        NavigationActivity activity = Backend.hub(NEWSFEED).get();
        ListView list = (ListView) activity.findViewById(R.id.newsfeed_list);
        Backend.waitFor(() -> list.getAdapter() != null);
        // Only the footer is in the adapter, so the entry count is zero.
        assertEquals(0, list.getAdapter().getCount() - 1); // the footer alone
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    /* The user drags the list while its last row shows, as the list tells its scroll listener */
    public static void dragAtTheEnd(ListView list) throws Exception {
        // The scroll listener is a private field of AbsListView, so it is fetched by reflection
        // and called directly, as a real drag would call it.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible 0 with a visible count equal to the total tells the listener that the last
        // row is showing.
        listener.onScroll(list, 0, list.getCount(), list.getCount());
    }

    /* Waits for the rows to reach the count, then a while longer for any further answer */
    public static void assertRowsStay(ListView list, int count) throws Exception {
        Backend.waitFor(() -> list.getCount() >= count);
        // The sleep and final wait give a duplicate page time to arrive, so an extra load would
        // push the count past the expected value.
        Thread.sleep(500);
        Backend.waitFor(() -> true);
        assertEquals(count, list.getCount());
    }

    @Test
    public void aSecondDragWhileThePageLoadsAddsItOnce() throws Exception {
        ListView list = load(Backend.hub(NEWSFEED).get());
        dragAtTheEnd(list);
        // The second drag comes while the first page request is still pending.
        dragAtTheEnd(list);
        // 8 + 1 means one page of two entries was added once, not twice.
        assertRowsStay(list, 8 + 1);
    }

    @Test
    public void anExpiredSessionKeepsTheFeedAndUndoesALike() throws Exception {
        NavigationActivity activity = Backend.hub(NEWSFEED).get();
        ListView list = load(activity);
        // Expired after the first page has loaded, so the feed is already showing.
        Me.USER_TOKEN = "expired";
        View row = list.getChildAt(0);
        row.findViewById(R.id.like_container).performClick();
        Backend.waitFor(() -> "2".equals(text(row, R.id.likes)));

        // The footer view is taken from the adapter, since it may not be on screen.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        dragAtTheEnd(list);
        // The refused page request must hide the footer again.
        Backend.waitFor(() -> footer.getVisibility() == View.GONE);

        NewsfeedFragment feed = (NewsfeedFragment) activity.getSupportFragmentManager().findFragmentByTag("newsfeed");
        SwipeRefreshLayout swipe = feed.getView().findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);  // the user pulls the list down
        // The refresh is called directly. Its refused answer must stop the spinner and leave the
        // six loaded entries in place.
        feed.getNewsfeed();
        Backend.waitFor(() -> !swipe.isRefreshing());
        assertEquals(6 + 1, list.getCount());
    }
}
