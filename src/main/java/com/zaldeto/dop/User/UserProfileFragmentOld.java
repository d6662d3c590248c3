/*
 * Shows a user's profile screen with a header that collapses as the tab pages scroll, plus a
 * button to follow or unfollow the user. onCreateView binds the views and sizes the header, then
 * initRetrofit builds the HTTP client and calls getUser. The getUser callback fills in the name,
 * level and avatar, builds the tab pager unless the profile is private, and draws the follow
 * button. Child pages report scrolling through onFragmentHeaderChanged, which moves the header
 * parts using sizes measured in a layout listener. The follow button calls callFollowApi, whose
 * responses update mUser and mOperationId before setFollowAction redraws the button.
 */
package com.zaldeto.dop.User;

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
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.ProfileUtilities.SlidingTabLayout;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.Constants;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.Utilities;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
 * You'd probably better knock before entering here...
 * Cause is all about header transformation and cute text color changes.
 */
public class UserProfileFragmentOld extends BaseFragment implements ViewPagerFragmentBase.FragmentListener {

    private static final String TAG = UserProfileFragmentOld.class.getSimpleName();

    /**
     * Set by newInstance and returned by getInstance. It stays null until newInstance has run, and
     * a later newInstance call replaces it.
     */
    static UserProfileFragmentOld fragmentParent;

    public static String current_backstack;
    /**
     * Bundle key under which each pager page receives its tab title string.
     */
    public final static String KEY_VIEW_PAGER_FRAG_TYPE_STRING = "key_view_pager_frag_type_string";

    /**
     * Pixels taken off the display height when the header dimension would be taller than the
     * screen.
     */
    private final static int HEADER_BOTTOM_OFFSET = 100;

    protected FragmentViewPagerAdapter mFragmentViewPagerAdapter;

    private Handler mHandler;
    protected View mFauxToolbar;
    protected ViewPager mViewPager;

    //Header Views
    protected ImageView mHeaderImage;
    protected ImageView mProfileImage;
    protected TextView mUserName;
    protected TextView mUserLevel;
    protected ImageView mOverFlow;
    protected LinearLayout mTitleBox;
    protected RelativeLayout mHeader;
    protected View mTitleBackground;
    protected View mToolbarBackButtonContainer;
    protected SlidingTabLayout mSlidingTabLayout;
    protected View mFab;
    protected ImageView mFabIcon;
    protected ProgressBar mLoader;

    //Header height values
    protected int mHeaderHeight;
    /**
     * The default of 290 holds only until the global layout listener replaces it with the title
     * box's Y position. onFragmentHeaderChanged uses this value as mTabTop, the offset at which
     * the tabs pin.
     */
    protected int mFlexibleSpaceSize = 290;
    protected float mTitleBoxOriginalSize = 200f;
    /**
     * Stays 0 until the layout listener sets it to mActionBarHeight plus the tab strip height.
     * Until then, the header collapse ranges in onFragmentHeaderChanged have zero width.
     */
    protected float mCompactToolbarSize = 0;
    /**
     * One quarter of the header height, computed in onCreateView. Offsets at or below this keep
     * every interpolation at its start value and decide whether the fab counts as shown.
     */
    protected float mBeginTransformations;
    /**
     * Read from the large_fab_size dimension. It is one of the two addends of mCompactToolbarSize.
     */
    protected int mActionBarHeight;

    //Text Font values
    protected double mMinimumFontScale;
    protected float mOverFlowTop;
    protected float mTitleTop;
    protected float mTabTop;

    //Views position watch variables
    protected int mGeneralScrollWatch = 0;
    /**
     * The value mGeneralScrollWatch had at the end of the previous scroll event. Comparing the two
     * tells whether the list moved up or down.
     */
    protected int mPreviousOffset = 0;
    /**
     * mPosition is the page index of the last scroll event. mOffset is the dy accumulated on page
     * 0, forced to mHeaderHeight while another page reports.
     */
    protected int mPosition = 0;
    protected int mOffset = 0;

