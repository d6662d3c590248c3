/*
 * Shows one user's profile screen. After the activity is created it builds a Retrofit client and
 * starts four independent requests: profile, similar people, connected branches and badges. Each
 * response fills its own part of the inflated layout, or shows an empty state when its list is
 * empty. mUser stays null until the profile response arrives, and the follow button, its icon and
 * its loader depend on mUser.IS_FRIEND and mOperationId. The static fragmentParent and
 * current_backstack are shared by every instance and are overwritten by each newInstance call.
 * Tapping a person or branch adds a new profile fragment on top of the current page.
 */
package com.zaldeto.dop.User;

import com.zaldeto.dop.Utilities.Utilities;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.Constants;
import com.zaldeto.dop.Utilities.HeaderInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The arguments bundle must hold an int "id". Bundle.getInt returns 0 when the key is absent, so
 * the screen would then request user 0.
 */
public class UserProfileFragment extends BaseFragment {


    //---- FOLLOW FIELDS-----//
    protected View mFab;
    protected ProgressBar mLoader;
    protected ImageView mFabIcon;

    //--- DATA FIELDS -----
    Retrofit retrofit;
    /**
     * Reassigned from the same retrofit by getUser, getConnectionData and getBadgeData, so each
     * call yields an equivalent service.
     */
    public UserController userController;
    /**
     * Read from the "id" argument in onCreateView and passed to every fetch.
     */
    int mUserId;
    /**
     * Null until the profile response is parsed. The fab click handler checks it, and
     * setFollowAction and the level animation dereference it.
     */
    User mUser;
    /**
     * Its maximum is set to 360 in onCreateView, so its value is measured in degrees of the ring.
     */
    CircleProgressView mLevel;
    protected TextView mUserName;
    protected TextView mUserLevel;

    /**
     * Starts at 5, then takes the profile's OPERATION_ID and later the follow response's
     * operation_id. In setFollowAction, 0 on a non-friend shows the clock icon and any other value
     * shows the follow icon. Unfollow resets it to 5.
     */
    int mOperationId=5;
    /**
     * Static, so every instance shares the last name passed to newInstance. Both segue methods use
     * it as the back stack entry name.
     */
    public static String current_backstack;
    protected ImageView mProfileImage;


    /**
     * mLevelUp and mMinExp are the Constants.LEVELS values for the next and current level, filled
     * just before the ring animates.
     */
    int mLevelUp;
    int mMinExp;
    /**
     * The instance most recently built by newInstance, including those built by
     * performSegueToUserProfile.
     */
    static UserProfileFragment fragmentParent;


    //---EMPTY STATES FIELDS-----//

    protected LinearLayout emptyTrophiesContainer;
    protected ImageView emptyTrophiesImage;
    protected LinearLayout emptySimilarPeopleContainer;
    protected ImageView emptySimilarPeopleImage;
    protected LinearLayout emptyConnectionsContainer;
    protected ImageView emptyConnectionsImage;
    TextView empty_connections;
    TextView empty_similar_people;



    /**
     * Stores the new instance and the back stack name statically before returning it. A later
     * setArguments call on the result replaces this "backstack" bundle entirely.
     */
    public static UserProfileFragment newInstance(String backstack_name){
        fragmentParent = new UserProfileFragment();
        Bundle arguments = new Bundle();
        arguments.putString("backstack", backstack_name);
        current_backstack = backstack_name;
        fragmentParent.setArguments(arguments);
        return fragmentParent;
    }


