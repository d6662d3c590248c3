/*
 * Card for a trending campaign with its description, like count, logo, like toggle and share
 * button. A tap on the body reports the view and opens the coupon modal. The like area toggles the
 * like at once and rolls it back on failure, and the share area opens a native share dialog. The
 * count text and the heart's color filter are the card's record of the like state: likeCoupon
 * reads the filter to pick a direction, while setCouponLike and removeCouponLike rewrite the count
 * text and copy the result into campaign.
 */
package com.zaldeto.dop.Dashboard;

import com.zaldeto.dop.Utilities.Utilities;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.Campaign.Campaign;
import com.zaldeto.dop.Campaign.CouponController;
import com.zaldeto.dop.Campaign.CouponParams;
import com.zaldeto.dop.ExchangeQR.ReadQRActivity;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.BounceInterpolator;
import com.zaldeto.dop.Utilities.DopLightTextView;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.SimpleModal;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TrendingCoupon extends CardView {
    private EventBus bus;
    SupportMapFragment mapFragment;
    Campaign campaign;
    ImageView heart;
    DopLightTextView likes_text;
    Retrofit retrofit;
    CouponController couponController;
    Context mContext;
    public Fragment fragment;
    Bundle savedInstanceState;

    public TrendingCoupon(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public TrendingCoupon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs initRetrofit before init so couponController is ready before any listener that init
     * wires can fire. The XML constructors set none of the fields and build no content.
     */
    public TrendingCoupon(Context context, Campaign campaign, Fragment fragment, Bundle savedInstanceState) {
        super(context, null, 0);
        mContext = context;
        this.fragment = fragment;
        this.savedInstanceState = savedInstanceState;
        this.campaign = campaign;

        initRetrofit();
        init();
    }

    /**
     * Per-card OkHttp client with HeaderInterceptor and a Retrofit instance on the shared base
     * URL; couponController serves likeCoupon and setSeen.
     */
    public void initRetrofit() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(Utilities.DOP_URL)
            .client(httpClient)
            .build();

        couponController = retrofit.create(CouponController.class);
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CardView current_view = (CardView)inflater.inflate(R.layout.view_coupon, this, true);

        DopLightTextView description = (DopLightTextView) current_view.findViewById(R.id.description);
        description.setText(campaign.description);

        likes_text = (DopLightTextView) current_view.findViewById(R.id.likes);

        // The count must start as a plain integer string, because setCouponLike and
        // removeCouponLike parse this text to get the next value.
        String total_likes = String.valueOf(campaign.total_likes);
        likes_text.setText(total_likes);

        String imageURL = Utilities.DOP_IMAGES_URL + campaign.company_id + "/" + campaign.logo;
        downloadLogo(imageURL, current_view);

        final LinearLayout linear_view = (LinearLayout)findViewById(R.id.main_container);
        linear_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCoupon();
            }
        });

        LinearLayout likes_container = (LinearLayout)current_view.findViewById(R.id.like_container);
        heart = (ImageView)current_view.findViewById(R.id.heart);
        // The initial heart color comes from campaign.user_like and uses the same color and mode
        // pairs that setCouponLike and removeCouponLike apply, which likeCoupon relies on when it
        // reads the state back.
        if (campaign.user_like) {
            heart.setColorFilter(Utilities.dopColor, PorterDuff.Mode.SRC_IN);
        } else {
            heart.setColorFilter(Utilities.lightGrayColor, PorterDuff.Mode.SRC_IN);
        }
        likes_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                likeCoupon();
            }
        });

        LinearLayout share_container = (LinearLayout)current_view.findViewById(R.id.take_container);
        ImageView view = (ImageView)current_view.findViewById(R.id.take);

        share_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a fixed link titled with the campaign description, using the logo path as
                // the image, through a native-mode dialog built on the hosting fragment.
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

                builder = builder
                    .setContentUrl(Uri.parse("http://www.coupons.example"))
                    .setContentTitle(campaign.description)
                    .setImageUrl(Uri.parse(Utilities.DOP_IMAGES_URL + campaign.company_id + "/" + campaign.logo));
                ShareDialog dialog = new ShareDialog(fragment);
                dialog.show(builder.build(), ShareDialog.Mode.NATIVE);
            }
        });

    }

    /**
     * Picks the direction from the heart: if its filter differs from dopColor with SRC_IN, the tap
     * is a like; otherwise it is an unlike. Both directions send the same likeCoupon request
     * carrying only the campaign id. Example: count 5, not liked; a tap shows 6 in the liked
     * color, and if the call fails the rollback calls removeCouponLike and 5 returns.
     */
    public void likeCoupon() {
        CouponParams couponParams = new CouponParams(campaign.id);
        PorterDuffColorFilter color = new PorterDuffColorFilter(Utilities.dopColor, PorterDuff.Mode.SRC_IN);

        // Update the UI right away and undo it if the request fails
        final boolean liked;
        if (!heart.getColorFilter().equals(color)) {
            liked = true;
            setCouponLike();
        } else {
            liked = false;
            removeCouponLike();
        }

        Call<JsonObject> data = couponController.likeCoupon(couponParams);
        data.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Retrofit leaves body null for non-2xx replies, so such a reply is passed to
                    // onFailure as an HttpException and the optimistic change is undone.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    JsonObject data = response.body();
                    Log.d("LIKE MESSAGE", "LIKE ASIGNADO :" + data);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // The rollback applies the inverse of the step recorded in liked, whatever the
                    // heart shows at that moment.
                    if (liked) {
                        removeCouponLike();
                    } else {
                        setCouponLike();
                    }
                }
            });
    }

    /**
     * Plays the bounce animation with the custom interpolator, sets the liked color and raises the
     * count by one, then stores true and the new count in campaign. parseInt throws
     * NumberFormatException if the text is not an integer.
     */
    public void setCouponLike() {
        Animation bounce = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        BounceInterpolator interpolator = new BounceInterpolator(0.2, 20.0);
        bounce.setInterpolator(interpolator);
        heart.startAnimation(bounce);

        heart.setColorFilter(Utilities.dopColor, PorterDuff.Mode.SRC_IN);
        int totalLikes = Integer.parseInt(likes_text.getText().toString()) + 1;
        likes_text.setText(String.valueOf(totalLikes));
        campaign.setUserLike(true, totalLikes);
    }

    /**
     * Inverse of setCouponLike without the animation: lowers the parsed count by one, restores the
     * gray filter and stores false and the new count in campaign.
     */
    public void removeCouponLike() {
        int totalLikes = Integer.parseInt(likes_text.getText().toString()) - 1;
        likes_text.setText(String.valueOf(totalLikes));

        heart.setColorFilter(Utilities.lightGrayColor, PorterDuff.Mode.SRC_IN);
        campaign.setUserLike(false, totalLikes);
    }

    /**
     * Loads the logo into the card's logo view with center crop and a cross-fade.
     */
    public void downloadLogo(String imageURL, View current_view) {
        ImageView logo = (ImageView)current_view.findViewById(R.id.logo);
        Glide.with(getContext())
            .load(imageURL)
            .centerCrop()
            .crossFade()
            .into(logo);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

    }

    /**
     * Same flow as the expiring card: it reports the view, and the modal button then starts the QR
     * exchange screen with branch and coupon extras while the campaign has stock. Otherwise it
     * shows the out-of-stock modal and closes the coupon modal.
     */
    public void tapCoupon() {
        setSeen(campaign.id);
        final SimpleModal modal = new SimpleModal(getContext(), campaign, this);
        final Button exchange_button = (Button) modal.findViewById(R.id.modal_button);
        exchange_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (campaign.available > 0) {
                    // The fragment must be attached at click time, because getActivity returns
                    // null otherwise.
                    Intent i = new Intent(fragment.getActivity(), ReadQRActivity.class);
                    i.putExtra("branch_id", campaign.branch_id);
                    i.putExtra("coupon_id", campaign.id);
                    i.putExtra("branch_folio", campaign.branch_folio);
                    i.putExtra("is_global", campaign.is_global);
                    fragment.getActivity().startActivity(i);
                } else {
                    final SimpleModal error_modal = new SimpleModal(getContext(), "Esta promoción se ha terminado", "error");
                    final Button button = (Button) error_modal.findViewById(R.id.modal_button);
                    button.setText("Continuar");
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            error_modal.dismiss();
                        }
                    });
                    error_modal.show();
                    modal.dismiss();
                }
            }
        });
    }

    /**
     * Adds a branch profile over the dashboard root frame through the hosting fragment's manager
     * and records it on the back stack under "dashboard".
     */
    public void segueToBranchProfile(int branch_id) {
        FragmentManager fragmentManager = fragment.getFragmentManager();
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();

        mTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);

        BranchProfileFragment toFragment = BranchProfileFragment.newInstance("dashboard");
        Bundle parameters = new Bundle();
        parameters.putInt("id", branch_id);
        toFragment.setArguments(parameters);

        mTransaction.add(R.id.root_frame_dashboard, toFragment);
        mTransaction.addToBackStack("dashboard");
        mTransaction.commit();
    }

    /**
     * Fire-and-forget seen report with the coupon id and Me.LOCATION; the reply is only logged,
     * and a null location throws while the body is built.
     */
    public void setSeen(int coupon_id) {
        Call<JsonObject> data = couponController.setLocationView(new UserSeenParams(coupon_id, Me.LOCATION));
        data.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject object = response.body();
                    Log.d("SEEN MESSAGE", "SUCCESS");
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.d("FAIL", ":(");
                }
            });
    }
    /**
     * Returns the hosting fragment that was passed to the constructor.
     */
    public Fragment getFragmentParent() {
        return this.fragment;
    }
}