    //Watches header transition position
    protected float diffHolder = 1f;

    /**
     * mainFabShown records which of showFab or hideFab ran last, so each runs only when the offset
     * crosses mBeginTransformations.
     */
    protected boolean mainFabShown = false;
    protected boolean fabOpen = false;

    ProgressBar profile_progress;
    UserController userController;
    Retrofit retrofit;
    static Boolean mPendingStatus;


    CircleProgressView mLevel;
    User mUser;
    int mUserId;
    int mLevelUp;
    int mMinExp;
    /**
     * Overwritten in onCreateView by the "operation_id" argument, which Bundle.getInt reads as 0
     * when absent. The follow responses overwrite it again. setFollowAction shows the clock icon
     * only when it is 0 and the user is not a friend.
     */
    int mOperationId = 5;

    /**
     * Three tab title resources. The array length drives the adapter count and the content
     * descriptions, and each index matches a case in getItem.
     */
    int[] mViewPagerFragmentTitles = {
            R.string.user_fragment_title_1,
            R.string.user_fragment_title_2,
            R.string.user_fragment_title_3
    };

    /**
     * Puts only the backstack name into the arguments. onCreateView also reads "id" and
     * "operation_id", so a caller must add them to the same Bundle, or both read as 0.
     */
    public static UserProfileFragmentOld newInstance(String backstack_name) {
        fragmentParent = new UserProfileFragmentOld();
        Bundle args = new Bundle();
        args.putString("backstack", backstack_name);
        current_backstack = backstack_name;
        fragmentParent.setArguments(args);
        return fragmentParent;
    }

    public static UserProfileFragmentOld getInstance() {
        return fragmentParent;
    }

    /**
     * Null until the getUser response arrives. The pager pages receive this object as a
     * parcelable, which is why the pager is built only after loading.
     */
    public User getProfileUser() {
        return mUser;
    }

