package com.zaldeto.dop.Utilities;

import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;

import com.zaldeto.dop.R;
import com.mikepenz.materialdrawer.holder.ColorHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

/* A primary drawer item with its name centered and a background colour */
public class CustomCenteredPrimaryDrawerItem extends PrimaryDrawerItem {

    private ColorHolder background;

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

    public CustomCenteredPrimaryDrawerItem withBackground(@ColorInt int color) {
        this.background = ColorHolder.fromColor(color);
        return this;
    }

    @Override
    public void bindView(PrimaryDrawerItem.ViewHolder viewHolder) {
        super.bindView(viewHolder);
        viewHolder.itemView.setSelected(isSelected());
        viewHolder.itemView.setEnabled(isEnabled());
        if (background != null){
            background.applyToBackground(viewHolder.itemView);
        }
    }
}
