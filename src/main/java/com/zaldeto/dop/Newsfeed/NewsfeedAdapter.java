/*
 * Binds rows of a ListView to a JsonArray that it shares with the fragment, so rows the fragment
 * appends show up after notifyDataSetChanged. getItem parses a new Newsfeed from the JSON element
 * on each call. getView fills the row's texts, its heart tint and its Glide images, and sets click
 * handlers. Those handlers re-read the item by position and then either push a profile fragment or
 * toggle a like. A like updates the heart and the count before the request is sent, and the
 * callback reverts them if the request fails.
 */
package com.zaldeto.dop.Newsfeed;

import com.zaldeto.dop.Utilities.Utilities;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.R;
import com.zaldeto.dop.User.UserProfileFragment;
import com.zaldeto.dop.Utilities.BounceInterpolator;
import com.zaldeto.dop.Utilities.DopLightTextView;
import com.zaldeto.dop.Utilities.TimeAgo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Class that handles the Newsfeed template and their listener.
 */

public class NewsfeedAdapter extends BaseAdapter {

    /**
     * Overwritten on every getView and on every like click, so it holds whichever row was touched
     * last. The click handlers therefore fetch their own item by position.
     */
    Newsfeed newsfeed;

    boolean empty = false;

    NewsfeedController newsfeedController;

    protected Activity activity;

    protected JsonArray data;

    public NewsfeedAdapter (Activity activity, JsonArray data, NewsfeedController newsfeedController){
        this.activity = activity;
        this.data = data;
        if ( this.data.size() == 0)
            empty = true;
        this.newsfeedController = newsfeedController;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Builds a new object each time, so changes to a returned Newsfeed are not kept in the array.
     */
    @Override
    public Newsfeed getItem(int position) {
        //Recover the JsonObject
        JsonObject recover_newsfeed = data.get(position).getAsJsonObject();
        Newsfeed newsfeed = new Newsfeed(recover_newsfeed);
        return newsfeed;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Views are recycled, so every text, tint and listener below is set again on each call
        // rather than only when the row is inflated.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.newsfeed_rows, null);
        }
        newsfeed = getItem(position);

        // The logo path is the images base URL, then the company id, then the logo file name; a
        // company_id of 12 and a logo "a.png" give the base URL followed by "12/a.png".
        String branch_logo_url = Utilities.DOP_IMAGES_URL + newsfeed.company_id + "/" + newsfeed.branch_image;

        final ImageView user_image = (ImageView) v.findViewById(R.id.user_image);

        Glide.with(activity)
                .load(newsfeed.main_image)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(user_image) {
                    // Wraps the loaded bitmap in a RoundedBitmapDrawable set to circular, so the
                    // user picture is shown as a circle.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        user_image.setImageDrawable(circularBitmapDrawable);
                    }
                });

        ImageView branch_image = (ImageView) v.findViewById(R.id.branch_logo);
        branch_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures position and parses the item again, instead of reading the
                // shared field, which may by now hold another row.
                performSegueToBranchProfile(getItem(position));
            }
        });

        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                performSegueToUserProfile(getItem(position));
            }
        });

        Glide.with(activity).load(branch_logo_url)
                .centerCrop()
                .crossFade()
                .into(branch_image);

        final TextView user_name = (TextView) v.findViewById(R.id.user_name);

        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                performSegueToUserProfile(getItem(position));
            }
        });

        final TextView branch_name = (TextView) v.findViewById(R.id.branch_name);

        branch_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                performSegueToBranchProfile(getItem(position));
            }
        });

        final TextView likes = (TextView) v.findViewById(R.id.likes);

        branch_name.setText(newsfeed.branch_name);

        likes.setText(newsfeed.likes);

        RelativeLayout likes_container = (RelativeLayout) v.findViewById(R.id.like_container);

        final ImageView heart = (ImageView) v.findViewById(R.id.heart);

        likes_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refreshes the shared field from this row's position so that the like goes to
                // this row's coupon.
                newsfeed = getItem(position);
                likeCoupon(newsfeed, heart, likes);

            }
        });

        // This tint is the like state that likeCoupon reads back: a dopColor SRC_IN filter means
        // liked, and any other filter means not liked.
        if (newsfeed.user_like)
            heart.setColorFilter(Utilities.dopColor, android.graphics.PorterDuff.Mode.SRC_IN);
        else
            heart.setColorFilter(Utilities.lightGrayColor, android.graphics.PorterDuff.Mode.SRC_IN);

        DopLightTextView date_text = (DopLightTextView) v.findViewById(R.id.date_text);

        date_text.setText(TimeAgo.getFriendlyDate(newsfeed.used_date));

        user_name.setText(newsfeed.getUser_name());

        return v;
    }

