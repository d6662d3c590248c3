/*
 * Drawer item for the MaterialDrawer library that renders through a custom layout and may paint a
 * solid background color. withBackground stores the color and returns the item for chaining, and
 * bindView applies it on every bind.
 */
package com.zaldeto.dop.Utilities;

import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;

import com.zaldeto.dop.R;
import com.mikepenz.materialdrawer.holder.ColorHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

public class PrimaryCustomDrawerItem extends PrimaryDrawerItem {

    private ColorHolder background;

    @Override
    @LayoutRes
    public int getLayoutRes() {
        return R.layout.material_drawer_item_primary_custom;
    }

    @Override
    public int getType() {
        return R.id.material_drawer_item_primary;
    }

    public PrimaryCustomDrawerItem withBackground(@ColorInt int color) {
        this.background = ColorHolder.fromColor(color);
        return this;
    }

    @Override
    public void bindView(PrimaryDrawerItem.ViewHolder viewHolder) {
        // The parent binds first, so the selected state, enabled state and background set below
        // are applied after its own binding.
        super.bindView(viewHolder);
        //set the selected state
        viewHolder.itemView.setSelected(isSelected());
        //set the enabled state
        viewHolder.itemView.setEnabled(isEnabled());
        //apply the custom background if one was set
        if (background != null){
            background.applyToBackground(viewHolder.itemView);
        }
    }
}