    public UserProfileFragmentOld() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_profile_old, container, false);

        //Create handler
        mHandler = new Handler();

        //Get userId from arguments
        mUserId = getArguments().getInt("id");
        // mUserId must be set here, before initRetrofit, because initRetrofit passes it straight
        // to getUser.
        mOperationId = getArguments().getInt("operation_id");

        //Get ui elements from fragment
        mFauxToolbar = view.findViewById(R.id.faux_toolbar);
        mToolbarBackButtonContainer = view.findViewById(R.id.back_button_container);
        mHeader = (RelativeLayout) view.findViewById(R.id.header_box);
        mHeaderImage = (ImageView) view.findViewById(R.id.header_image);
        mProfileImage = (ImageView) view.findViewById(R.id.user_profile_image);
        mUserName = (TextView) view.findViewById(R.id.user_name);
        mUserLevel = (TextView) view.findViewById(R.id.user_level);
        mTitleBox = (LinearLayout) view.findViewById(R.id.title_box);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mTitleBackground = view.findViewById(R.id.title_background);
        mLevel = (CircleProgressView) view.findViewById(R.id.level_progress);
        // The ring's maximum matches the 360 used as completePercent in setProfileImage, so a full
        // level fills the ring.
        mLevel.setMaxValue(360);

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mFabIcon = (ImageView) view.findViewById(R.id.fab_icon);
        mLoader = (ProgressBar) view.findViewById(R.id.follow_loader);
        mFab = view.findViewById(R.id.fab_layout);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUser is null until the profile response arrives, and callFollowApi dereferences
                // it.
                if (mUser == null) {
                    return;
                }
               // The icon is swapped for the loader. setFollowAction hides the loader again on
               // success, but the failure callbacks only log, so the loader stays visible.
               callFollowApi();
                mFabIcon.setVisibility(View.INVISIBLE);
                mLoader.setVisibility(View.VISIBLE);
            }
        });
        // The button stays hidden until setFollowAction decides its state.
        mFab.setVisibility(View.INVISIBLE);

        // Must run before mBeginTransformations and the fab margin below, because both are derived
        // from mHeaderHeight.
        setHeaderHeight();

        mActionBarHeight = getDimPx(R.dimen.large_fab_size);
        // Ratio of the action bar text size to the title text size. For example, 20 px over 40 px
        // gives 0.5.
        mMinimumFontScale = (double) getDimPx(R.dimen.action_bar_text_size) / (double) getDimPx(R.dimen.title_text_size);
        // Integer division. A 700 px header gives 175.
        mBeginTransformations = mHeaderHeight / 4;


        //Initialize fragment values
        initRetrofit();
        // Top margin for the fab: header height minus two tab heights minus half the fab size.
        // With a 600 px header, 48 px tabs and a 56 px fab this is 600 − 96 − 28 = 476, so the
        // fab's centre sits at 504.
        int toolbar_and_sliding_tab_height = mHeaderHeight - getDimPx(R.dimen.small_tab_size) * 2 - getDimPx(R.dimen.large_fab_size) / 2;

        RelativeLayout.LayoutParams fab_params =
                (RelativeLayout.LayoutParams) mFab.getLayoutParams();
        fab_params.setMargins(0, toolbar_and_sliding_tab_height, getDimPx(R.dimen.keyline_1), 0);

        // The fab elevation comes from an integer resource and is applied only on API 21 and
        // above.
        clipAndElevate(mFab, getResources().getInteger(R.integer.fab_elevation));

        // The title background spans one bar height plus one tab height.
        int bg_height = getDimPx(R.dimen.bar_height) + getDimPx(R.dimen.small_tab_size);
        RelativeLayout.LayoutParams layout_bg_params =
                (RelativeLayout.LayoutParams) mTitleBackground.getLayoutParams();
        layout_bg_params.height = bg_height;
        // The spinner is added to the inflated root, which is cast to RelativeLayout, so the
        // layout's root must be a RelativeLayout.
        profile_progress= Utilities.createProgressBar(getActivity(), (RelativeLayout)view);


        // The spinner is placed below the level text with a 60 px top margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) profile_progress.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.user_level);
        params.setMargins(0, 60, 0, 0);


        // Registers the listener that measures mFlexibleSpaceSize and mCompactToolbarSize once
        // layout has run.
        adjustLayoutSetConstants();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initRetrofit also runs from onCreateView, so the profile request is enqueued from both
        // places.
        initRetrofit();
    }

    //Responds to header scroll events coming from the pager fragments
    @Override
    public void onFragmentHeaderChanged(int position, int offset, int dx, int dy) {

        //Get positions
        mGeneralScrollWatch += dy;
        // Handles each scroll event from a pager page. On page 0 the header follows the
        // accumulated offset. On other pages the header pieces sit at their collapsed positions,
        // and only the header and faux toolbar slide with the scroll direction. The direction
        // comes from comparing mGeneralScrollWatch with mPreviousOffset.
        mPosition = position;

        // Both tops are reset on every event, so a new mFlexibleSpaceSize from the layout listener
        // takes effect immediately.
        mTitleTop = 0;
        mTabTop = mFlexibleSpaceSize;

        if (position == 0) {

            // mOffset can go negative on overscroll. onFragmentScrollStateChanged clamps it back
            // to 0 when the list goes idle.
            mOffset += dy;
            // Because mTitleTop is 0, newYPosition is 0 for any non-negative offset.
            // newTabYPosition follows the offset up to mTabTop: an offset of 120 with mTabTop 290
            // gives 120, and 400 gives 290.
            float newYPosition = Math.min(mOffset, mTitleTop);
            float newTabYPosition = Math.min(mOffset, mTabTop);
            Log.d(TAG, "newYPos: " + newYPosition +
                    ", newTabYPosition: " + newTabYPosition +
                    ", mFlexibleSpaceSize: " + mFlexibleSpaceSize +
                    ", mHeader.getTransY: " + mHeader.getTranslationY());

            if (mOffset >= 0) {

                //Parallaxing effects
                double scale = getScaleBetweenRange(mOffset, mBeginTransformations, mTabTop, 1.0, mMinimumFontScale);
                double textXScale = getScaleBetweenRange(mOffset, mBeginTransformations, mTitleTop, 1.0, 0);

                // The factor goes from 1 down to mTitleTop/mTabTop, which is 0, between
                // mBeginTransformations and mTabTop. With a begin of 100, mTabTop 290 and an
                // offset of 195, both percent and factor are 0.5 and newTabYPosition is 195, so
                // the title box moves by −97.5.
                mTitleBox.setTranslationY((float) (-newTabYPosition * getScaleBetweenRange(mOffset, mBeginTransformations, mTabTop, 1.0, mTitleTop/mTabTop))); // Main floating Titulo

                double overflowYScale = getScaleBetweenRange(mOffset, mBeginTransformations, mTabTop, 1f, (mOverFlowTop/mTabTop));

                //Magic here...
                mTitleBackground.setTranslationY(-newTabYPosition); //basicamente floating
                // The title background, tabs and fab rise one-for-one with the offset until they
                // pin at −mTabTop.
                mSlidingTabLayout.setTranslationY(-newTabYPosition); //basicamente floating
                mFab.setTranslationY(-newTabYPosition);
                mHeaderImage.setTranslationY(-(newYPosition * 0.5f));

                setHeaderGroupElevation(0);
                // Goes from 1 to mCompactToolbarSize as the offset runs from mTabTop to mTabTop +
                // mCompactToolbarSize. With mTabTop 290, a compact size of 112 and an offset of
                // 346, percent is 0.5, so the result is 0.5·112 + 0.5·1 = 56.5 and the header
                // moves up by 56.5.
                double scaleAll = getScaleBetweenRange(mOffset, mTabTop, mTabTop + mCompactToolbarSize, 1.0, mCompactToolbarSize);

                // A growing scroll total means scrolling down, which resets diffHolder to 1 so the
                // interpolated branch drives the header.
                if(mPreviousOffset < mGeneralScrollWatch)
                    diffHolder = 1.0f;

                // A non-positive diffHolder means another page's upward scroll left the header
                // partly pulled down. The header keeps moving by −dy from there, clamped so it
                // never goes below 0.
                if(diffHolder <= 0) {
                    diffHolder = diffHolder -dy;
                    if(diffHolder > 0)
                        diffHolder = 0;
                    mHeader.setTranslationY(diffHolder);
                    mFauxToolbar.setTranslationY(diffHolder);

                } else {
                    mHeader.setTranslationY((float)-scaleAll);
                    mFauxToolbar.setTranslationY((float)-scaleAll);
                }

            } else {

                // On overscroll above the top, the moving pieces return to their resting
                // positions.
                mTitleBox.setTranslationY(0);
                mTitleBackground.setTranslationY(0);
                mSlidingTabLayout.setTranslationY(0);
                mHeaderImage.setTranslationY(0);
                mHeader.setTranslationY(0f);
                mFab.setTranslationY(0f);
            }


        } else {
            // Forcing mOffset to the header height keeps the fab hidden and makes the broadcast
            // report a fully collapsed header.
            mOffset = mHeaderHeight;

            mTitleBox.setTranslationY(-mTitleTop);
            mTitleBackground.setTranslationY(-mTabTop);
            mSlidingTabLayout.setTranslationY(-mTabTop);
            mHeaderImage.setTranslationY(-mFlexibleSpaceSize * 0.5f);
            mFab.setTranslationY(-mTabTop);

            // The scroll total shrank, meaning upward scrolling: the header slides down by −dy but
            // stops at 0. diffHolder remembers where it stopped so page 0 can continue from there.
            if(mPreviousOffset > mGeneralScrollWatch) {
                float nextHeaderTrans = mHeader.getTranslationY()-dy;

                if(nextHeaderTrans < 0) {
                    mHeader.setTranslationY(nextHeaderTrans);
                    mFauxToolbar.setTranslationY(nextHeaderTrans);
                    diffHolder = nextHeaderTrans;
                } else {
                    mHeader.setTranslationY(0);
                    mFauxToolbar.setTranslationY(0);
                    diffHolder = 0;
                }
                setHeaderGroupElevation(getResources().getInteger(R.integer.toolbar_elevation));

            } else if(mPreviousOffset == mGeneralScrollWatch) {
                //Decidir que hacer
            } else {
                // Scrolling down: the header slides up by −dy while the result stays strictly
                // between −mCompactToolbarSize and 0. Any other result, on either side, pins the
                // header at −mCompactToolbarSize.
                diffHolder = 1.0f;
                float nextHeaderTrans = mHeader.getTranslationY()-dy;

                if(nextHeaderTrans < 0 && nextHeaderTrans > -mCompactToolbarSize) {
                    mHeader.setTranslationY(nextHeaderTrans);
                    mFauxToolbar.setTranslationY(nextHeaderTrans);
                } else if(nextHeaderTrans > -mCompactToolbarSize) {
                    mHeader.setTranslationY(-mCompactToolbarSize);
                    mFauxToolbar.setTranslationY(-mCompactToolbarSize);
                }  else {
                    mHeader.setTranslationY(-mCompactToolbarSize);
                    mFauxToolbar.setTranslationY(-mCompactToolbarSize);
                }

            }

        }
        // The fab toggles only when the offset crosses mBeginTransformations, and the flag stops
        // repeated calls while the offset stays on one side.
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

        // Saved for the direction test on the next event.
        mPreviousOffset = mGeneralScrollWatch;
    }


    /**
     * Called from the getUser response only when the profile may be viewed. Pages are created
     * through the child fragment manager, so they belong to this fragment.
     */
    public void setFragmentViewPager() {
        mFragmentViewPagerAdapter =
                new FragmentViewPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mFragmentViewPagerAdapter);

        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

        final Resources res = getResources();
        mSlidingTabLayout.setSelectedIndicatorColors(R.color.colorPrimary);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.changeTabTitleTextColor(R.color.darkGray);

        // Every tab's indicator resolves colorPrimary through the Resources captured above.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return res.getColor(R.color.colorPrimary);

            }
        });
        // Attached after the adapter is set, so the tabs are built from the adapter's page titles.
        mSlidingTabLayout.setViewPager(mViewPager);

        setSlidingTabLayoutContentDescriptions();
    }

    public void setProfileImage(String user_profile_image){

        // Skips loading once the view is gone, since mProfileImage would no longer be on screen.
        if(getView() != null)
            Glide.with(this).load(user_profile_image)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(mProfileImage) {

                        @Override
                        protected void setResource(Bitmap resource) {
                            // The centre-cropped bitmap is wrapped in a circular
                            // RoundedBitmapDrawable before being shown.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            mProfileImage.setImageDrawable(circularBitmapDrawable);
                            // The level ring is filled only after the image arrives.
                            // Constants.LEVELS is keyed by the level number as a string. For
                            // example, with a minimum of 100 for level 3, 300 for level 4 and EXP
                            // 200, progress is 360·(100/200) = 180, animated over 1600 ms.
                            mMinExp = Constants.LEVELS.get(mUser.LEVEL+"");
                            mLevelUp = Constants.LEVELS.get((mUser.LEVEL+1)+"");
                            int completePercent = 360;
                            Float progress = completePercent * ((float)(mUser.EXP-mMinExp)/(float)(mLevelUp-mMinExp));
                            mLevel.setValueAnimated(progress, 1600);
                        }
                    });
    }

    //Fab functions
    public void showFab(View fab) {
    }

    public void hideFab(View fab) {
    }

    /**
     * Unfollows when mUser.IS_FRIEND is set, and follows otherwise. Both success paths update
     * mUser and mOperationId first, then redraw the button only if the fragment is still attached.
     */
    public void callFollowApi(){
        final UserParams userParams = new UserParams(mUser.USER_ID);
        if(mUser.IS_FRIEND) {
            Call<JsonObject> caller =
                    userController.setFriendUnfollow(userParams);
            caller.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A null body goes to onFailure, which only logs.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    response.body().get("data").getAsString();
                    mUser.IS_FRIEND = false;
                    // After an unfollow, mOperationId returns to 5, which setFollowAction treats
                    // like any non-zero value.
                    mOperationId = 5;
                    if (!isAdded()) {
                        return;
                    }
                    setFollowAction();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.d("DOPUSER", "falloooooooo");
                }
            });
        } else {
            Call<JsonObject> caller =
                    userController.setFriendFollow(userParams);
            caller.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    // The follow response carries data.operation_id. Only the value 1 marks the
                    // user as a friend, and any value is stored for setFollowAction.
                    int operation_id = response.body().get("data").getAsJsonObject().get("operation_id").getAsInt();
                    mOperationId = operation_id;
                    if(operation_id == 1)
                        mUser.IS_FRIEND = true;
                    // The push request is sent even if the fragment has been detached, because it
                    // runs before the isAdded check.
                    sendPushNotification(userParams);
                    if (!isAdded()) {
                        return;
                    }
                    setFollowAction();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.d("DOPUSER", "falloooooooo");
                }
            });
        }

    }

    /**
     * Chooses the button's look from mUser and mOperationId. Each state fades its background over
     * 400 ms between colorAccent and colorPrimary and swaps the icon. Callers reach it only while
     * the fragment is attached, since it reads resources.
     */
    public void setFollowAction() {
        ColorDrawable[] color = { new ColorDrawable(getResources().getColor(R.color.colorAccent)), new ColorDrawable(getResources().getColor(R.color.colorPrimary))};
        TransitionDrawable follow_title_action_to_accepted = new TransitionDrawable(color);

        ColorDrawable[] color_unfollow = { new ColorDrawable(getResources().getColor(R.color.colorPrimary)), new ColorDrawable(getResources().getColor(R.color.colorAccent))};
        TransitionDrawable follow_title_action_to_unfollow = new TransitionDrawable(color_unfollow);

        mLoader.setVisibility(View.INVISIBLE);

        // On the viewer's own profile the button stays invisible.
        if(mUser.USER_ID.equals(Me.USER_ID)) {
            mFab.setVisibility(View.INVISIBLE);
        }
        else if (mUser.IS_FRIEND) {
            mFab.setBackgroundDrawable(follow_title_action_to_accepted);
            mFab.setVisibility(View.VISIBLE);
            follow_title_action_to_accepted.startTransition(400);
            mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_connection));
        } else {
            // A non-friend with operation 0 gets the same background fade as a friend but the
            // clock icon. Every other non-friend gets the reverse fade and the shapes icon.
            if(mOperationId == 0) {
                mFab.setBackgroundDrawable(follow_title_action_to_accepted);
                mFab.setVisibility(View.VISIBLE);
                follow_title_action_to_accepted.startTransition(400);
                mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_clock));
            } else  {
                mFab.setBackgroundDrawable(follow_title_action_to_unfollow);
                mFab.setVisibility(View.VISIBLE);
                follow_title_action_to_unfollow.startTransition(400);
                mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shapes));
            }

        }
        // The icon is tinted white in every state and reappears, replacing the loader.
        mFabIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mFabIcon.setVisibility(View.VISIBLE);
    }


    /**
     * Linear interpolation from [minInput, maxInput] to [minOutput, maxOutput], clamped at both
     * ends. maxOutput may be smaller than minOutput for a falling curve. For example, value 150 on
     * [100, 200] mapped to [1, 0] gives 0.5. When minInput equals maxInput and value equals both,
     * the division is 0/0 and yields NaN.
     */
    private double getScaleBetweenRange(float value, float minInput, float maxInput, double minOutput, double maxOutput) {
        double percent;
        double deltaScale = 0.0;

        if (value < minInput) {
            deltaScale = minOutput;
        } else if (value > maxInput) {
            deltaScale = maxOutput;
        } else {
            percent = (value - minInput) / (maxInput - minInput);
            deltaScale = (percent * maxOutput) + ((1.0f - percent) * minOutput);
        }

        return deltaScale;
    }


    private void setHeaderGroupElevation(int elevation) {
        // Above Lollipop the View method is used directly. Otherwise ViewCompat applies the
        // elevation where the platform supports it.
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

    @Override
    public void onFragmentScrollStateChanged(int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Overscroll leaves mOffset negative, so it is clamped once the list comes to
                // rest, before the position is broadcast.
                if(mOffset<0) mOffset=0;
                broadcastScrollStateUpdate();
                break;
        }
    }

    /**
     * Sends a local broadcast with the current page index and the non-negative offset, for any
     * receiver registered for this action.
     */
    private void broadcastScrollStateUpdate() {
        Intent intent = new Intent("lesson_to_module_broadcast");
        intent.putExtra("key_lesson_broadcast_type", "broadcast_lesson_update_module_scroll_position");
        intent.putExtra("key_scroll_position", getScrollPositionWatcherInt());
        intent.putExtra("key_offset_position", getOffsetPositionWatcherInt());
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    //public declarations
    public int getScrollPositionWatcherInt() {
        return mPosition;
    }

    public int getOffsetPositionWatcherInt() {
        // Never negative, even mid-overscroll.
        return Math.max( mOffset, 0);
    }

    private int getDimPx(int resourceId) {
        return getResources().getDimensionPixelSize(resourceId);
    }

    // Elevates the view and clips it to an oval outline
    public void clipAndElevate(final View view, final int elevation) {
        // Only on API 21 and above. The oval is computed from the view's size each time the
        // outline is requested, so it follows later resizes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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

    //Height functions
    private void setHeaderHeight() {
        // Uses the header dimension unless it is taller than the display. In that case the header
        // becomes the display height minus HEADER_BOTTOM_OFFSET, and its layout height is set to
        // match. For example, an 800 px display and a 900 px dimension give 700.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayHeight = size.y;

        int defaultDimenHeight = getDimPx(R.dimen.header_size);

        if (defaultDimenHeight > displayHeight) {
            RelativeLayout.LayoutParams headerParams =
                    (RelativeLayout.LayoutParams) mHeader.getLayoutParams();
            mHeaderHeight = (displayHeight - HEADER_BOTTOM_OFFSET);
            headerParams.height = mHeaderHeight;
        } else {
            mHeaderHeight = defaultDimenHeight;
        }
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * The listener is never removed, so after every layout pass it re-reads the title box position
     * and the tab height. This keeps mFlexibleSpaceSize and mCompactToolbarSize in step with the
     * real layout.
     */
    private void adjustLayoutSetConstants() {
        int headerImagePadding = getDimPx(R.dimen.keyline_1);


        ViewTreeObserver vto = mTitleBox.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float titleYTop = mTitleBox.getY();
                mTitleBoxOriginalSize = mTitleBox.getHeight();
                mFlexibleSpaceSize = Math.round(titleYTop);
                mCompactToolbarSize = mActionBarHeight + mSlidingTabLayout.getHeight();

                float titleCenter = titleYTop + (mTitleBoxOriginalSize / 2f);
            }
        });
    }

    /**
     * Requires retrofit to be built, and replaces userController. The response is dropped if the
     * body is null or the fragment is detached. Otherwise the first element of the data array
     * becomes mUser.
     */
    public void getUser(final int user_id) {
        userController = retrofit.create(UserController.class);
        Call<JsonObject> caller =
                userController.getUserProfile(user_id);
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                JsonObject user = response.body().get("data").getAsJsonArray().get(0).getAsJsonObject();
                mUser = new User(user);
                setProfileImage(mUser.USER_IMAGE_URL);
                mUserName.setText(mUser.USER_NAME);
                mUserLevel.setText("Nivel "+mUser.LEVEL);
                // A private profile (non-zero PRIVACY_STATUS) belonging to someone else who is not
                // a friend gets no pager, and its spinner is hidden. Every other profile gets the
                // tabs.
                if(mUser.PRIVACY_STATUS != 0 && !mUser.USER_ID.equals(Me.USER_ID) && !mUser.IS_FRIEND) {
                    profile_progress.setVisibility(View.GONE);
                }else {
                    setFragmentViewPager();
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
     * Fire-and-forget: both outcomes are only logged. It uses userController, so initRetrofit must
     * have run first.
     */
    public final void sendPushNotification(UserParams userParams){
        Call<JsonObject> caller =
                userController.sendPushNotification(userParams);
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject object = response.body();
                Log.d("DOPUSER", "Siiiiiiiiii");
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("DOPUSER", "falloooooooo");
            }
        });
    }


    /**
     * Every request goes through HeaderInterceptor and is parsed by Gson against
     * Utilities.DOP_URL. The profile request is started at the end, so mUserId must already be
     * set.
     */
    public void initRetrofit() {
        final OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(client)
                .build();

        userController = retrofit.create(UserController.class);

        getUser(mUserId);
    }

    // Sets the tab content descriptions from the page titles
    private void setSlidingTabLayoutContentDescriptions() {
        // Relies on the tab layout having one tab per title, which setViewPager provides from the
        // same array.
        for (int i = 0; i < mViewPagerFragmentTitles.length; i++) {
            mSlidingTabLayout.setContentDescription(i, getString(mViewPagerFragmentTitles[i]));
        }
    }

    /*
    Inner classes
     */
    private class FragmentViewPagerAdapter
            extends FragmentStatePagerAdapter {

        /**
         * Builds each page on demand by index, giving it its tab title and the loaded user.
         */
        public FragmentViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Indices outside 0 to 2 return null, but getCount limits the pager to the three
            // titles.
            Fragment frag_po = null;
            Bundle args = new Bundle();
            switch (i){
                case 0:
                    frag_po = new ActivityPagerFragment();

                    args.putString(KEY_VIEW_PAGER_FRAG_TYPE_STRING,  getString(mViewPagerFragmentTitles[i]));
                    args.putParcelable("user", getProfileUser());
                    frag_po.setArguments(args);
                    break;
                case 1:
                    frag_po = new BadgePagerFragment();

                    Bundle user_info = new Bundle();
                    user_info.putString(KEY_VIEW_PAGER_FRAG_TYPE_STRING,  getString(mViewPagerFragmentTitles[i]));
                    user_info.putParcelable("user", getProfileUser());
                    frag_po.setArguments(user_info);
                    break;
                case 2:
                    frag_po = new ConnectionPagerFragment();

                    Bundle user_info_status = new Bundle();
                    user_info_status.putString(KEY_VIEW_PAGER_FRAG_TYPE_STRING,  getString(mViewPagerFragmentTitles[i]));
                    user_info_status.putParcelable("user", getProfileUser());
                    frag_po.setArguments(user_info_status);
                    break;
            }
            return frag_po;
        }

        @Override
        public int getCount() {
            // One page per title, so adding a title also needs a matching case in getItem.
            return mViewPagerFragmentTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The same strings the pages receive in their arguments.
            return getString(mViewPagerFragmentTitles[position]);
        }

    }
}
