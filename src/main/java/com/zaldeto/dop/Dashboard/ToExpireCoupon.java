/*
 * Card that shows one campaign as a coupon near its end date. It inflates the simple coupon layout
 * into itself, fills in the description, name and logo, and then either marks the card expired or
 * shows a friendly end date. Only a campaign that is not expired gets a tap handler. A tap reports
 * the view through the card's own Retrofit client and opens a modal whose button starts the QR
 * exchange screen or shows an out-of-stock message.
 */
package com.zaldeto.dop.Dashboard;

import com.zaldeto.dop.Utilities.Utilities;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.Campaign.Campaign;
import com.zaldeto.dop.Campaign.CouponController;
import com.zaldeto.dop.ExchangeQR.ReadQRActivity;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.DopLightTextView;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.SimpleModal;
import com.zaldeto.dop.Utilities.TimeAgo;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ToExpireCoupon extends CardView {
    Campaign campaign;
    Fragment fragment;
    ImageView heart;

    Retrofit retrofit;
    CouponController couponController;
    public ToExpireCoupon(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ToExpireCoupon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor sets campaign and fragment and runs init; the two XML constructors
     * leave both null and build no content.
     */
    public ToExpireCoupon(Context context, Campaign campaign, Fragment fragment) {
        super(context, null, 0);
        this.campaign = campaign;
        this.fragment = fragment;
        init();
    }

    /**
     * Builds the Retrofit client first so couponController exists before any tap can reach
     * setSeen. Because inflate attaches to this with attachToRoot true, it returns this card, so
     * current_view and this are the same view and findViewById on either finds the same children.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initRetrofit();
        CardView current_view = (CardView)inflater.inflate(R.layout.view_simple_coupon, this, true);
        current_view.setCardElevation(0);
        TextView description = (TextView) current_view.findViewById(R.id.description);
        description.setText(campaign.description);
        TextView branch_name = (TextView) current_view.findViewById(R.id.branch_name);
        branch_name.setText(campaign.name);

        ImageView branch_image = (ImageView)current_view.findViewById(R.id.branch_image);
        // The logo path is the images base, the company id, a slash and the logo file name; for
        // company 12 and logo x.png that gives base + "12/x.png".
        String imageURL = Utilities.DOP_IMAGES_URL + campaign.company_id + "/" + campaign.logo;

        Glide.with(getContext())
            .load(imageURL)
            .asBitmap()
            .centerCrop()
            .into(branch_image);

        final LinearLayout linear_view = (LinearLayout)findViewById(R.id.main_container);

        DopLightTextView end_date = (DopLightTextView) current_view.findViewById(R.id.coupon_info);
        // An expired campaign gets a tinted background, a fixed label and no click listener, so
        // tapping it does nothing; any other campaign shows its end date in friendly form and
        // opens the coupon modal on tap.
        if (TimeAgo.isExpired(campaign.exp)) {
            linear_view.setBackgroundColor(getResources().getColor(R.color.colorTutorial));
            end_date.setText("Expirada");
        } else {
            end_date.setText(TimeAgo.getFriendlyDate(campaign.exp));

            linear_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapCoupon();
                }
            });
        }
    }

    /**
     * Each card builds its own OkHttp client with HeaderInterceptor and its own Retrofit instance
     * on the shared base URL; couponController is the typed interface that setSeen calls.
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

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Sends the seen report without waiting for it, then wires the modal's button. The stock check
     * runs at click time, so it reads campaign.available as it is then; with none left, the error
     * modal is shown and the coupon modal is dismissed.
     */
    public void tapCoupon() {
        setSeen(campaign.id);
        final SimpleModal modal = new SimpleModal(getContext(), campaign, this);
        final Button exchange_button = (Button) modal.findViewById(R.id.modal_button);
        exchange_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (campaign.available > 0) {
                        // getActivity returns null once the fragment is detached, so the fragment
                        // must still be attached when the button is clicked.
                        Intent i = new Intent(fragment.getActivity(), ReadQRActivity.class);
                        i.putExtra("branch_id", campaign.branch_id);
                        i.putExtra("coupon_id", campaign.id);
                        i.putExtra("branch_folio", campaign.branch_folio);
                        i.putExtra("is_global", campaign.is_global);
                        fragment.getActivity().startActivity(i);
                    } else {
                        final SimpleModal error_modal = new SimpleModal(getContext(), "Esta promoción se ha terminado", "error");
                        final Button button = (Button)error_modal.findViewById(R.id.modal_button);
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
     * Adds, rather than replaces, a branch profile over the dashboard root frame and records the
     * step on the back stack under "dashboard", so Back removes it with the pop animations.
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
        mTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mTransaction.addToBackStack("dashboard");
        mTransaction.commit();
    }

    /**
     * Reports that this coupon was opened, along with Me.LOCATION; a null location throws in the
     * UserSeenParams constructor before any request is made. The reply is only logged, and a
     * failure changes nothing on screen.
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
    public Fragment getFragmentParent() {
        return this.fragment;
    }
}
