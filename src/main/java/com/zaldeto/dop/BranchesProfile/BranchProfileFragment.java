/*
 * Shows one branch's profile: the header, logo, name, map, follow button, coupons and loyalty
 * cards. onCreateView reads the branch id from the arguments, finds the views and wires the
 * buttons, then initRetrofit builds the HTTP client and starts the branch and coupon requests
 * together. When the branch response arrives it fills mBranch, and mBranch then drives the images,
 * name, map, follow button and the loyalty request. Until then mBranch is null, so both button
 * handlers return early. Each network callback checks getView() or isAdded() before touching
 * views, because the fragment's view can be gone when a response lands.
 */
package com.zaldeto.dop.BranchesProfile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.Campaign.Campaign;
import com.zaldeto.dop.Campaign.Loyalty;
import com.zaldeto.dop.Dashboard.ToExpireCoupon;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.DopLightTextView;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.Utilities;

import okhttp3.OkHttpClient;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BranchProfileFragment extends BaseFragment
{

    /**
     * Built once in initRetrofit. The follow, coupon and loyalty calls all use branchController,
     * so initRetrofit must have run before any of them.
     */
    Retrofit retrofit;
    BranchController branchController;

    protected ImageView mProfileImage;
    protected ImageView mHeaderImage;

    protected TextView mBranchName;
    protected TextView mBranchAbout;

    // Subcategory image to use
    protected ImageView subcategoryIcon;

    // Branch ID to get from arguments.
    int mBranchId;

    // Profile
    Branch mBranch;
    /**
     * Static, so every instance shares it, and each newInstance call overwrites it with the name
     * it was given.
     */
    static String current_backstack;

    // Coupons and loyalty variables
    private JsonArray campaigns;
    /**
     * Each holds the "data" array of its latest response and is replaced whole, not merged, when a
     * response arrives.
     */
    private JsonArray loyalties;

    // Loyalty and coupons views
    protected DopLightTextView no_loyalty_message;
    protected RelativeLayout no_loyalty_placeholder;
    protected DopLightTextView no_campaigns_message;

    // Location
    protected FloatingActionButton callButton;
    protected LinearLayout locationsLayout;
    protected ImageView map;

    // FABS
    protected ImageView mFabIcon;
    protected ProgressBar mLoader;
    protected View mFab;

    private Bundle savedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_branch_profile, container, false);
        this.savedInstanceState = savedInstanceState;

        // Get my arguments for the profile to show
        mBranchId = getArguments().getInt("id");

        // Get views
        mProfileImage = (ImageView) view.findViewById(R.id.branch_image);
        mHeaderImage = (ImageView) view.findViewById(R.id.header_image);
        mBranchName = (TextView) view.findViewById(R.id.branch_name);
        mBranchAbout = (TextView) view.findViewById(R.id.branch_about);
        subcategoryIcon = (ImageView) view.findViewById(R.id.subcategory_icon);
        map = (ImageView) view.findViewById(R.id.map);
        callButton = (FloatingActionButton) view.findViewById(R.id.call_button);

        // Location stuff
        locationsLayout = (LinearLayout) view.findViewById(R.id.locations_layout);
        // The locations block starts hidden.
        locationsLayout.setVisibility(View.GONE);

        // FAB Icons
        mFabIcon = (ImageView) view.findViewById(R.id.fab_icon);
        mLoader = (ProgressBar) view.findViewById(R.id.follow_loader);

        // FAB layout
        mFab = view.findViewById(R.id.fab_layout);
        mFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click before the branch profile arrives does nothing, since callFollowApi
                // reads mBranch.branch_id.
                if (mBranch == null)
                {
                    return;
                }
                callFollowApi();
                // While the request is pending, the spinner replaces the icon. setFollowAction
                // swaps them back once a response with a body comes in.
                mFabIcon.setVisibility(View.INVISIBLE);
                mLoader.setVisibility(View.VISIBLE);
            }
        });

        callButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mBranch == null)
                {
                    return;
                }
                // The confirmation dialog shows the phone number as its title. ACTION_DIAL only
                // opens the dialer with the number filled in and does not place the call itself.
                new AlertDialog.Builder(getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(mBranch.phone)
                        .setMessage("\u00bfQuieres llamar a " + mBranch.name + "?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                String number = mBranch.phone;
                                Uri call = Uri.parse("tel:" + number);
                                Intent surf = new Intent(Intent.ACTION_DIAL, call);
                                getContext().startActivity(surf);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

            }
        });

        // The elevation comes from an integer resource, and on Lollipop and later the FAB is
        // clipped to an oval.
        clipAndElevate(mFab, getResources().getInteger(R.integer.fab_elevation));

        // This comes after every findViewById, because it starts requests whose callbacks write to
        // these views.
        initRetrofit();
        return view;
    }

    // Get the actual branch
    public void getBranch(int branch_id)
    {
        branchController = retrofit.create(BranchController.class);
        Call<JsonObject> caller = branchController.getBranchProfileWithSuccess(branch_id);
        caller.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                // A missing body or an empty "data" array is routed to onFailure, which only logs.
                // The profile then keeps its placeholders and mBranch stays null.
                if (response.body() == null || response.body().getAsJsonArray("data").size() == 0)
                {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // If the view was destroyed before the response arrived, nothing is applied and
                // mBranch is not set.
                if (getView() != null)
                {
                    // Only the first element of the "data" array is used as the branch.
                    JsonObject branch = response.body().get("data").getAsJsonArray().get(0).getAsJsonObject();
                    mBranch = new Branch(branch);
                    // Load the branch

                    // Set the branch logo
                    setProfileImage(mBranch.logo);

                    // Set the header image
                    setBannerImage(mBranch.banner);

                    // Set the text for name
                    mBranchName.setText(mBranch.name);

                    // Builds the static map from the category id and coordinates, and makes it
                    // open navigation when tapped.
                    setLocation(mBranch.category_id, mBranch.latitude, mBranch.longitude);

                    // Hide/show appropriate follow button
                    setFollowAction();

                    // The loyalty strip names this branch when it has none, so it loads once mBranch is this one
                    getLoyaltyThread(mBranchId);

                    try
                    {
                        // The subcategory id is turned into a string for the lookup. If the lookup
                        // throws JSONException, the trace is printed and the icon keeps its layout
                        // image.
                        int subcategory_icon = Utilities.getSubcategoryImage("" + mBranch.subcategory_id);
                        subcategoryIcon.setImageResource(subcategory_icon);
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                Log.d("DOPUSER", "falloooooooo");
            }
        });
    }

    public void initRetrofit()
    {
        // Every request made through this client passes through HeaderInterceptor.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();
        // Created here so getCoupons, started just below, has a controller. getBranch creates its
        // own from the same Retrofit instance.
        branchController = retrofit.create(BranchController.class);

        // The branch and coupon requests run in parallel. The loyalty request waits for the branch
        // response instead.
        getBranch(mBranchId);

        getCampaignsThread(mBranchId);
    }

    // Set the image
    public void setProfileImage(String logo)
    {
        // The URL is the image base, the company id, a slash and the file name. Company 7 with
        // logo "a.png" gives the base followed by "7/a.png".
        String imageURL = Utilities.DOP_IMAGES_URL + mBranch.company_id + "/" + logo;

        // No load starts once the view is gone.
        if(getView() != null)
        {
            Glide.with(this).
                    load(imageURL).
                    asBitmap().
                    centerCrop().
                    into(new BitmapImageViewTarget(mProfileImage)
                    {
                        @Override
                        protected void setResource(Bitmap resource)
                        {
                            // The bitmap arrives later, so the view is checked again before the
                            // image is wrapped in a circular RoundedBitmapDrawable and shown in
                            // place of the square bitmap.
                            if(getView() != null)
                            {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                mProfileImage.setImageDrawable(circularBitmapDrawable);
                            }
                        }
                    });
        }
    }

    public void setBannerImage(String banner)
    {
        // Uses the same URL scheme as the logo, with the banner file name.
        String imageURL = Utilities.DOP_IMAGES_URL + mBranch.company_id + "/" + banner;
        Glide.with(this)
                .load(imageURL).listener(new RequestListener<String, GlideDrawable>()
        {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
            {
                // Returning false leaves the failure to Glide's own handling, so the target is not
                // taken over by this listener.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
            {
                if(getView() != null)
                {
                }

                // Returning false lets Glide set the loaded drawable on mHeaderImage itself.
                return false;
            }
        })
                .placeholder(R.drawable.provisional_banner)
                .into(mHeaderImage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Adds only the "backstack" argument. mBranchId is read from an "id" argument, which this
     * factory does not add.
     */
    public static BranchProfileFragment newInstance(String backstack_name)
    {
        BranchProfileFragment fragmentParent = new BranchProfileFragment();
        Bundle arguments = new Bundle();
        arguments.putString("backstack", backstack_name);
        current_backstack = backstack_name;
        fragmentParent.setArguments(arguments);
        return fragmentParent;
    }

    /*
        FOOTER STUFF
     */

    public void setFollowAction()
    {
        // Hides the spinner first, whichever state is drawn next.
        mLoader.setVisibility(View.INVISIBLE);

        // Each TransitionDrawable fades between the two colors of its array. Here both colors are
        // white, so the visible difference between states is the icon and its tint.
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

        // A followed branch shows the connection icon tinted primary. An unfollowed one shows the
        // shapes icon tinted accent.
        if (mBranch.following)
        {
            mFab.setBackgroundDrawable(toFollowTransition);
            toFollowTransition.startTransition(400);
            mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_connection));
            mFabIcon.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);
        } else
        {
            mFab.setBackgroundDrawable(unfollowTransition);
            unfollowTransition.startTransition(400);
            mFabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shapes));
            mFabIcon.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
        }

        // Shows the icon again after the click handler hid it.
        mFabIcon.setVisibility(View.VISIBLE);
    }

    public void callFollowApi()
    {
        // The request carries the id of the branch held in mBranch, not mBranchId from the
        // arguments.
        BranchParams branchParams = new BranchParams(mBranch.branch_id);
        Call<JsonObject> caller = branchController.followBranchWithSuccess(branchParams);
        caller.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.body() == null)
                {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Once the fragment is detached, the response is dropped and neither the flag nor
                // the button is changed.
                if (!isAdded())
                {
                    return;
                }
                // "data" is read as a string. "following" sets the flag to true and "unfollowing"
                // sets it to false. Any other value leaves the flag as it was, but the button is
                // still redrawn.
                String message = response.body().get("data").getAsString();
                if (message.equals("following"))
                {
                    // Change call to action accordingly
                    mBranch.following = true;
                } else if (message.equals("unfollowing"))
                {
                    // Change call to action accordingly
                    mBranch.following = false;
                }

                setFollowAction();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                Log.d("DOPUSER", "falloooooooo");
            }
        });
    }

    public void clipAndElevate(View view, int elevation)
    {
        // Below Lollipop the view is left as it is, with no elevation and no clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            view.setElevation(elevation);
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider()
            {
                @Override
                public void getOutline(View view, Outline outline)
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    {
                        // The oval fills the view's bounds, so a square view is clipped to a
                        // circle.
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                }
            };
            view.setOutlineProvider(viewOutlineProvider);
            view.setClipToOutline(true);
        }
    }


    /*
        Coupon Thread
     */
    protected void getCampaignsThread(final int branch_id)
    {
        // doInBackground only enqueues the call, which returns at once, so the task finishes
        // almost immediately. Retrofit delivers the response through the callback in getCoupons.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                if (getView() != null)
                {
                }
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                getCoupons(branch_id);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {

            }
        }.execute();
    }

    public void getCoupons(int branch_id)
    {

        // Fetches the coupon timeline for the given branch id.
        Call<JsonObject> consult = branchController.getBranchCouponTimeline(branch_id);
        consult.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.body() == null)
                {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The whole "data" array replaces campaigns, then the coupon views are built from
                // it.
                JsonArray array_list = response.body().getAsJsonArray("data");
                campaigns = array_list;
                // Draw coupons
                drawCoupons();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                Log.d("RESULT", "FAILED");
            }
        });
    }

    public void drawCoupons()
    {
        // Without a view, the response is kept in campaigns but nothing is drawn.
        if (getView() != null)
        {
            int margin = (int) getResources().getDimension(R.dimen.trending_coupons_margin);
            int width = (int) getResources().getDimension(R.dimen.trending_coupons_width);

            // Add all our campaigns to scrollview
            LinearLayout campaign_scroll = (LinearLayout) getView().findViewById(R.id.campaign_scroll);

            ToExpireCoupon coupon_view;
            // A single LayoutParams instance is shared by every coupon view, and each pass through
            // the loop sets the same margins on it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < campaigns.size(); i++)
            {
                // Each element of the array becomes a Campaign and then a ToExpireCoupon card,
                // which receives this fragment.
                Campaign campaign = new Campaign(campaigns.get(i).getAsJsonObject());

                coupon_view = new ToExpireCoupon(getContext(), campaign, this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    coupon_view.setElevation(12);

                layoutParams.leftMargin = margin;
                layoutParams.bottomMargin = 10;
                coupon_view.setLayoutParams(layoutParams);

                campaign_scroll.addView(coupon_view);
            }

            // An empty array adds no cards and shows the no-campaigns message instead.
            if (campaigns.size() == 0)
            {
                no_campaigns_message = (DopLightTextView) getView().findViewById(R.id.no_campaigns_message);
                no_campaigns_message.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
        Loyalty thread
     */

    protected void getLoyaltyThread(final int branch_id)
    {
        // Works like the coupon task: it only enqueues getLoyalty, and the drawing happens in the
        // Retrofit callback.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                if (getView() != null)
                {
                }
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                getLoyalty(branch_id);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {

            }
        }.execute();
    }

    public void getLoyalty(int branch_id)
    {

        Call<JsonObject> consult = branchController.getBranchLoyaltyTimeline(branch_id);
        consult.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.body() == null)
                {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The "data" array is logged, then it replaces loyalties.
                JsonArray array_list = response.body().getAsJsonArray("data");
                Log.d("Data de loyalty", "" + array_list);
                loyalties = array_list;
                // Draw loyalty cards
                drawLoyalty();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                Log.d("RESULT", "FAILED");
            }
        });
    }

    public void drawLoyalty()
    {
        // Without a view, nothing is drawn and the empty-state message is not set.
        if (getView() != null)
        {
            int margin = (int) getResources().getDimension(R.dimen.trending_coupons_margin);
            int width = (int) getResources().getDimension(R.dimen.loyalty_view_width);

            // Add all our loyalties to scrollview
            LinearLayout loyalty_scroll = (LinearLayout) getView().findViewById(R.id.loyalty_scroll);

            LoyaltyView loyalty_view;
            // As with coupons, one LayoutParams instance is reused for every loyalty card.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            Log.d("Loyalties", "" + loyalties);
            for (int i = 0; i < loyalties.size(); i++)
            {
                // Each element becomes a Loyalty and then a LoyaltyView card, which receives this
                // fragment.
                Loyalty loyalty = new Loyalty(loyalties.get(i).getAsJsonObject());

                loyalty_view = new LoyaltyView(getContext(), loyalty, this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    loyalty_view.setElevation(12);

                layoutParams.leftMargin = margin;
                layoutParams.bottomMargin = 10;
                loyalty_view.setLayoutParams(layoutParams);

                loyalty_scroll.addView(loyalty_view);

            }

            // An empty list shows the placeholder and a message built around the branch name from
            // mBranch.
            if (loyalties.size() == 0)
            {
                no_loyalty_placeholder = (RelativeLayout) getView().findViewById(R.id.no_loyalty_placeholder);
                no_loyalty_placeholder.setVisibility(View.VISIBLE);
                no_loyalty_message = (DopLightTextView) getView().findViewById(R.id.no_loyalty_message);
                no_loyalty_message.setText("!" + mBranch.name + " a\u00fan no cuenta con programa de lealtad!");
            }
        }

    }

    // Set the location of our map
    public void setLocation(int category_id, final float latitude, final float longitude)
    {

        // The static map request is 600x300 with road map tiles. Its marker icon is picked by
        // category id and placed at latitude,longitude. For example, 19.4 and -99.1 become
        // "19.4,-99.1" in the marker parameter.
        String map_url = "https://maps.googleapis.com/maps/api/staticmap?" +
                "size=600x300&" +
                "maptype=roadmap" +
                "&markers=icon:http://203.0.113.20/markers/" + category_id + ".png%7Clabel:S%7C" + latitude + "," + longitude +
                "&key=YOUR_API_KEY";

        // The map image is center-cropped and fades in once loaded.
        Glide.with(getContext()).
                load(map_url).
                centerCrop().
                crossFade().
                into(map);

        map.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap starts turn-by-turn navigation to the same coordinates. setPackage limits
                // the intent to the Maps app, so startActivity throws ActivityNotFoundException
                // when that app is absent.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                getContext().startActivity(mapIntent);
            }
        });

    }

    public void getSubcategoryImage()
    {

    }

}
