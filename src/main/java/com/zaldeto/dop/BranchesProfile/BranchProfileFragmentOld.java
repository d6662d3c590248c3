/*
 * Shows a branch profile screen whose header, title, tabs and follow button slide and shrink as
 * the user scrolls the pages below them. When the view is created it reads the branch id, sizes
 * the header from the screen, builds a Retrofit client and fetches the branch, and only after that
 * response fills in the images, name, tab pager and follow button. The pager's child fragments
 * report scrolling through the FragmentListener callbacks, which move the header views by a shared
 * offset and broadcast that offset when scrolling stops. The follow button posts a follow request
 * and redraws itself from the returned state.
 */
package com.zaldeto.dop.BranchesProfile;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.ProfileUtilities.SlidingTabLayout;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.Utilities;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Also receives the pager pages' scroll callbacks, so the header position depends on whichever
 * page scrolled last.
 */
public class BranchProfileFragmentOld extends BaseFragment implements ViewPagerFragmentBase.FragmentListener {
    /**
     * Bundle key under which each pager page receives its tab title.
     */
    public static final String KEY_VIEW_PAGER_FRAG_TYPE_STRING = "key_view_pager_frag_type_string";
    private static final String TAG = BranchProfileFragmentOld.class.getSimpleName();
    /**
     * Pixels kept free below the header when the header_size dimension is taller than the screen.
     */
    private static final int HEADER_BOTTOM_OFFSET = 100;
    /**
     * Backstack name from the most recent newInstance call, shared by all instances.
     */
    static String current_backstack;
    /**
     * Last instance built by newInstance, handed out by getInstance; a later newInstance call
     * replaces it.
     */
    static BranchProfileFragmentOld fragmentParent;
    /**
     * Null until the profile request succeeds; the follow click handler, the image loaders and the
     * pager all read it.
     */
    Branch mBranch;
    protected View mToolbarBackButtonContainer;
    int[] mViewPagerFragmentTitles = {R.string.branch_fragment_title_1, R.string.branch_fragment_title_2,
            R.string.branch_fragment_title_3};
    CircleProgressView mLevel;
    int mLevelUp;
    int mMinExp;
    /**
     * Read from the argument bundle in onCreateView and used by initRetrofit to request the
     * profile.
     */
    int mBranchId;
    ProgressBar profile_progress;
    Retrofit retrofit;
    BranchController branchController;
    /**
     * Views and components
     */
    protected ViewPager mViewPager;
    protected SlidingTabLayout mSlidingTabLayout;
    protected FragmentViewPagerAdapter mFragmentViewPagerAdapter;
    protected RelativeLayout mHeader;
    protected View mFauxToolbar;
    protected TextView mBranchLevel;
    protected ImageView mProfileImage;
    protected ImageView mOverFlow;
    protected TextView mBranchName;
    protected LinearLayout mTitleBox;
    protected View mFab;
    protected ImageView mFabIcon;
    protected ImageView mHeaderImage;
    protected ProgressBar mLoader;
    protected View mTitleBackground;
    /**
     * Header height in pixels from setHeaderHeight; it also seeds mBeginTransformations and the
     * FAB position.
     */
    protected int mHeaderHeight;
    protected double mMinimumFontScale;
    protected int mActionBarHeight;
    /**
     * Pixel top of the title box; 290 is a starting value that the first layout pass replaces.
     */
    protected int mFlexibleSpaceSize = 290;
    protected float mTitleTop, mTabTop, mOverFlowTop;
    /**
     * Height of the title box; 200 is likewise replaced on the first layout pass.
     */
    protected float mTitleBoxOriginalSize = 200;
    /**
     * Action bar height plus tab strip height, measured on first layout; it is the distance the
     * header slides up to collapse.
     */
    protected float mCompactToolbarSize = 0;
    /**
     * Scroll offset past which the FAB is hidden and the title starts to scale.
     */
    protected float mBeginTransformations;
    /**
     * Running sum of every dy received, compared with mPreviousOffset to tell scroll direction.
     */
    protected int mGeneralScrollWatch = 0;
    protected int mPreviousOffset = 0;
    protected int mPosition = 0;
    /**
     * Scroll offset of page 0 only; other pages force it to mHeaderHeight.
     */
    protected int mOffset = 0;
    /**
     * A value of 1 means the header follows the computed translation; zero or below holds a partly
     * revealed header position in pixels.
     */
    protected float diffHolder = 1;
    /**
     * Tracks whether the FAB is showing so showFab and hideFab run only when the state flips.
     */
    protected boolean mainFabShown = false;
    protected boolean fabOpen = false;
    private Handler mHandler;

