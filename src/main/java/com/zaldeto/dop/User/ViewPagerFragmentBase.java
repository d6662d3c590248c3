package com.zaldeto.dop.User;

import com.zaldeto.dop.ProfileUtilities.ProfilePageBase;

/** A page of the user profile's pager */
public class ViewPagerFragmentBase extends ProfilePageBase {

    public interface FragmentListener extends Host {
    }

    // The profile whose pager made this page.
    protected UserProfileFragmentOld parent = UserProfileFragmentOld.getInstance();

    @Override
    protected Host host() {
        return parent;
    }

    @Override
    protected int[] titles() {
        return parent.mViewPagerFragmentTitles;
    }

    @Override
    protected String title() {
        return getArguments().getString(UserProfileFragmentOld.KEY_VIEW_PAGER_FRAG_TYPE_STRING);
    }
}
