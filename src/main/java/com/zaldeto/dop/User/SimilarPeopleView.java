/*
 * Builds a list item showing one similar user's circular avatar and name. The constructor that
 * takes user data stores the id, name and image URL and then calls init. init inflates
 * view_similar_people into this layout, starts an asynchronous Glide bitmap load whose result is
 * clipped to a circle, and sets the name text. The two XML constructors never call init, so views
 * created from a layout file stay empty.
 */
package com.zaldeto.dop.User;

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

public class SimilarPeopleView extends LinearLayout {

    private int user_id;
    private String user_image;
    private String user_name;
    Fragment fragment;

    public SimilarPeopleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SimilarPeopleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The fragment is kept but not read in this class.
     */
    public SimilarPeopleView(Context context, int user_id, String user_name, String user_image, Fragment fragment) {
        super(context, null, 0);
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_image = user_image;
        this.fragment = fragment;
        init();
    }

    /**
     * Relies on user_image and user_name being set beforehand. With attachToRoot true, inflate
     * returns this view itself, so the LinearLayout cast holds and findViewById searches the newly
     * added children.
     */
    public void init () {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout current_view = (LinearLayout) layoutInflater.inflate(R.layout.view_similar_people,
                this,true);

        final ImageView user_image_view = (ImageView) current_view.findViewById(R.id.user_image);
        String user_image_url = this.user_image;
        // The load completes later, after init has returned; if it fails, Glide shows dop_error
        // instead of the avatar.
        Glide.with(getContext()).load(user_image_url).asBitmap()
                .centerCrop().error(R.drawable.dop_error).into(new BitmapImageViewTarget(user_image_view) {
            @Override
            protected void setResource(Bitmap resource) {
                // Rounding is applied only while the target still has its ImageView. setCircular
                // turns the loaded bitmap into a circle before it replaces whatever the view
                // showed.
                if (getView() != null) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(),
                                    resource);
                    circularBitmapDrawable.setCircular(true);
                    user_image_view.setImageDrawable(circularBitmapDrawable);
                }
            }
        });

        // A null user_name makes the TextView show empty text.
        TextView user_name_tv = (TextView) current_view.findViewById(R.id.user_name);
        user_name_tv.setText(this.user_name);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