    /**
     * Stores the new instance and the backstack name in the static fields before returning it, so
     * getInstance returns this object until the next call.
     */
    public static BranchProfileFragmentOld newInstance(String backstack_name) {
        fragmentParent = new BranchProfileFragmentOld();
        Bundle arguments = new Bundle();
        arguments.putString("backstack", backstack_name);
        current_backstack = backstack_name;
        fragmentParent.setArguments(arguments);
        return fragmentParent;
    }

    public static BranchProfileFragmentOld getInstance() {
        return fragmentParent;
    }

    public Branch getProfileBranch() {
        return mBranch;
    }

    /**
     * Implementation of the BaseFragment lifecycle methods follows...
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in this order because later steps read values set earlier: the header
        // height comes before mBeginTransformations and the FAB margin, and mBranchId is read
        // before initRetrofit uses it.
        View view = inflater.inflate(R.layout.fragment_branch_profile_old, container, false);
        mHandler = new Handler();
        mBranchId = getArguments().getInt("id");
        mFauxToolbar = view.findViewById(R.id.faux_toolbar);
        mToolbarBackButtonContainer = view.findViewById(R.id.back_button_container);
        mHeader = (RelativeLayout) view.findViewById(R.id.header_box);
        mHeaderImage = (ImageView) view.findViewById(R.id.header_image);
        mProfileImage = (ImageView) view.findViewById(R.id.branch_profile_image);
        mBranchName = (TextView) view.findViewById(R.id.branch_name);
        mTitleBox = (LinearLayout) view.findViewById(R.id.title_box);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mTitleBackground = view.findViewById(R.id.title_background);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mFabIcon = (ImageView) view.findViewById(R.id.fab_icon);
        mLoader = (ProgressBar) view.findViewById(R.id.follow_loader);
        mFab = view.findViewById(R.id.fab_layout);
        // A tap swaps the FAB icon for a spinner until setFollowAction restores the icon after the
        // response.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the profile has loaded are ignored, since the request needs the
                // branch's id.
                if (mBranch == null) {
                    return;
                }
                callFollowApi();
                mFabIcon.setVisibility(View.INVISIBLE);
                mLoader.setVisibility(View.VISIBLE);
            }
        });
        setHeaderHeight();
        // The collapsed bar height is taken from the large FAB size dimension.
        mActionBarHeight = getDimPx(R.dimen.large_fab_size);
        // Ratio of action bar text size to title text size, e.g. 20px over 34px gives about 0.59.
        mMinimumFontScale = ((double) getDimPx(R.dimen.action_bar_text_size)) / getDimPx
                (R.dimen.title_text_size);
        // Integer division, so a 900px header starts transforming at 225px of scroll.
        mBeginTransformations = mHeaderHeight / 4;
        // Places the shared progress bar under the branch name with a 30px top margin.
        profile_progress = Utilities.createProgressBar(getActivity(), (RelativeLayout) view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) profile_progress
                .getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.branch_name);
        params.setMargins(
                0,
                30,
                0,
                0
        );
        // Starts the profile request; the pager and follow button are set up only when it returns.
        initRetrofit();
        viewDidLoad();
        // Places the FAB so its centre sits two tab heights above the bottom of the header. For
        // example, a 600px header, 48px tabs and a 56px FAB give 600 - 96 - 28 = 476px.
        int fabTop = (mHeaderHeight - getDimPx(R.dimen.small_tab_size) * 2) - (getDimPx(R
                .dimen.large_fab_size) / 2);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFab
                .getLayoutParams();
        layoutParams.setMargins(0, fabTop, getDimPx(R.dimen.keyline_1), 0);
        // Gives the FAB a circular outline and the elevation configured in resources.
        clipAndElevate(mFab, getResources().getInteger(R.integer.fab_elevation));
        // The title backdrop spans the bar and the tab strip, so it covers both once they are
        // pinned.
        int backgroundHeight = getDimPx(R.dimen.bar_height) + getDimPx(R.dimen.small_tab_size);
        final RelativeLayout.LayoutParams titleBackgroundParams = (RelativeLayout.LayoutParams) mTitleBackground.getLayoutParams();
        titleBackgroundParams.height = backgroundHeight;
        // Registers the one-time layout listener that measures the real title box and tab sizes.
        adjustLayoutSetConstants();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs initRetrofit again, which builds a new client and issues another profile request
        // for mBranchId.
        initRetrofit();
    }

    /**
     * Moves the header views for one scroll step from a pager page. Page 0 drives the collapse
     * from its own offset, while other pages pin the title and tabs collapsed and only slide the
     * toolbar in or out. The FAB is then shown or hidden from mOffset, and the total scroll is
     * saved for the next direction check.
     */
    @Override
    public void onFragmentHeaderChanged(int position, int offset, int dx, int dy) {
        /**
         * Stash some calculations and map out some positions.
         */
        mGeneralScrollWatch += dy;
        mPosition = position;
        // Collapse thresholds come from the measured layout. With flexible space 290, title box
        // 200 and bar 56, the title stops at 290 + 100 - 28 = 362 and the tabs at 490.
        mTitleTop = mFlexibleSpaceSize + (mTitleBoxOriginalSize / 2 - mActionBarHeight / 2);
        mOverFlowTop = mFlexibleSpaceSize + mTitleBoxOriginalSize / 2 - mActionBarHeight / 2;
        // The bar height is subtracted and added back, so this equals flexible space plus title
        // box height.
        mTabTop = ((mFlexibleSpaceSize + mTitleBoxOriginalSize) - mActionBarHeight) + mActionBarHeight;
        /**
         * This will be set so that the user can scroll through other fragments and set positions
         * dynamically across multiple fragments.
         */
        if (position == 0) {
            /**
             * Initialize the offset value with the scroll value.
             */
            mOffset += dy;
            // Clamping to the stop points keeps each view from travelling past its collapsed
            // position however far the list scrolls.
            final float newYPosition = Math.min(mOffset, mTitleTop);
            final float newTabYPosition = Math.min(mOffset, mTabTop);
            Log.d(TAG, "newYPos: " + newYPosition + ", newTabYPosition: " + newTabYPosition + ", mFlexibleSpaceSize: " + mFlexibleSpaceSize + ", mHeader.getTransY: " + mHeader.getTranslationY());
            /**
             * Expand and collapse animations go here.
             */
            if (mOffset >= 0) {
                /**
                 * Everything below follows the same tracking formula, the bigger the offset, the
                 * bigger the translation and slower the scaling.
                 */
                /** Scale the scene elements */
                double scene_scale = getScaleBetweenRange(mOffset, mBeginTransformations, mTabTop,
                        1, mTitleTop / mTabTop);
                // The scale runs from 1 at mBeginTransformations down to mTitleTop/mTabTop at
                // mTabTop (362/490, about 0.74, in the example). Multiplying by it makes the title
                // trail the tabs and land near its own stop.
                mTitleBox.setTranslationY((float) -(newTabYPosition * scene_scale));
                mTitleBackground.setTranslationY(-newTabYPosition);
                mSlidingTabLayout.setTranslationY(-newTabYPosition);
                mFab.setTranslationY(-newTabYPosition);
                // Half the title's travel gives the banner a parallax effect.
                mHeaderImage.setTranslationY(-newYPosition * 0.5f);
                setHeaderGroupElevation(0);
                /**
                 * The translation value for the header has to be initialized so that it can be used
                 * to manipulate and calculate the tracking of the hold and direction for the header.
                 */
                double header_translation = getScaleBetweenRange(mOffset, mTabTop, mTabTop +
                        mCompactToolbarSize, 1, mCompactToolbarSize);
                // Any downward scroll resets the holder, so the header returns to following the
                // offset-based translation.
                if (mPreviousOffset < mGeneralScrollWatch) {
                    diffHolder = 1;
                }
                // A holder at zero or below means another page left the header partly shown.
                // Scrolling moves it by -dy, and it is capped at 0 so it never drops below its
                // resting place.
                if (diffHolder <= 0) {
                    diffHolder -= dy;
                    if (diffHolder > 0) {
                        diffHolder = 0;
                    }
                    mHeader.setTranslationY(diffHolder);
                    mFauxToolbar.setTranslationY(diffHolder);
                } else {
                    // header_translation goes from 1 at mTabTop to mCompactToolbarSize once the
                    // offset is mCompactToolbarSize further on, so the toolbar slides up only
                    // after the tabs have pinned.
                    mHeader.setTranslationY((float) -header_translation);
                    mFauxToolbar.setTranslationY((float) -header_translation);
                }
            } else {
                /**
                 * This is responsible for the first collapsible instance when scrolling down.
                 */
                mTitleBox.setTranslationY(0);
                mTitleBackground.setTranslationY(0);
                mSlidingTabLayout.setTranslationY(0);
                mHeaderImage.setTranslationY(0);
                mHeader.setTranslationY(0);
                mFab.setTranslationY(0);
            }
        } else {
            /**
             * If the tracked fragment position is different from the origin header fragment, set
             * some constants.
             *
             * The offset is now the header height since the anchor point param is going to take
             * over, therefore the animations have to start off at the base level or at their maximum
             * offset when others take control of the tracking parameters.
             *
             * All elements should be at base level.
             */
            mOffset = mHeaderHeight;
            // The elements are pinned at the same stops page 0 reaches, so switching pages does
            // not make them jump.
            mTitleBox.setTranslationY(-mTitleTop);
            mTitleBackground.setTranslationY(-mTabTop);
            mSlidingTabLayout.setTranslationY(-mTabTop);
            mHeaderImage.setTranslationY(-mFlexibleSpaceSize * 0.5f);
            mFab.setTranslationY(-mTabTop);
            // Scrolling up: the toolbar moves down by -dy until it reaches 0. The holder keeps the
            // result so page 0 can continue from it, and elevation is raised so the bar casts a
            // shadow over the content.
            if (mPreviousOffset > mGeneralScrollWatch) {
                float header_translation = mHeader.getTranslationY() - dy;
                if (header_translation < 0) {
                    mHeader.setTranslationY(header_translation);
                    mFauxToolbar.setTranslationY(header_translation);
                    diffHolder = header_translation;
                } else {
                    mHeader.setTranslationY(0);
                    mFauxToolbar.setTranslationY(0);
                    diffHolder = 0;
                }
                setHeaderGroupElevation(getResources().getInteger(R.integer.toolbar_elevation));
            } else if (mPreviousOffset != mGeneralScrollWatch) {
                // Scrolling down: the holder goes back to following mode and the toolbar slides
                // up. A result strictly between 0 and -mCompactToolbarSize is applied as it is,
                // and any other result pins both views at -mCompactToolbarSize.
                diffHolder = 1;
                float header_translation = mHeader.getTranslationY() - dy;
                if (header_translation < 0 && header_translation > -mCompactToolbarSize) {
                    mHeader.setTranslationY(header_translation);
                    mFauxToolbar.setTranslationY(header_translation);
                } else if (header_translation > -mCompactToolbarSize) {
                    mHeader.setTranslationY(-mCompactToolbarSize);
                    mFauxToolbar.setTranslationY(-mCompactToolbarSize);
                } else {
                    mHeader.setTranslationY(-mCompactToolbarSize);
                    mFauxToolbar.setTranslationY(-mCompactToolbarSize);
                }
            }
        }
        // Because other pages set mOffset to mHeaderHeight, which is four times
        // mBeginTransformations, the FAB stays hidden while they are active.
        if (mOffset > mBeginTransformations) {
            if (mainFabShown) {
                mainFabShown = false;
                hideFab(mFab);
            }
        } else {
            if (!mainFabShown) {
                mainFabShown = true;
                showFab(mFab);
            }
        }
        // Saved after the handling so the next call compares against this call's total.
        mPreviousOffset = mGeneralScrollWatch;
    }

