package com.zaldeto.dop.Utilities;

import android.support.annotation.LayoutRes;

import com.zaldeto.dop.R;

/* A primary drawer item with its name centered and a background colour */
public class CustomCenteredPrimaryDrawerItem extends PrimaryCustomDrawerItem {

    @Override
    @LayoutRes
    public int getLayoutRes() {
        return R.layout.material_drawer_item_primary_centered;
    }

    // Its own type, so the drawer builds its rows from its own layout
    @Override
    public int getType() {
        return R.id.material_drawer_item_primary_centered;
    }
}
