/*
 * Shows a screen with two tabs, promotions and loyalty, each a child fragment paged by a
 * ViewPager. The inner CampaignPager creates or restores the pages and records them in
 * allCampaigns and allLoylaty, so the outer fragment can start their loads. The campaigns page
 * loads through this fragment's own viewDidLoad. The loyalty page loads the first time the pager
 * reports a page change. The pager and the tabs follow each other through onTabSelected and
 * TabLayout's own wiring.
 */
package com.zaldeto.dop.Campaign;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.R;

public class CampaignFragment extends BaseFragment implements TabLayout.OnTabSelectedListener{

    /**
     * Assigned by CampaignPager, so it stays null until the pager has created page 0; viewDidLoad
     * depends on that.
     */
    private AllCampaigns allCampaigns;
    private ViewPager viewPager;
    private AllLoyalty allLoylaty;
    private String title;
    private int depth,fragmentId;
    /**
     * The fallback when no arguments bundle was set; newInstance supplies the real value under
     * "backstack".
     */
    private String backstack_name = "campaign";
    private FragmentManager manager;
    Toolbar toolbar;
    /**
     * Guards the one-time loyalty load in onPageSelected; it is a boxed Boolean, but it is only
     * read after being initialised to false.
     */
    Boolean pager_initialized =  false;

    public CampaignFragment()  {
    }

    /**
     * Pass the name through arguments rather than a field so it survives the fragment being
     * recreated by the framework.
     */
    public static CampaignFragment newInstance(String backstack_name) {
        CampaignFragment fragment = new CampaignFragment();
        Bundle args = new Bundle();
        args.putString("backstack", backstack_name);
        fragment.setArguments(args);
        return fragment;
    }



    public void setFragmentManager(FragmentManager fragmentManager){
        this.manager = fragmentManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_campaign, container, false);
        Bundle bundle =  this.getArguments();

        // The bundle is null only when the fragment was built with the bare constructor; getString
        // then isn't reached and the default stays.
        if (bundle != null) {
            backstack_name =  bundle.getString("backstack");
        }
        // The cast needs the host to be a NavigationActivity; any other activity throws a
        // ClassCastException here.
        toolbar = ((NavigationActivity) getActivity()).getToolbar();

        viewPager   =   (ViewPager) rootView.findViewById(R.id.campaign_container);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.campaign_tabs);
        tabLayout.addTab(
                tabLayout.newTab().setText("PROMOCIÓN")
        );

        tabLayout.addTab(
                tabLayout.newTab().setText("LEALTAD")
        );
        // tabCount is 2 at this point, which fixes the page count; the child manager ties the
        // pages to this fragment's lifecycle.
        CampaignPager adapter =new CampaignPager(getChildFragmentManager(),tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // ViewPager raises any limit below 1 to 1, so with two pages both are created together,
        // and allLoylaty is set before a page change can happen.
        viewPager.setOffscreenPageLimit(0);
        // setupWithViewPager repopulates the tabs from the adapter's getPageTitle, so those titles
        // are what the user sees.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The loyalty tab is loaded lazily on the first page change
                if(!pager_initialized){
                    // The loyalty load fires on the first selection whatever its position,
                    // including a swipe back to page 0.
                    allLoylaty.viewDidLoad();
                    pager_initialized = true;
                    Log.d("Hello dark friend","Hello");

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Asks the activity to rebuild its options menu for this screen.
        getActivity().invalidateOptionsMenu();

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void viewDidLoad() {
        // init comes from BaseFragment; campaigns load only while it is false, and the base hook
        // runs afterwards in both cases.
        if(!init){
            Log.d("View Did Load","jejeje");
            allCampaigns.viewDidLoad();
        }
        super.viewDidLoad();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions map one-to-one onto page indexes 0 and 1.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


    /**
     * getItem stores each new page in the outer fields so the fragment can trigger its load. The
     * state adapter calls it again after a page is destroyed, and that replaces the reference.
     * instantiateItem stores the pages restored from saved state too, for which getItem is not called.
     */
    public class CampaignPager extends FragmentStatePagerAdapter {
        int tabCount;
        public CampaignPager(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }
        @Override
        public FragmentWithLoad getItem(int position) {
            switch (position){
                case 0:
                    allCampaigns = new AllCampaigns();
                    return allCampaigns;
                case 1:
                    allLoylaty = new AllLoyalty();
                    return allLoylaty;
                default:
                    return null;
            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored from saved state come back through here without getItem, so the
            // fields are refreshed from whatever instance the state adapter returns.
            Object page = super.instantiateItem(container, position);
            if (position == 0) {
                allCampaigns = (AllCampaigns) page;
            } else {
                allLoylaty = (AllLoyalty) page;
            }
            return page;
        }
        @Override
        public int getCount() {
            return tabCount;
        }
        @Override
        public String getPageTitle(int position) {
            switch (position){
                case 0:
                    return "PROMOCIÓN";
                case 1:
                    return "LEALTAD";
                default:
                    return "";
            }        }
    }
}