    /**
     * Called only after the branch has loaded, because each page receives getProfileBranch in its
     * arguments. Child fragment manager pages are tied to this fragment's lifecycle.
     */
    public void setFragmentViewPager() {
        mFragmentViewPagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mFragmentViewPagerAdapter);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        final Resources res = getResources();
        mSlidingTabLayout.setSelectedIndicatorColors(R.color.colorPrimary);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.changeTabTitleTextColor(R.color.darkGray);
        // Every tab gets the primary colour as its indicator, whatever its position.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return res.getColor(R.color.colorPrimary);
            }
        });
        mSlidingTabLayout.setViewPager(mViewPager);
        setSlidingTabLayoutContentDescriptions();
    }


    /**
     * The image URL is the images base URL, the branch's company_id, a slash and the logo file
     * name. The view check is made both before loading and when the bitmap arrives, because the
     * fragment's view can be destroyed while Glide is still loading.
     */
    public void setProfileImage(String logo) {
        String imageURL = Utilities.DOP_IMAGES_URL + mBranch.company_id +
                "/" + logo;
        if (getView() != null) {
            Glide.with(this).load(imageURL).asBitmap().centerCrop().into(new
                    BitmapImageViewTarget(mProfileImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    if (getView() != null) {
                        // Wraps the centre-cropped bitmap in a circular drawable so the logo shows
                        // as a round image.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create
                                (getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mProfileImage.setImageDrawable(circularBitmapDrawable);
                    }
                }
            });
        }
    }

    /**
     * Loads the banner blurred into the header image from the same company folder as the logo.
     */
    public void setBannerImage(String banner) {
        String imageURL = Utilities.DOP_IMAGES_URL + mBranch.company_id +
                "/" + banner;
        Glide
                .with(this)
                .load(imageURL)
                .bitmapTransform(new BlurTransformation(getContext()))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        Log.d("Exception", "huehue");

                        // Returning false lets Glide carry on with its usual error handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // After the banner arrives, the name turns white with a black shadow so it
                        // stays readable over the image.
                        if (getView() != null) {
                            mBranchName.setTextColor(getResources().getColor(R.color.white));
                            mBranchName.setShadowLayer(1, 1, 2, Color.BLACK);

                        }
                        // Returning false lets Glide place the drawable into mHeaderImage itself.
                        return false;
                    }
                })
                .into(mHeaderImage);
    }

    /**
     * Needs mBranch to be set. It undoes the click handler's spinner and redraws the FAB from
     * mBranch.following.
     */
    public void setFollowAction() {
        mLoader.setVisibility(View.INVISIBLE);
        ColorDrawable[] toFollowColor = new ColorDrawable[]{
                new ColorDrawable(getResources().getColor(R.color.colorAccent)),
                new ColorDrawable(getResources().getColor(R.color.colorPrimary))
        };

        // Each TransitionDrawable cross-fades from its first layer to its second when
        // startTransition is called.
        TransitionDrawable toFollowTransition = new TransitionDrawable(toFollowColor);

        ColorDrawable[] unfollowColor = new ColorDrawable[]{
                new ColorDrawable(getResources().getColor(R.color.colorPrimary)),
                new ColorDrawable(getResources().getColor(R.color.colorAccent))
        };

        TransitionDrawable unfollowTransition = new TransitionDrawable(unfollowColor);

        // Following fades from accent to primary and shows the connection icon, while not
        // following fades from primary to accent with the shapes icon, each over 400 ms.
        if (mBranch.following) {
            mFab.setBackgroundDrawable(toFollowTransition);
            toFollowTransition.startTransition(400);
            mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_connection));
        } else {
            mFab.setBackgroundDrawable(unfollowTransition);
            unfollowTransition.startTransition(400);
            mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shapes));
        }
        mFabIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mFabIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Sends a follow request for the loaded branch. The server's reply decides the new state, so
     * the same call is used both to follow and to unfollow.
     */
    public void callFollowApi() {
        BranchParams branchParams = new BranchParams(mBranch.branch_id);
        Call<JsonObject> caller = branchController.followBranchWithSuccess(branchParams);
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A missing body goes to onFailure, which only logs, so the spinner stays visible
                // and the icon stays hidden.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Skips UI updates once the fragment has been detached from its activity.
                if (!isAdded()) {
                    return;
                }
                // Expects data to be a string. Values other than following and unfollowing leave
                // the flag as it was, but the button is still redrawn.
                String message = response.body().get("data").getAsString();
                if (message.equals("following")) {
                    mBranch.following = true;
                } else if (message.equals("unfollowing")) {
                    mBranch.following = false;
                }
                setFollowAction();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("DOPUSER", "falloooooooo");
            }
        });
    }

    /**
     * Retrieve a target scale for two ranges given two input points on x and their respective scales.
     *
     * For example, we have two ranges, x:[0,5] and y:[0,20] which will respectively reference their b values as 0,5,10,15,20. We cross out the points 0,5 because they are necessarily in line.
     * Now if we input the as easy point of 1/5, we'll get a simple 20% of the numbers the range y covers on x without doing Math.pow()...
     *
     * @param value the point value in terms of x range
     * @return the extract point in the y range
     */
    private double getScaleBetweenRange(float value, float inputMin, float inputMax, double outputMin, double outputMax) {
        // Linear interpolation clamped to the output ends. For example, value 5 in [0,10] mapped
        // to [1,0.5] gives t = 0.5 and 0.5·1 + 0.5·0.5 = 0.75, while a value below 0 gives 1 and
        // one above 10 gives 0.5.
        double scale;
        /**If the input scale is lesser than the lower bounds of the ranges, return the minimum offet.
         *
         */
        if(value < inputMin) {
            scale = outputMin;
            /**If the input scale is greater than the maximum bounds of the ranges, return the maximum offet.
             */
        }else if(value > inputMax) {
            scale = outputMax;
            /**
             * Multiply one input range against another and invert the first variable to get the points between the two inputs.
             */
        }else {
            // t = (value - inputMin)/(inputMax - inputMin). The result mixes outputMin by 1 - t
            // and outputMax by t.
            scale = ((1-((value-inputMin)/(inputMax-inputMin)))*outputMin) + (((value-inputMin)/(inputMax-inputMin))*outputMax);
        }
        return scale;
    }

    /**
     * Method to set the Z axis translation for elements in Lollipop devices.
     *
     * @param elevation How high to lift the toolbar.
     */
    private void setHeaderGroupElevation(int elevation) {
        // The direct call is used only above API 21. API 21 and below go through ViewCompat, which
        // has no effect before API 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mFauxToolbar.setElevation(elevation);
            mSlidingTabLayout.setElevation(elevation);
            mTitleBackground.setElevation(elevation);
            mTitleBox.setElevation(elevation);
        } else {
            ViewCompat.setElevation(mFauxToolbar, elevation);
            ViewCompat.setElevation(mSlidingTabLayout, elevation);
            ViewCompat.setElevation(mTitleBackground, elevation);
            ViewCompat.setElevation(mTitleBox, elevation);
        }
    }

    /**
     * Tracking of scroll state change at the start and end of the scrolling state.
     */
    @Override
    public void onFragmentScrollStateChanged(int newState) {
        // Only the idle state matters here. A negative offset is reset to 0 so scrolling starts
        // again from the fully expanded header.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (mOffset < 0) {
                mOffset = 0;
            }
            broadcastScrollStateUpdate();
        }
    }

    /**
     * Broadcast the current update watcher params so that all fragments react the same way regardless of the fragment instance.
     */
    private void broadcastScrollStateUpdate() {
        // Sent through LocalBroadcastManager, so only receivers in this app registered for this
        // action string get it.
        Intent intent = new Intent("lesson_to_module_broadcast");
        intent.putExtra("key_lesson_broadcast_type", "broadcast_lesson_update_module_scroll_position");
        // Carries the page that last scrolled and its offset, which is never negative.
        intent.putExtra("key_scroll_position", getScrollPositionWatcherInt());
        intent.putExtra("key_offset_position", getOffsetPositionWatcherInt());
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Public getter classes to initialize the animation scroll watcher params in other fragments
     * in the ViewPager lifecycle.
     *
     * @return returns the position value for the scrolled fragment
     */
    public int getScrollPositionWatcherInt(){
        return mPosition;
    }

    public int getOffsetPositionWatcherInt(){
        return Math.max(mOffset, 0);
    }

    private int getDimPx(int resourceId) { return getResources().getDimensionPixelSize(resourceId); }

    /**
     * Does nothing below API 21. On newer devices the oval outline follows the view's current
     * width and height, and clipping to it keeps the view's content inside the circle.
     */
    public void clipAndElevate(View view, int elevation) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(elevation);
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                }
            };
            view.setOutlineProvider(viewOutlineProvider);
            view.setClipToOutline(true);
        }
    }

    /**
     * Uses the header_size dimension unless it is taller than the display. For example, a 700px
     * display and a 900px dimension give a 600px header, and only then are the layout params
     * changed.
     */
    private void setHeaderHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayHeight = size.y;
        int defaultDimenHeight = getDimPx(R.dimen.header_size);
        if(defaultDimenHeight > displayHeight) {
            final RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) mHeader.getLayoutParams();
            mHeaderHeight = displayHeight - HEADER_BOTTOM_OFFSET;
            headerParams.height = mHeaderHeight;
        }else {
            mHeaderHeight = defaultDimenHeight;
        }
    }

    public int getHeaderHeight() { return mHeaderHeight; }

    /**
     * The real title box position and the tab height are known only after layout, so they are read
     * in a global layout listener. It removes itself so the values are captured once.
     */
    private void adjustLayoutSetConstants() {
        int keyline = getDimPx(R.dimen.keyline_1);
        ViewTreeObserver vto = mTitleBox.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                /**
                 * We attach a layout listener for the title box which should be the fulcrum for al else.
                 */
                float topY = mTitleBox.getY();
                mTitleBoxOriginalSize = mTitleBox.getHeight();
                // The title box's top edge becomes the flexible space size used by the scroll
                // thresholds.
                mFlexibleSpaceSize = Math.round(topY);
                // The sum is the full distance the toolbar must slide to hide both the bar and the
                // tabs.
                mCompactToolbarSize = mActionBarHeight + mSlidingTabLayout.getHeight();
                float centerY = topY + mTitleBoxOriginalSize / 2.0f;
                ViewTreeObserver rvto = mTitleBox.getViewTreeObserver();
                rvto.removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void showFab(View fabView) {
    }

    public void hideFab(View fabView) {
    }

    /**
     * Creates the controller afresh from the current retrofit and fetches the profile. A missing
     * body or an empty data array counts as failure, and failure only logs.
     */
    public void getBranch(int branch_id) {
        branchController = retrofit.create(BranchController.class);
        Call<JsonObject> caller = branchController.getBranchProfileWithSuccess(branch_id);
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null || response.body().getAsJsonArray("data").size() == 0) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // When the view has already been destroyed, the branch is not stored, so mBranch
                // stays null and follow taps are still ignored.
                if (getView() != null) {
                    // Takes the first element of the data array as the branch.
                    JsonObject branch = response.body().get("data").getAsJsonArray().get(0).getAsJsonObject();
                    mBranch = new Branch(branch);
                    setProfileImage(mBranch.logo);
                    setBannerImage(mBranch.banner);
                    mBranchName.setText(mBranch.name);
                    // The pager is built only after mBranch is assigned, because its pages read it
                    // through getProfileBranch.
                    setFragmentViewPager();
                    setFollowAction();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("DOPUSER", "falloooooooo");
            }
        });

    }

    /**
     * Every request goes through an OkHttp client with HeaderInterceptor, and JSON bodies are
     * converted with Gson against the base URL.
     */
    public void initRetrofit() {
        //retrofit

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();
        branchController = retrofit.create(BranchController.class);
        // Fetches the branch at once, so mBranchId must already be read from the arguments.
        getBranch(mBranchId);
    }

    /**
     * Local ViewPager implementation.
     */
    private class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Pages are created through the child fragment manager passed in by setFragmentViewPager.
         */
        public FragmentViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 to 2 give the about, timeline and ranking pages. Each one gets its tab title
         * and the loaded branch, and any other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            ViewPagerFragmentBase fragment = null;
            switch (position) {
                case 0:
                    fragment = new AboutPagerFragment();
                    args.putString(KEY_VIEW_PAGER_FRAG_TYPE_STRING, getString(mViewPagerFragmentTitles[position]));
                    args.putParcelable("branch", getProfileBranch());
                    fragment.setArguments(args);
                    break;
                case 1:
                    fragment = new TimelinePagerFragment();
                    args = new Bundle();
                    args.putString(KEY_VIEW_PAGER_FRAG_TYPE_STRING, getString(mViewPagerFragmentTitles[position]));
                    args.putParcelable("branch", getProfileBranch());
                    fragment.setArguments(args);
                    break;
                case 2:
                    fragment = new RankingPagerFragment();
                    args = new Bundle();
                    args.putString(KEY_VIEW_PAGER_FRAG_TYPE_STRING, getString(mViewPagerFragmentTitles[position]));
                    args.putParcelable("branch", getProfileBranch());
                    fragment.setArguments(args);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Page count equals the number of title resources, three here, so getItem is never
            // asked for a position without a page.
            return mViewPagerFragmentTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(mViewPagerFragmentTitles[position]);
        }
    }

    /**
     * Add contentDescriptions to all Tabs to be used by accessibility tools
     */
    private void setSlidingTabLayoutContentDescriptions() {
        // One description per title, indexed the same way as the pages.
        for (int i = 0; i < mViewPagerFragmentTitles.length; i++) {
            mSlidingTabLayout.setContentDescription(i, getString(mViewPagerFragmentTitles[i]));
        }
    }

    @Override
    public void viewDidLoad() {
        if (!init) {

        }
        // Delegates to the base implementation; onCreateView calls this right after starting the
        // profile request.
        super.viewDidLoad();
    }
}