    /**
     * Returns the last instance created by newInstance, or null if none has been created yet.
     */
    public static UserProfileFragment getInstance() {
        return fragmentParent;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // getArguments must be non-null here. A missing "id" gives 0.
        mUserId = getArguments().getInt("id");
        mUserName = (TextView)view.findViewById(R.id.user_name);
        mProfileImage = (ImageView)view.findViewById(R.id.user_image);
        mUserLevel = (TextView)view.findViewById(R.id.user_level);
        mLevel = (CircleProgressView) view.findViewById(R.id.level_progress);
        mLevel.setMaxValue(360);
        mFabIcon = (ImageView)view.findViewById(R.id.fab_icon);
        mLoader = (ProgressBar)view.findViewById(R.id.follow_loader);
        mFab = view.findViewById(R.id.fab_layout);
        // Tapping the fab before the profile has loaded does nothing. Otherwise the request starts
        // and the icon is swapped for the loader. Only the success paths of callFollowApi call
        // setFollowAction, which restores the icon.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUser == null) {
                    return;
                }
                callFollowApi();
                mFabIcon.setVisibility(View.INVISIBLE);
                mLoader.setVisibility(View.VISIBLE);
            }
        });
        // The elevation comes from an integer resource and is applied only on API 21 and later
        // (see clipAndElevate).
        clipAndElevate(mFab, getResources().getInteger(R.integer.fab_elevation));

        return view;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must come first because the three fetch calls below read retrofit. The four
        // requests run concurrently, so their views may fill in any order.
        initRetrofit();
        getUser(mUserId);
        getConnectionData();
        getBadgeData();
    }

    /**
     * The returned array is always the empty one created here. The real data arrives later in the
     * callback and goes to drawConnections.
     */
    private JsonArray getConnectionData(){
        JsonArray arrayList = new JsonArray();
        userController = retrofit.create(UserController.class);
        Call<JsonObject> caller = userController.getUserConnection(mUserId);
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A null body (for example a non-2xx status) is sent to onFailure wrapped in an
                // HttpException, which only logs.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                JsonArray connection_array  = response.body().getAsJsonArray("data");
                Log.d("ESTE ES EL RESULTADO", ""+connection_array);
                // The view can be destroyed before the response arrives. Drawing is skipped then,
                // because drawConnections calls getView().findViewById.
                if(getView() !=null) {
                    drawConnections(connection_array);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("SIMON WEY", "J");
            }
        });
        return arrayList;
    }
    /**
     * Mirrors getConnectionData for badges. The returned array is always empty, and the data
     * reaches drawTrophies asynchronously. Failures are ignored silently.
     */
    private JsonArray getBadgeData(){
        JsonArray arrayList = new JsonArray();
        userController = retrofit.create(UserController.class);
        Call<JsonObject> caller = userController.getUserBadge(mUserId);
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                JsonArray badge_array  = response.body().getAsJsonArray("data");

                if(getView() !=null) {
                    drawTrophies(badge_array);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
        return arrayList;
    }



    /**
     * Enqueues two calls on the same service: the profile and the similar-people list. Their
     * responses can arrive in either order.
     */
    public void getUser(int user_id){
        userController = retrofit.create(UserController.class);
        Call<JsonObject> caller = userController.getUserProfile(user_id);
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // This check comes before any view access, so a response arriving after the
                // fragment is detached changes nothing.
                if (!isAdded()) {
                    return;
                }
                // The response's "data" must be an array with at least one element. Only the first
                // element is used.
                JsonObject user = response.body().get("data").getAsJsonArray().get(0).getAsJsonObject();
                Log.d("User", ""+ user);
                mUser =new User(user);
                // Loads the avatar. When the image is set, this also starts the level ring
                // animation, which reads mUser, so mUser must be assigned first.
                setProfileImage(mUser.USER_IMAGE_URL );
                mUserName.setText(mUser.USER_NAME);
                mUserLevel.setText("Nivel " + mUser.LEVEL);
                // Copied here so setFollowAction below can show the pending (clock) state for
                // value 0.
                mOperationId = mUser.OPERATION_ID;
                Log.d("User operation id", ""+mUser.OPERATION_ID);
                if (mUser.PRIVACY_STATUS != 0 ){
                    if(mUser.USER_ID != Me.USER_ID){
                        if (mUser.IS_FRIEND){
                        }
                    }
                }
                // Runs only after mUser is set, because setFollowAction dereferences it.
                setFollowAction();

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("DOPUSER", "falloooooooo");
            }
        });
        Call<JsonObject> similar_people_caller = userController.getSimilarPeople(user_id);
        similar_people_caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                JsonArray similar_people = response.body().getAsJsonArray("data");
                // This guard skips drawing when the view is gone. Unlike the profile callback, it
                // does not check isAdded.
                if(getView() !=null) {
                    drawSimilarPeople(similar_people);
                }
                Log.d("PERSONAS SIMILARES", ""+similar_people);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("DOPUSER", "falloooooooo");
            }
        });

    }
    /**
     * Each element needs "user_id", "names" and "main_image". A missing field or JSON null makes
     * the Gson getters throw.
     */
    private void drawSimilarPeople(JsonArray similar_people){
        int margin = (int) getResources().getDimension(R.dimen.connections_margin);
        LinearLayout  people_container = (LinearLayout)getView().findViewById(R.id.similar_poeple_container);
        // A single LayoutParams object is shared by every item after the first, so only gaps get a
        // margin. With 3 people, item 0 keeps the default params while items 1 and 2 get
        // leftMargin = connections_margin.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i=0; i<similar_people.size();i++){
            final JsonObject user = similar_people.get(i).getAsJsonObject();
            SimilarPeopleView people_view = new SimilarPeopleView(getContext(), user.get("user_id").getAsInt(), user.get("names").getAsString(), user.get("main_image").getAsString(), this);
            people_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's user_id was captured when the view was built and is read again on
                    // tap.
                    performSegueToUserProfile(user.get("user_id").getAsInt());
                }
            });
            if (i>0){
                layoutParams.leftMargin = margin;
                people_view.setLayoutParams(layoutParams);
            }
            people_container.addView(people_view);
        }
        // Shows the empty container with the app logo cropped to a circle at half opacity. The
        // people container itself stays visible here.
        if (similar_people.size()==0){
            emptySimilarPeopleContainer = (LinearLayout)getView().findViewById(R.id.empty_similar_people_container);
            emptySimilarPeopleContainer.setVisibility(View.VISIBLE);
            emptySimilarPeopleImage = (ImageView)getView().findViewById(R.id.empty_similar_people_image);
            Glide.with(this)
                    .load(R.mipmap.dop_logo)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(emptySimilarPeopleImage){

                        @Override
                        protected void setResource(Bitmap resource) {
                            // Replaces Glide's default drawing so the bitmap is shown as a circle,
                            // with a rounded background behind it.
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            emptySimilarPeopleImage.setImageDrawable(circularBitmapDrawable);
                            emptySimilarPeopleImage.setAlpha(0.5f);
                            emptySimilarPeopleImage.setBackgroundResource(R.drawable.rounded_primary_background);
                        }
                    });
        }
    }
    /**
     * Each element needs "branch_id", "name" and "company_id". Margins follow the same
     * shared-LayoutParams pattern as drawSimilarPeople.
     */
    private void drawConnections(JsonArray connections){
        int margin = (int) getResources().getDimension(R.dimen.connections_margin);
        LinearLayout  connections_container = (LinearLayout)getView().findViewById(R.id.connections_container);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i=0; i<connections.size();i++){
            final JsonObject branch = connections.get(i).getAsJsonObject();
            ConnectionsView connection_view = new ConnectionsView(getContext(), branch.get("branch_id").getAsInt(), branch.get("name").getAsString(),branch.get("company_id").getAsInt(), this);
            connection_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the branch profile for the tapped item's branch_id.
                    performSegueToBranchProfile(branch.get("branch_id").getAsInt());
                }
            });
            if (i>0){
                layoutParams.leftMargin = margin;
                connection_view.setLayoutParams(layoutParams);
            }
            connections_container.addView(connection_view);
        }
        // The empty state loads a banner drawable into a circular bitmap at 0.7 alpha.
        if (connections.size()==0){
            emptyConnectionsContainer = (LinearLayout)getView().findViewById(R.id.empty_connections_container);
            emptyConnectionsContainer.setVisibility(View.VISIBLE);
            emptyConnectionsImage = (ImageView)getView().findViewById(R.id.empty_connections_image);
            Glide.with(this)
                    .load(R.drawable.provisional_banner)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(emptyConnectionsImage){

                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            emptyConnectionsImage.setImageDrawable(circularBitmapDrawable);
                            emptyConnectionsImage.setAlpha(0.7f);
                        }
                    });
        }
    }
    /**
     * Each element needs only "badge_id". Trophy views get no click listener.
     */
    private void drawTrophies(JsonArray rewards){
        int margin = (int) getResources().getDimension(R.dimen.connections_margin);
        LinearLayout  trophies_container = (LinearLayout)getView().findViewById(R.id.trophies_container);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i=0; i<rewards.size();i++){
            JsonObject reward = rewards.get(i).getAsJsonObject();
            TrophiesView trophy_view = new TrophiesView(getContext(), reward.get("badge_id").getAsInt(), this);
            if (i>0){
                layoutParams.leftMargin = margin;
                trophy_view.setLayoutParams(layoutParams);
            }
            trophies_container.addView(trophy_view);
        }
        // When there are no badges, the trophies container is hidden and a gray-tinted trophy is
        // shown at 0.3 opacity. The color filter applies to whatever drawable is set afterwards,
        // so the order of these two calls does not matter.
        if (rewards.size()==0){
            Log.d("SI estoy entrando", "AJA");
            trophies_container.setVisibility(View.GONE);
            emptyTrophiesContainer = (LinearLayout)getView().findViewById(R.id.empty_trophies_container);
            emptyTrophiesContainer.setVisibility(View.VISIBLE);
            emptyTrophiesImage = (ImageView)getView().findViewById(R.id.empty_trophies_image);
            emptyTrophiesImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.lightGray), PorterDuff.Mode.SRC_IN);
            emptyTrophiesImage.setImageResource(R.drawable.trophy_image);
            emptyTrophiesImage.setAlpha(0.3f);
        }

    }
    /**
     * Every request goes through OkHttp with HeaderInterceptor added. Bodies are parsed by Gson
     * into JsonObject against Utilities.DOP_URL.
     */
    private void initRetrofit(){
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor()).build();
        retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL).client(httpClient).build();
        userController =  retrofit.create(UserController.class);
    }

    /**
     * Does nothing when the view is gone. The ring animation lives inside setResource, so it runs
     * only if Glide delivers the bitmap.
     */
    public void setProfileImage(String user_profile_image) {
        if(getView()!=null) {
            Glide.with(this)
                    .load(user_profile_image)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(mProfileImage) {

                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            mProfileImage.setImageDrawable(circularBitmapDrawable);
                            //Level Animation
                            mMinExp = Constants.LEVELS.get(""+mUser.LEVEL);
                            mLevelUp = Constants.LEVELS.get("" + (mUser.LEVEL+1));
                            // The cast to float avoids integer division, which would give 0. For
                            // example, if the two level values were 100 and 200 and EXP were 150,
                            // this gives 360*(50/100) = 180 degrees, half the ring.
                            Float progress = 360*((float)(mUser.EXP-mMinExp)/(mLevelUp-mMinExp));
                            // Animates the ring from its current value to the computed angle over
                            // 1600 ms.
                            mLevel.setValueAnimated(progress , 1600);
                        }
                    });
        }
    }

    /**
     * Chooses the request from the cached IS_FRIEND flag: unfollow for a friend, follow otherwise.
     * mUser must be non-null, which the fab click handler ensures.
     */
    public void callFollowApi(){
        final UserParams userParams = new UserParams(mUser.USER_ID);
        if(mUser.IS_FRIEND){
            Call<JsonObject> caller = userController.setFriendUnfollow(userParams);
            caller.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    JsonObject object = response.body();
                    // For unfollow, "data" must be a JSON primitive. Its value is not used
                    // further.
                    String data = object.get("data").getAsString();

                    // Local state is updated before the isAdded check, so it stays consistent even
                    // if the fragment is detached. Value 5 makes setFollowAction show the follow
                    // icon.
                    mUser.IS_FRIEND = false;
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

        } else{
            Call<JsonObject> caller = userController.setFriendFollow(userParams);
            caller.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    JsonObject object = response.body();
                    JsonObject data = object.get("data").getAsJsonObject();
                    int operation_id = data.get("operation_id").getAsInt();
                    // Only operation_id 1 marks the user as a friend. Any other value is stored,
                    // and 0 makes setFollowAction show the clock icon.
                    mOperationId = operation_id;

                    if(operation_id == 1){
                        //Si se pudo crear el follow
                        mUser.IS_FRIEND = true;
                    }
                    // Sent after every successful follow response, whatever the operation_id, and
                    // before the isAdded check.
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
     * Fire-and-forget: the response body is read but not used, and failures are only logged.
     */
    public final void sendPushNotification(UserParams userParams){
        Call<JsonObject> caller = userController.sendPushNotification(userParams);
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
     * Hides the loader and picks the fab's look and icon. mUser must be non-null. Both transitions
     * go from white to white, so starting them causes no visible color change.
     */
    public void setFollowAction(){
        Log.d("FOlLOW ACTION","SET FOLLOW");
        ColorDrawable[] toFollowColor = {
                new ColorDrawable(getResources().getColor(R.color.white)),
                new ColorDrawable(getResources().getColor(R.color.white))
        };
        TransitionDrawable toFollowTransition = new TransitionDrawable(toFollowColor);
        ColorDrawable[] unfollowColor = {
                new ColorDrawable(getResources().getColor(R.color.white)),
                new ColorDrawable(getResources().getColor(R.color.white))
        };

        TransitionDrawable unfollowTransition = new TransitionDrawable(unfollowColor);
        mLoader.setVisibility(View.INVISIBLE);
        // USER_ID is compared with equals, so it is an object type. On the viewer's own profile
        // the fab is hidden.
        if(mUser.USER_ID.equals( Me.USER_ID)){
            mFab.setVisibility(View.INVISIBLE);
        } else if(mUser.IS_FRIEND){
            mFab.setBackgroundDrawable(toFollowTransition);
            toFollowTransition.startTransition(400);
            mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_connection));
            mFabIcon.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);
        }else{
            // For a non-friend, 0 shows the clock icon in the primary color. Any other value shows
            // the shapes icon in the accent color and makes the fab visible again.
            if (mOperationId == 0){
                mFab.setBackgroundDrawable(unfollowTransition);
                toFollowTransition.startTransition(400);
                mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_clock));
                mFabIcon.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);
            }else {
                mFab.setBackgroundDrawable(unfollowTransition);
                mFab.setVisibility(View.VISIBLE);
                unfollowTransition.startTransition(400);
                mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shapes));
                mFabIcon.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
            }
        }
        // Restores the icon hidden by the fab click handler in every branch.
        mFabIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Does nothing below API 21. Otherwise it sets the elevation and clips the view to an oval
     * that matches its size each time the outline is queried.
     */
    public void clipAndElevate(View view, int elevation){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            view.setElevation(elevation );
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
     * The host activity must be a NavigationActivity. newInstance overwrites the static
     * fragmentParent. setArguments then replaces its "backstack" bundle with one holding only
     * "id".
     */
    public void performSegueToUserProfile(int user_id){

        FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        NavigationActivity parent = (NavigationActivity) getActivity();
        UserProfileFragment toFragment = newInstance(current_backstack);
        Bundle parameters = new Bundle();
        parameters.putInt("id", user_id);
        toFragment.setArguments(parameters);
        // add, not replace, keeps this profile underneath in the current page's container.
        // Pressing back pops the entry recorded under current_backstack.
        transaction.add(parent.getCurrentPage(), toFragment);
        transaction.addToBackStack(current_backstack);
        transaction.commit();
    }
    /**
     * Same navigation as performSegueToUserProfile, but pushes a BranchProfileFragment with the
     * branch id under the "id" key.
     */
    public void performSegueToBranchProfile(int branch_id){

        FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        NavigationActivity parent = (NavigationActivity) getActivity();
        BranchProfileFragment toFragment = BranchProfileFragment.newInstance(current_backstack);
        Bundle parameters = new Bundle();
        parameters.putInt("id", branch_id);
        toFragment.setArguments(parameters);
        transaction.add(parent.getCurrentPage(), toFragment);
        transaction.addToBackStack(current_backstack);
        transaction.commit();
    }


}
