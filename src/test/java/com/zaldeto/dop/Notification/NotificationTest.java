/*
 * Drives the notifications tab of the hub against a local server loaded with the social data set.
 * It checks the rows shown, the profiles their names open, how the list's adapter fills recycled
 * rows, paging when the list is dragged at its end, an expired session, and accepting or declining
 * a friend request. Before each test, setUp starts the server, opens the hub on this tab and waits
 * for the first rows; after each test, tearDown stops the server. The helpers row, text and
 * tapName read and tap the laid-out rows. Checks on server state go through Backend.api with the
 * signed-in token.
 */
package com.zaldeto.dop.Notification;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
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

import static com.zaldeto.dop.ExchangeQR.ReadQRActivityTest.tokenOf;
import static com.zaldeto.dop.Newsfeed.NewsfeedTest.assertRowsStay;
import static com.zaldeto.dop.Newsfeed.NewsfeedTest.dragAtTheEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The hub's tab index for the notifications screen, as passed to Backend.hub.
     */
    private static final int NOTIFICATION = 4;

    private NavigationActivity activity;
    /**
     * The last item of this list is a footer view, so its count is the number of notifications
     * plus one.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Backend.start("src/test/resources/data/social.json");
        activity = Backend.hub(NOTIFICATION).get();
        list = (ListView) activity.findViewById(R.id.notification_list);
        // Waits for the first load to lay out rows, so each test starts with the data set's
        // notifications on screen.
        Backend.waitFor(() -> list.getChildCount() > 0);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    private View row(int position) {
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible one: position 4 with position 2 first on screen gives child 2. An off-screen
        // position gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row) {
        // The follower view holds either a bare name or the row's whole sentence.
        return ((TextView) row.findViewById(R.id.follower)).getText().toString();
    }

    /* Taps the name at the given index of the row's text and returns the screen it opens, then goes back */
    private Fragment tapName(View row, int index) {
        // The names inside the sentence are ClickableSpans in text order, so index 0 is the first
        // name.
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.follower)).getText();
        // Calling onClick on the span runs the handler that a tap on that name would run.
        text.getSpans(0, text.length(), ClickableSpan.class)[index].onClick(row);
        Fragment shown = Backend.top(activity);
        // Going back removes the profile, so the next tap starts from the list again.
        activity.onBackPressed();
        return shown;
    }

    @Test
    public void showsEachKindOfRowAndItsNamesOpenProfiles() throws Exception {
        assertEquals(5 + 1, list.getCount()); // and the footer
        assertEquals("Elena", text(row(0)));
        // Row 0 is Elena's friend request, which carries an accept icon.
        assertNotNull(row(0).findViewById(R.id.accept_icon));
        assertEquals("Diego", text(row(1)));
        assertEquals("Ahora sigues a Carla", text(row(2)));
        assertEquals("Bruno te esta siguiendo", text(row(3)));
        // Row 4 starts below the fold, so it is scrolled into view before row(4) can find it.
        list.setSelection(4);
        Backend.waitFor(() -> list.getLastVisiblePosition() >= 4);
        assertEquals("Carla le ha gustado tu actividad en Koi Chapultepec", text(row(4)));

        // In the like sentence, the first span opens the liker's user profile and the second opens
        // the branch. Both have id 3 in the data set.
        assertProfile(tapName(row(4), 0), UserProfileFragment.class, 3);
        assertProfile(tapName(row(4), 1), BranchProfileFragment.class, 3);
        assertProfile(tapName(row(3), 0), UserProfileFragment.class, 2);
        assertProfile(tapName(row(2), 0), UserProfileFragment.class, 3);
    }

    private static void assertProfile(Fragment shown, Class<?> type, int id) {
        assertEquals(type, shown.getClass());
        // The profile fragments carry their id in their arguments under "id".
        assertEquals(id, shown.getArguments().getInt("id"));
    }

    @Test
    public void aRecycledRowOfAnotherKindShowsItsOwnItem() {
        ListAdapter adapter = list.getAdapter();
        // A row built for position 3 (a follower) is passed as convertView for position 1 (a
        // request), and the result must still be a full request row with its accept icon.
        View request = adapter.getView(1, adapter.getView(3, null, list), list);
        assertEquals("Diego", text(request));
        assertNotNull(request.findViewById(R.id.accept_icon));
        // The reverse swap: a request row reused for a follower must lose the accept icon.
        View follower = adapter.getView(3, adapter.getView(1, null, list), list);
        assertEquals("Bruno te esta siguiendo", text(follower));
        assertNull(follower.findViewById(R.id.accept_icon));

        // The footer makes the list wrap its adapter, so the NotificationAdapter is taken out of
        // the wrapper to reach its JSON data.
        NotificationAdapter rows = (NotificationAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        // The item is changed in place, so item 0 becomes a kind that has no row layout of its
        // own.
        rows.data.get(0).getAsJsonObject().addProperty("type", "badge");  // a kind without a row of its own
        assertNull(rows.getView(0, null, list).findViewById(R.id.follower));
        // An item of that kind gets a view with no follower text, whether the view is built fresh
        // or made from a recycled request row.
        assertNull(rows.getView(0, rows.getView(1, null, list), list).findViewById(R.id.follower));
    }

    @Test
    public void aSecondDragWhileThePageLoadsAddsItOnce() throws Exception {
        // Users 2, 4 and 5 each like coupon use 10 with their own token, which brings the total to
        // eight.
        for (int user : new int[]{2, 4, 5}) {  // three more likes of my activity: eight notifications
            Backend.api("coupon/used/like", "{\"clients_coupon_id\":10}", tokenOf(user));
        }
        // The reload shows six of the eight notifications, so the last two come as a second page.
        NotificationFragment.getInstance().getNotification();
        Backend.waitFor(() -> list.getCount() == 6 + 1);
        // Two drags in a row while the second page is still loading must append it only once:
        // eight rows plus the footer.
        dragAtTheEnd(list);
        dragAtTheEnd(list);
        assertRowsStay(list, 8 + 1);
    }

    @Test
    public void anExpiredSessionKeepsTheList() throws Exception {
        // The server rejects this token, so the page load started by the drag fails.
        Me.USER_TOKEN = "expired";
        // The footer is the adapter's last item.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        dragAtTheEnd(list);
        // After the failed load the footer is hidden.
        Backend.waitFor(() -> footer.getVisibility() == View.GONE);

        NotificationFragment fragment = NotificationFragment.getInstance();
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_container);
        // The layout is marked as refreshing the way a pull would mark it, and the list is then
        // reloaded with the rejected token.
        swipe.setRefreshing(true);  // the user pulls the list down
        fragment.getNotification();
        Backend.waitFor(() -> !swipe.isRefreshing());
        // The failed reload clears the spinner and keeps the five notifications already shown.
        assertEquals(5 + 1, list.getCount());
    }

    @Test
    public void acceptAndDeclineAFriendRequest() throws Exception {
        // Accepting Diego's request turns his row into a follower sentence.
        row(1).findViewById(R.id.accept_icon).performClick();
        Backend.waitFor(() -> "Diego te esta siguiendo".equals(text(row(1))));
        // The server now lists Diego second among the friends.
        assertEquals("Diego", followers().get(1).getAsJsonObject().get("names").getAsString());

        // Declining removes Elena's request.
        row(0).findViewById(R.id.decline_icon).performClick();
        Backend.waitFor(() -> {
            try {
                // The wait ends when the server has four notifications left, five minus the
                // declined request.
                return Backend.api("notification/all/get", null, Me.USER_TOKEN).getAsJsonArray().size() == 4;
            } catch (Exception e) {
                // A failed call is rethrown as a test failure instead of being retried.
                throw new AssertionError(e);
            }
        });
        assertEquals(2, followers().size());
        // Elena is not among the two friends, and the reloaded list drops her row, so Diego's row
        // moves to the top.
        assertFalse(followers().toString().contains("Elena"));
        Backend.waitFor(() -> list.getCount() == 4 + 1);
        assertEquals("Diego te esta siguiendo", text(row(0)));
    }

    private static JsonArray followers() throws Exception {
        return Backend.api("user/friends/get", null, Me.USER_TOKEN).getAsJsonArray();
    }
}
