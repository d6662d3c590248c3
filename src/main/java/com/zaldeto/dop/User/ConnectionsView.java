/*
 * A row view for one branch, showing a circular logo and the branch name. Only the five-argument
 * constructor stores the data and calls init. The two XML-style constructors leave the view empty.
 * init inflates view_connections into this layout, loads the company logo with Glide, crops it
 * circular and sets the name text.
 */
package com.zaldeto.dop.User;

import com.zaldeto.dop.Utilities.Utilities;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zaldeto.dop.R;

public class ConnectionsView extends LinearLayout {

    private String branch_name;
    private int branch_id;
    private int company_id;
    Fragment fragment;

    public ConnectionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public ConnectionsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }


    public ConnectionsView(Context context, int branch_id, String branch_name, int company_id, Fragment fragment) {
        super(context,null,0);
        this.branch_id = branch_id;
        this.company_id = company_id;
        this.branch_name = branch_name;
        this.fragment = fragment;
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the cast to LinearLayout
        // holds.
        LinearLayout current_view = (LinearLayout) inflater.inflate(R.layout.view_connections, this, true);

        final ImageView branch_image = (ImageView) current_view.findViewById(R.id.branch_image);
        // The logo is keyed by company, not branch; company_id 12 gives DOP_IMAGES_URL +
        // "12/logo.png".
        String branch_logo_url = Utilities.DOP_IMAGES_URL + company_id + "/logo.png";
        Glide.with(getContext())
                .load(branch_logo_url)
                .asBitmap()
                .centerCrop()
                .dontAnimate()
                .error(R.drawable.dop_error)
                .into(new BitmapImageViewTarget(branch_image) {
                    // This replaces the target's default bitmap handling with a circular drawable
                    // built from the center-cropped bitmap. A failed load shows dop_error instead.
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The drawable is applied only while the target still has a view.
                        if (getView() != null) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            branch_image.setImageDrawable(circularBitmapDrawable);
                        }
                    }
                });

        TextView branch_name_tv = (TextView) current_view.findViewById(R.id.branch_name);
        branch_name_tv.setText(branch_name);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
}
