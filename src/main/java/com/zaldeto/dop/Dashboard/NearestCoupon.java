/*
 * Shows one nearby coupon as a card with its description, branch name, company logo and distance
 * in kilometres. The three-argument constructor builds a Retrofit client for CouponController and
 * then inflates and fills the layout. Tapping the card reports the coupon as seen with the user's
 * location and opens a modal. In the modal, the button launches the QR reader when units remain,
 * or swaps to an error modal when none do. segueToBranchProfile pushes a branch profile fragment
 * onto the dashboard's root frame.
 */
package com.zaldeto.dop.Dashboard;

import com.zaldeto.dop.Utilities.Utilities;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import java.text.DecimalFormat;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NearestCoupon extends CardView {
    /**
     * Set only by the three-argument constructor; cards built through the attribute constructors
     * keep campaign, fragment and couponController unset.
     */
    private Campaign campaign;
    Fragment fragment;
    Retrofit retrofit;
    CouponController couponController;

    /**
     * Only calls the superclass; unlike the three-argument constructor, it neither inflates the
     * layout nor prepares the client.
     */
    public NearestCoupon(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public NearestCoupon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NearestCoupon(Context context, Campaign campaign, Fragment fragment) {
        super(context, null, 0);
        this.campaign = campaign;
        this.fragment = fragment;
        // The client is created before init so that couponController already exists by the time
        // any tap reaches setSeen.
        initRetrofit();
        init();
    }

    public void initRetrofit() {
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();

        couponController = retrofit.create(CouponController.class);
    }

    public void init() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views are added to this card and the call returns
        // this card itself, so the zero elevation applies to the NearestCoupon.
        CardView current_view = (CardView) inflater.inflate(R.layout.view_simple_coupon, this, true);
        current_view.setCardElevation(0);

        TextView description = (TextView) current_view.findViewById(R.id.description);
        description.setText(campaign.description);

        TextView branch_name = (TextView) current_view.findViewById(R.id.branch_name);
        branch_name.setText(campaign.name);

        // Looked up on this card, which is the same view tree as current_view.
        LinearLayout linear_view = (LinearLayout) findViewById(R.id.main_container);
        linear_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCoupon();
            }
        });

        ImageView branch_image = (ImageView) current_view.findViewById(R.id.branch_image);
        // The logo path is the image base URL, then the company id, a slash and the logo file
        // name; company 12 with logo "a.png" gives the base URL followed by "12/a.png".
        String imageURL = Utilities.DOP_IMAGES_URL + campaign.company_id + "/" + campaign.logo;
        Log.d("Imprimir", "URL :" + imageURL);
        // Glide loads the image asynchronously and center-crops it to fill the ImageView.
        Glide.with(getContext()).load(imageURL).asBitmap().centerCrop().into(branch_image);

        DopLightTextView coupon_info = (DopLightTextView) current_view.findViewById(R.id.coupon_info);
        String distance;
        // The "#.#" pattern keeps at most one decimal and drops a trailing zero: 2.36 shows as
        // "2.4 km" and 3.0 as "3 km".
        DecimalFormat df = new DecimalFormat("#.#");
        distance = df.format(campaign.distance) + " km";
        coupon_info.setText(distance);


    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Fires the seen report first without waiting for its result, then wires the modal's button.
     * Whether the exchange is offered depends on campaign.available at tap time.
     */
    public void tapCoupon() {
        setSeen(campaign.id);
        final SimpleModal modal = new SimpleModal(getContext(), campaign, this);

        Button exchange_button = (Button) modal.findViewById(R.id.modal_button);

        exchange_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ENTREO", "ENTRO");
                if (campaign.available > 0) {
                    // The QR reader receives branch_id, coupon_id, branch_folio and is_global as
                    // extras. It is launched from the host fragment's activity, so the fragment
                    // must still be attached.
                    Intent i = new Intent(fragment.getActivity(), ReadQRActivity.class);
                    i.putExtra("branch_id", campaign.branch_id);
                    i.putExtra("coupon_id", campaign.id);
                    i.putExtra("branch_folio", campaign.branch_folio);
                    i.putExtra("is_global", campaign.is_global);
                    fragment.getActivity().startActivity(i);
                } else {
                    // When no units remain, a separate error modal replaces the coupon modal; its
                    // button only dismisses that error modal.
                    final SimpleModal error_modal = new SimpleModal(getContext(), "Esta promoci\u00f3n se ha terminado", "error");
                    Button button = (Button) error_modal.findViewById(R.id.modal_button);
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
     * Adds, rather than replaces, the profile fragment in root_frame_dashboard with slide
     * animations for both push and pop. Because the transaction goes on the "dashboard" back
     * stack, pressing back removes the profile again.
     */
    public void segueToBranchProfile(int branch_id) {

        FragmentTransaction mTransaction = fragment.getFragmentManager().beginTransaction();
        mTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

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
     * Posts the coupon id together with Me.LOCATION. Success and failure are both only logged, so
     * a failed report has no visible effect on the card.
     */
    public void setSeen(final int coupon_id) {

        UserSeenParams data = new UserSeenParams(coupon_id, Me.LOCATION);
        Call<JsonObject> dataCall = couponController.setLocationView(data);

        dataCall.enqueue(new Callback<JsonObject>() {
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
     * Returns the host fragment passed at construction, or null for cards built through the
     * attribute constructors.
     */
    public Fragment getFragmentParent() {
        return fragment;
    }
}
