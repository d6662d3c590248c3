package com.zaldeto.dop.ProfileUtilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * A page of a tabbed profile's pager. Its list scrolls under the profile's collapsing header,
 * reports that scroll to the profile, and follows the header when another page has moved it.
 */
public abstract class ProfilePageBase extends Fragment {

    /* The profile whose pager made the page */
    public interface Host {
        void onFragmentHeaderChanged(int position, int offset, int dx, int dy);

        void onFragmentScrollStateChanged(int newState);

        int getHeaderHeight();

        int getOffsetPositionWatcherInt();
    }

    private ObservableRecyclerView mList;

    protected abstract Host host();

    /* The profile's tab titles, and this page's title among them */
    protected abstract int[] titles();

    protected abstract String title();

    private final BroadcastReceiver mScrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("broadcast_lesson_update_module_scroll_position".equals(intent.getStringExtra("key_lesson_broadcast_type"))
                    && intent.getIntExtra("key_scroll_position", -1) != getPagePosition()) {
                followHeader(intent.getIntExtra("key_offset_position", 0));
            }
        }
    };

    protected void setupRecyclerView(ObservableRecyclerView recyclerView) {
        mList = recyclerView;
        recyclerView.setScrollCallbacks(new ObservableRecyclerView.ScrollCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, int dx, int dy) {
                host().onFragmentHeaderChanged(getPagePosition(), scrollY, dx, dy);
            }

            @Override
            public void onScrollStateChanged(int newState) {
                host().onFragmentScrollStateChanged(newState);
            }
        });
    }

    protected int getHeaderHeight() {
        return host().getHeaderHeight();
    }

    /** Puts a freshly filled list where the header stands. */
    protected void initiateScrollPosition() {
        followHeader(host().getOffsetPositionWatcherInt());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mScrollReceiver,
                new IntentFilter("lesson_to_module_broadcast"));
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mScrollReceiver);
        super.onDestroyView();
    }

    // offset: how far the page that drives the header is scrolled. A list already past the
    // collapsed header stays where it is.
    private void followHeader(int offset) {
        if (mList == null || mList.getAdapter() == null) {
            return;
        }
        int header = getHeaderHeight();
        if (offset < header || mList.getScrollOffset() < header) {
            mList.scrollToOffset(Math.min(offset, header));
        }
    }

    // The place of this page's title among the profile's tab titles.
    private int getPagePosition() {
        for (int i = 0; i < titles().length; i++) {
            if (getString(titles()[i]).equals(title())) {
                return i;
            }
        }
        return 0;
    }
}
