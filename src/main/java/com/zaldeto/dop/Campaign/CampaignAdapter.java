/*
 * Adapts a Gson array of campaign objects to grid cells and handles like and share taps. Each
 * getView call parses its row into a new Campaign, fills the logo, description and like count, and
 * tints the heart by user_like. Liking is optimistic: likeCoupon flips the heart and count at once
 * through setCouponLike or removeCouponLike, sends the request, and undoes the flip if the call
 * fails or returns no body. The array is held by reference, so rows appended by AllCampaigns
 * appear after notifyDataSetChanged.
 */
package com.zaldeto.dop.Campaign;

import com.zaldeto.dop.Utilities.Utilities;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.BounceInterpolator;
import com.zaldeto.dop.Utilities.DopLightTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class CampaignAdapter extends BaseAdapter {

    /**
     * The same array instance the caller passes in, not a copy.
     */
    protected JsonArray data;
    private Activity activity;
    /**
     * Overwritten by every getView call; listeners re-read rows with getItem(position) instead of
     * using it.
     */
    private Campaign campaign;
    private CouponController couponController;


    public CampaignAdapter(JsonArray data, Activity activity, CouponController couponController) {
        this.activity = activity;
        this.data = data;
        this.couponController = couponController;
    }


    @Override
    public int getCount() {
        // Counts raw array elements, so the grid grows as soon as elements are appended.
        return data.size();
    }

    @Override
    public Campaign getItem(int position) {
        // A fresh Campaign on every call with no caching, so each bind and tap re-parses the JSON.
        JsonObject campaign_json = data.get(position).getAsJsonObject();
        Campaign campaign = new Campaign(campaign_json);
        return campaign;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ImageView logo;
        DopLightTextView description;
        DopLightTextView total_likes;

        View v = view;
        // Only new cells are inflated and sized; recycled views keep the minimum height set here.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.view_coupon, viewGroup, false);
            v.measure(0,0);
            // measure(0,0) gives the natural size with no constraints; the height is 1.8 times
            // that width, so a 200 px wide layout gets at least 360 px.
            int height = (int) (v.getMeasuredWidth() * 1.8);

            v.setMinimumHeight(height);
        }

        campaign = getItem(position);

        logo = (ImageView) v.findViewById(R.id.logo);
        description = (DopLightTextView) v.findViewById(R.id.description);
        total_likes = (DopLightTextView) v.findViewById(R.id.likes);
        // The logo URL is the image base, the company id, a slash and the logo file name.
        String branch_logo_url = Utilities.DOP_IMAGES_URL + campaign.company_id + "/" + campaign.logo;

        if (v!=null){
            Glide.with(activity.getBaseContext()).load(branch_logo_url).centerCrop().crossFade().into(logo);
            description.setText(campaign.getDescription());

            total_likes.setText(""+campaign.getTotal_likes());
            LinearLayout likes_container = (LinearLayout) v.findViewById(R.id.like_container);
            final ImageView heart = (ImageView) v.findViewById(R.id.heart);

            // The initial tint comes from the server's user_like flag; later taps read the tint
            // itself.
            if (campaign.user_like){
                heart.setColorFilter(Utilities.dopColor, PorterDuff.Mode.SRC_IN);
            }
            else {
                heart.setColorFilter(Utilities.lightGrayColor, PorterDuff.Mode.SRC_IN);
            }
            likes_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the row by position, so the like targets the campaign shown at tap
                    // time.
                    likeCoupon(getItem(position), heart, total_likes);
                }
            });
            LinearLayout take_container = (LinearLayout) v.findViewById(R.id.take_container);
            final ImageView take = (ImageView) v.findViewById(R.id.take);
            take_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation bounce = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.bounce);
                    BounceInterpolator interpolator = new BounceInterpolator(0.2, 20);
                    bounce.setInterpolator(interpolator);
                    take.startAnimation(bounce);
                    Campaign item = getItem(position);
                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                    // Shares a fixed link with the campaign's description as title and its logo as
                    // image, through the native share dialog.
                    builder = builder.setContentUrl(Uri.parse("http://www.app.example"))
                            .setContentTitle(item.description)
                            .setImageUrl(Uri.parse(Utilities.DOP_IMAGES_URL+item.company_id+"/"+item.logo));
                    ShareDialog dialog = new ShareDialog(activity);
                    dialog.show(builder.build(),ShareDialog.Mode.NATIVE);
                }
            });

        }

        return v;
    }

    // ----- L I K E  -----
    public void likeCoupon(final Campaign campaign, final ImageView heart, final TextView likes){
        CouponParams couponParams = new CouponParams(campaign.id);
        PorterDuffColorFilter color = new PorterDuffColorFilter(Utilities.dopColor, PorterDuff.Mode.SRC_IN);
        final boolean wasLiked;

        // The liked state is inferred by comparing the heart's current filter with a brand-color
        // filter; any other filter counts as not liked.
        if (!heart.getColorFilter().equals(color)){
            // The UI flips before the request so the tap responds at once.
            setCouponLike(heart, likes);
            wasLiked = true;
        }
        else { // remove
            removeCouponLike(heart, likes);
            wasLiked = false;
        }

        // The same request is sent for like and unlike; it carries only the coupon id.
        Call<JsonObject> data = couponController.likeCoupon(couponParams);
        data.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    // A missing body is treated as failure, which reverts the change.
                    onFailure(call, new HttpException(response));
                    return;
                }
                JsonObject data = response.body();
                Log.d("LIKE MESSAGE", "LIKE ASIGNADO :" + data);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Undoes the optimistic flip by applying the opposite change.
                if (wasLiked){ // if it was set to liked now removed
                    removeCouponLike(heart, likes);
                }
                else{ // if it was non like now liked
                    setCouponLike(heart, likes);
                }
            }
        });
    }

    public void setCouponLike(ImageView heart, TextView likes ){
        Animation bounce = AnimationUtils.loadAnimation(activity, R.anim.bounce);
        BounceInterpolator interpolator = new BounceInterpolator(0.2, 20);
        bounce.setInterpolator(interpolator);
        heart.startAnimation(bounce);
        heart.setColorFilter(Utilities.dopColor, PorterDuff.Mode.SRC_IN);
        // The count is parsed from the label text, so it must hold a plain integer: "12" becomes
        // "13".
        int totalLikes = Integer.parseInt(likes.getText().toString())+1;
        likes.setText(String.valueOf(totalLikes));


    }
    /**
     * Mirror of setCouponLike without the animation: "13" becomes "12" and the heart turns gray.
     */
    public void removeCouponLike(ImageView heart, TextView likes ){
        int totalLikes = Integer.parseInt(likes.getText().toString())-1;
        likes.setText(String.valueOf(totalLikes));
        heart.setColorFilter(Utilities.lightGrayColor, PorterDuff.Mode.SRC_IN);


    }


}
