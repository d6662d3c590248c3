package com.zaldeto.dop.Utilities;

import android.support.annotation.LayoutRes;

import com.zaldeto.dop.R;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;

/* A divider line without the padding around it, between the white drawer items */
public class DividerCustomDrawerItem extends DividerDrawerItem {

    @Override
    @LayoutRes
    public int getLayoutRes() {
        return R.layout.material_drawer_item_divider_custom;
    }

    @Override
    public int getType() {
        return R.id.material_drawer_item_divider_custom;
    }
}
