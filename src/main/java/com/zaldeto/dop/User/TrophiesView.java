/*
 * Shows one badge image that is loaded by badge id. The constructor that takes a badge id stores
 * it and calls init, which inflates view_trophy into this layout and has Glide fade the image in
 * once it loads. The XML constructors skip init, so they show no badge.
 */
package com.zaldeto.dop.User;

import com.zaldeto.dop.Utilities.Utilities;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zaldeto.dop.R;

public class TrophiesView extends LinearLayout {

    private int badge_id;
    Fragment fragment;

    public TrophiesView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public TrophiesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TrophiesView(Context context, int badge_id, Fragment fragment) {
        super(context, null, 0);
        this.badge_id = badge_id;
        this.fragment = fragment;
        init();
    }

    public void init () {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout current_view = (LinearLayout) layoutInflater.inflate(R.layout.view_trophy,
                this,true);

        ImageView trophy_image = (ImageView) current_view.findViewById(R.id.trophy_image);
        Log.d("WACHA W ", Utilities.DOP_BADGE_URL+this.badge_id+".png");
        // The URL is DOP_BADGE_URL followed by the id and ".png", so badge 7 gives a URL ending in
        // "7.png". The id comes straight from the constructor without any range check.
        String badge_url = Utilities.DOP_BADGE_URL+this.badge_id+".png";
        Glide.with(getContext()).load(badge_url)
                .crossFade().into(trophy_image);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
