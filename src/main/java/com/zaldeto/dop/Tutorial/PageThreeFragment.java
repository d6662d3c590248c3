/*
 * A tutorial page with a profile image, a circular level gauge animated to three quarters full,
 * and a round floating button whose background color and icon change once it is clicked.
 * onCreateView binds the views and sets follow_clicked to false. It then draws the initial button
 * state through setFollowAction and registers a click listener that sets the flag and redraws.
 * clipAndElevate turns the button into an elevated oval on Lollipop and later.
 */
package com.zaldeto.dop.Tutorial;

import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;

import at.grabner.circleprogress.CircleProgressView;

import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.R;

public class PageThreeFragment extends BaseFragment {

    ImageView mProfileImage;
    CircleProgressView mLevel;

    protected ProgressBar mLoader;
    protected ImageView mFabIcon;
    protected Boolean follow_clicked;
    protected View mFab;

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_three, container, false);


        mProfileImage = (ImageView) view.findViewById(R.id.user_profile_image);

        mLevel = (CircleProgressView) view.findViewById(R.id.level_progress);
        // With a maximum of 360, the target of 270 set below fills 270/360 = 75% of the ring.
        mLevel.setMaxValue(360);

        mFabIcon = (ImageView) view.findViewById(R.id.fab_icon);
        mLoader = (ProgressBar) view.findViewById(R.id.follow_loader);

        mFab = view.findViewById(R.id.fab_layout);
        // This must be set before setFollowAction runs, because `!follow_clicked` unboxes the
        // Boolean and would throw NullPointerException on null.
        follow_clicked = false;
        setFollowAction();
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag only ever becomes true, so every click after the first replays the
                // accent-to-primary transition rather than switching back.
                follow_clicked = true;
                setFollowAction();
            }
        });
        final float progress = 270;
        // The gauge animates from its current value to 270 over 1600 ms.
        mLevel.setValueAnimated(progress, 1600);
        mFabIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The elevation comes from an integer resource and is handed unchanged to clipAndElevate.
        clipAndElevate(mFab, getResources().getInteger(R.integer.fab_elevation));

        return view;
    }

    /**
     * Both transitions are rebuilt on every call, but only the one matching follow_clicked is
     * installed. The loader is hidden on each pass, whichever branch runs.
     */
    public void setFollowAction () {
        ColorDrawable[] toFollowColor = {new ColorDrawable(getResources().getColor(R.color.colorAccent)), new ColorDrawable(getResources().getColor(R.color.colorPrimary))};
        final TransitionDrawable toFollowTransition = new TransitionDrawable(toFollowColor);
        ColorDrawable[] unfollowColor = {new ColorDrawable(getResources().getColor(R.color.colorPrimary)), new ColorDrawable(getResources().getColor(R.color.colorAccent))};
        final TransitionDrawable unfollowTransition = new TransitionDrawable(unfollowColor);

        mLoader.setVisibility(View.INVISIBLE);
        // Unclicked state: the background fades from primary to accent over 400 ms and the icon is
        // ic_shapes.
        if(!follow_clicked) {


            mFab.setBackgroundDrawable(unfollowTransition);
            unfollowTransition.startTransition(400);
            mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shapes));
        }

        else {

            // Clicked state: the background fades from accent back to primary, and the icon
            // becomes ic_connection, tinted white and made visible.
            mFab.setBackgroundDrawable(toFollowTransition);
            toFollowTransition.startTransition(400);
            mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_connection));

            mFabIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            mFabIcon.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Below Lollipop the view is left untouched, since elevation and outlines need that API level.
     */
    public void clipAndElevate(final View view, int elevationDp) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(elevationDp);
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The oval spans the view's size at outline time, so a square button clips
                        // to a circle and casts a round shadow.
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                }
            };
            view.setOutlineProvider(viewOutlineProvider);
            // Without clipping, the outline would shape only the shadow and not the drawn
            // background.
            view.setClipToOutline(true);
        }
    }


}