//It liked the coupon sending a like to the server
    public void likeCoupon(final Newsfeed newsfeed, final ImageView heart, final TextView likes){

        // Only clients_coupon_id and the fixed date string are set; the offset and used_date
        // fields keep their defaults.
        NewsfeedParams newsfeedParams = new NewsfeedParams("2016-08-20", newsfeed.clients_coupon_id);

        PorterDuffColorFilter color = new PorterDuffColorFilter(Utilities.dopColor, android.graphics.PorterDuff.Mode.SRC_IN);
        final boolean liked;
        // Compares the heart's current filter with a new dopColor SRC_IN filter to decide the
        // direction. The heart and the count change at once, before the server answers.
        if (!heart.getColorFilter().equals(color)) {

            setCouponLike(heart, likes);
            liked = true;

        }

        else{

            removeCouponLike(heart, likes);
            liked = false;
        }
        Call<JsonObject> data = newsfeedController.likeFriendActivityWithSuccess(newsfeedParams);

        data.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // A response with no body, such as an error status, goes to onFailure so that the
                // change on screen is undone.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                JsonObject data = response.body();
                Log.d("LIKE MESSAGE", "LIKE ASIGNADO :" + data);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // Revert the optimistic change made before the request
                if (liked)
                    removeCouponLike(heart, likes);
                else
                    setCouponLike(heart, likes);
            }
        });

    }

//Set the coupon like making the animation, and increasing the number of like in 1.
    public void setCouponLike (ImageView heart, TextView likes){


        final Animation bounce = AnimationUtils.loadAnimation(activity, R.anim.bounce);
        BounceInterpolator interpolator = new BounceInterpolator(.2, 20);
        bounce.setInterpolator(interpolator);
        heart.startAnimation(bounce);

        heart.setColorFilter(Utilities.dopColor, android.graphics.PorterDuff.Mode.SRC_IN);

        int totalLikes = Integer.parseInt(likes.getText().toString())+1;

        likes.setText((String.valueOf(totalLikes)));

    }

//Remove the coupon like and decrease the number of likes in 1.
    public void removeCouponLike(ImageView heart, TextView likes){

        int totalLikes = Integer.parseInt(likes.getText().toString()) - 1;

        likes.setText(String.valueOf(totalLikes));

        heart.setColorFilter(Utilities.lightGrayColor, android.graphics.PorterDuff.Mode.SRC_IN);
    }

    public void setNewsfeedRow (Newsfeed newsfeed){

    }

    /**
     * Needs the activity to be a FragmentActivity. The profile fragment is added on top of
     * root_frame_newsfeed rather than replacing it, so the feed stays underneath. Adding it to the
     * "newsfeed" back stack makes Back pop it with the reverse animations. The profile reads the
     * user id from its "id" argument.
     */
    public void performSegueToUserProfile(final Newsfeed item){
        
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);

        UserProfileFragment toFragment = UserProfileFragment.newInstance("newsfeed");

        Bundle parameters = new Bundle();

        parameters.putInt("id", item.user_id);
        toFragment.setArguments(parameters);

        transaction.add(R.id.root_frame_newsfeed, toFragment);

        transaction.addToBackStack("newsfeed");

        transaction.commit();
        
    }
    /**
     * Works like the user segue but opens a BranchProfileFragment and passes the row's branch_id
     * as "id".
     */
    public void performSegueToBranchProfile (final Newsfeed item){
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);

        BranchProfileFragment toFragment = BranchProfileFragment.newInstance("newsfeed");

        Bundle parameters = new Bundle();

        parameters.putInt("id", item.branch_id);
        toFragment.setArguments(parameters);

        transaction.add(R.id.root_frame_newsfeed, toFragment);

        transaction.addToBackStack("newsfeed");

        transaction.commit();
    }
}
