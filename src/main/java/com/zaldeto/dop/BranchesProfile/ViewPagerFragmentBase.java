package com.zaldeto.dop.BranchesProfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zaldeto.dop.ProfileUtilities.ObservableRecyclerView;

/**
 * A page of the branch profile's pager. Its list scrolls under the profile's collapsing header,
 * reports that scroll to the profile, and follows the header when another page has moved it.
 */
public class ViewPagerFragmentBase extends Fragment {

    public interface FragmentListener {
        void onFragmentHeaderChanged(int position, int offset, int dx, int dy);

        void onFragmentScrollStateChanged(int newState);
    }

    // The profile whose pager made this page.
    protected BranchProfileFragmentOld parent = BranchProfileFragmentOld.getInstance();
    private ObservableRecyclerView mList;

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
                parent.onFragmentHeaderChanged(getPagePosition(), scrollY, dx, dy);
            }

            @Override
            public void onScrollStateChanged(int newState) {
                parent.onFragmentScrollStateChanged(newState);
            }
        });
    }

    protected int getHeaderHeight() {
        return parent.getHeaderHeight();
    }

    /** Puts a freshly filled list where the header stands. */
    protected void initiateScrollPosition() {
        followHeader(parent.getOffsetPositionWatcherInt());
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
        String title = getArguments().getString(BranchProfileFragmentOld.KEY_VIEW_PAGER_FRAG_TYPE_STRING);
        for (int i = 0; i < parent.mViewPagerFragmentTitles.length; i++) {
            if (getString(parent.mViewPagerFragmentTitles[i]).equals(title)) {
                return i;
            }
        }
        return 0;
    }
}
