/*
 * Hosts a two-tab pager of rewards, with tab 0 showing TrophyRewardFragment and tab 1 showing
 * BadgeRewardFragment. onCreateView adds the two tabs, gives the ViewPager a
 * FragmentStatePagerAdapter sized by the tab count and links the tabs to it, and onTabSelected
 * moves the pager to the picked tab. The last instance from newInstance is kept statically for
 * getInstance. performToUserProfile pushes a profile screen onto the settings back stack.
 */
package com.zaldeto.dop.Settings.Rewards;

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

import retrofit2.Retrofit;

public class RewardsFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    Retrofit retrofit;
    RewardController rewardController;

    TabLayout tabs;

    ViewPager mViewPager;

    static RewardsFragment rewardsFragment;

    public static RewardsFragment newInstance(String backstack_name) {

        RewardsFragment rewardsFragment = new RewardsFragment();

        RewardsFragment.rewardsFragment = rewardsFragment;

        Bundle args = new Bundle();
        // The back stack name is only stored in the arguments under "backstack".
        args.putString("backstack", backstack_name);
        rewardsFragment.setArguments(args);

        return rewardsFragment;
    }

    public static RewardsFragment getInstance() {
        return rewardsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_rewards, container, false);

        mViewPager = (ViewPager) v.findViewById(R.id.reward_pager);

        tabs = (TabLayout) v.findViewById(R.id.reward_tabs);
        tabs.addTab(tabs.newTab().setText("TROFEOS"));
        tabs.addTab(tabs.newTab().setText("MEDALLAS"));

        // tabs.getTabCount() is 2 at this point, and that number becomes the page count.
        FragmentViewPagerAdapter rewardPager = new FragmentViewPagerAdapter(getFragmentManager(), tabs.getTabCount());
        mViewPager.setAdapter(rewardPager);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the labels shown
        // come from getPageTitle, which match the two added above.
        tabs.setupWithViewPager(mViewPager);
        tabs.setOnTabSelectedListener(this);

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

    private class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {

        int tabCount;

        /**
         * With this constructor tabCount stays 0, so the pager would show no pages.
         */
        public FragmentViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public FragmentViewPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {

            // Stays null for any position other than 0 or 1; with tabCount 2, getCount keeps
            // positions within 0 and 1.
            BaseFragment fragment = null;

            Bundle parameters = new Bundle();
            switch (position) {

                case 0:
                    // Each newInstance call also replaces the page class's static instance, so its
                    // getInstance follows the page created most recently.
                    fragment = TrophyRewardFragment.newInstance();
                    break;
                case 1:
                    fragment = BadgeRewardFragment.newInstance();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Positions other than 0 and 1 get an empty title.
            String title = "";

            switch (position) {
                case 0:
                    title = "TROFEOS";
                    break;
                case 1:
                    title = "MEDALLAS";
                    break;
            }
            return title;
        }
    }

    /**
     * Adds a profile fragment for the given user id on top of root_frame_settings rather than
     * replacing what is there. It uses slide animations for enter and pop, and is put on the
     * "settings" back stack so Back removes it.
     */
    public void performToUserProfile(final int id) {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

        UserProfileFragmentOld toFragment = UserProfileFragmentOld.newInstance("settings");

        Bundle parameters = new Bundle();
        parameters.putInt("id", id);
        // The fragment's argument bundle is replaced by one holding only the id.
        toFragment.setArguments(parameters);

        transaction.add(R.id.root_frame_settings, toFragment);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack("settings");

        transaction.commit();

    }

}
