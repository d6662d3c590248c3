/*
 * Shows the friends and following lists as two pages of a ViewPager tied to a TabLayout.
 * newInstance records each new fragment in a static field that getInstance returns to other code.
 * The pager adapter makes each page through that page's newInstance. performToUserProfile stacks a
 * user profile over this screen in the settings container, on the "settings" back stack.
 */
package com.zaldeto.dop.Settings.Friend;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.R;
import com.zaldeto.dop.User.UserProfileFragmentOld;

/* The user's friends and the people the user follows, as two tabs */
public class FriendsFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    TabLayout tabs;

    ViewPager mViewPager;

    /**
     * Replaced by each newInstance call and never cleared here, so getInstance returns the most
     * recently created fragment.
     */
    static FriendsFragment friendsFragment;

    public static FriendsFragment newInstance(String backstack_name) {

        FriendsFragment friendsFragment = new FriendsFragment();

        FriendsFragment.friendsFragment = friendsFragment;

        Bundle args = new Bundle();
        args.putString("backstack", backstack_name);
        friendsFragment.setArguments(args);

        return friendsFragment;
    }

    public static FriendsFragment getInstance() {
        return friendsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_friends, container, false);

        mViewPager = (ViewPager) v.findViewById(R.id.friends_pager);

        tabs = (TabLayout) v.findViewById(R.id.friends_tabs);
        // The two tabs added here set the count read from getTabCount() just below, which makes
        // the adapter report 2 pages.
        tabs.addTab(tabs.newTab().setText("AMIGOS"));
        tabs.addTab(tabs.newTab().setText("SIGUIENDO"));

        // The pages live and go with this screen
        FragmentViewPagerAdapter friendsPager = new FragmentViewPagerAdapter(getChildFragmentManager(), tabs.getTabCount());
        mViewPager.setAdapter(friendsPager);
        // setupWithViewPager rebuilds the tabs from the adapter, so the labels shown come from
        // getPageTitle and the tab follows the swiped page.
        tabs.setupWithViewPager(mViewPager);
        // Also listens so a selected tab sets the pager page in onTabSelected.
        tabs.addOnTabSelectedListener(this);

        return v;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * getItem is called whenever the state adapter needs a page fragment, so each call builds a
     * new one.
     */
    private class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {

        int tabCount;

        public FragmentViewPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Through newInstance, because the list rows reach the pages through getInstance()
            if (position == 0) {
                // Page 0 is all friends; any other position gets the following list.
                return AllFriendsFragment.newInstance();
            }
            return FollowingFriendsFragment.newInstance();
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "AMIGOS" : "SIGUIENDO";
        }
    }

    /* Opens the profile of a friend (operation_id: the relation the profile shows) in the settings tab */
    public void performToUserProfile(int user_id, int operation_id) {

        // Uses the manager this fragment belongs to, not the child manager of the pager pages, so
        // the profile lands in the settings root container.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Enter and exit animations, then the two used when the back stack is popped.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

        UserProfileFragmentOld toFragment = UserProfileFragmentOld.newInstance("settings");

        Bundle parameters = new Bundle();
        parameters.putInt("id", user_id);
        // The profile reads the user id and the relation from these keys.
        parameters.putInt("operation_id", operation_id);
        toFragment.setArguments(parameters);

        // add rather than replace, so the friends screen stays underneath the profile.
        transaction.add(R.id.root_frame_settings, toFragment);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Back then pops the profile and returns to the friends screen.
        transaction.addToBackStack("settings");

        transaction.commit();
    }
}
