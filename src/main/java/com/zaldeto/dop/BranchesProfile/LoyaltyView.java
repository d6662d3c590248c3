/*
 * A custom row view that shows one loyalty program's visit progress and logo, and opens a
 * SimpleModal when its main container is tapped. It can also push a branch profile fragment onto
 * its host's dashboard frame, or report a coupon as seen through a Retrofit CouponController. Only
 * the three-argument constructor runs init, so views built from XML leave loyalty, fragment and
 * couponController unset and inflate no layout.
 */
package com.zaldeto.dop.BranchesProfile;

import com.zaldeto.dop.Utilities.Utilities;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.zaldeto.dop.Campaign.CouponController;
import com.zaldeto.dop.Campaign.Loyalty;
import com.zaldeto.dop.Dashboard.UserSeenParams;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.SimpleModal;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoyaltyView extends LinearLayout {
    public TextView progress;
    /**
     * Host fragment whose fragment manager segueToBranchProfile uses; set only by the
     * three-argument constructor.
     */
    Fragment fragment;
    CouponController couponController;
    Retrofit retrofit;
    Loyalty loyalty;

    /**
     * XML-inflation constructors skip init, so the layout, click handler and Retrofit controller
     * are never set up here.
     */
    public LoyaltyView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LoyaltyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoyaltyView(Context context, Loyalty loyalty, Fragment fragment) {
        super(context, null, 0);
        // Fields are assigned before init because init reads loyalty for the progress text and
        // logo URL.
        this.loyalty = loyalty;
        this.fragment = fragment;
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initRetrofit();
        // With attachToRoot true, inflate returns this view itself, which is why the cast to
        // LinearLayout holds.
        LinearLayout current_view = (LinearLayout) inflater.inflate(R.layout.view_loyalty, this, true);
        progress = (TextView) current_view.findViewById(R.id.progress);
        // Shows visits over goal, e.g. visit 3 and goal 10 display as "3/10".
        progress.setText(loyalty.visit+"/"+loyalty.goal);

        TextView view = (TextView) current_view.findViewById(R.id.empty_loyalty);

        ImageView loyalty_image = (ImageView) current_view.findViewById(R.id.loyalty_logo);
        // The logo field is appended to the loyalty base URL; Glide loads it as a center-cropped
        // bitmap.
        String imageURL = Utilities.DOP_LOYALTY_URL+loyalty.logo;
        Glide.with(getContext()).load(imageURL).asBitmap().centerCrop().into(loyalty_image);

        LinearLayout linear_view = (LinearLayout) findViewById(R.id.main_container);
        linear_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapView();
            }
        });

    }

    /**
     * Each LoyaltyView builds its own OkHttp client and Retrofit instance; HeaderInterceptor is
     * applied to every request it sends.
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

    public void tapView() {
        // The modal instance is not stored; any effect comes from the SimpleModal constructor,
        // which receives this view and the loyalty.
        SimpleModal modal = new SimpleModal(getContext(), loyalty, this, null, false);
    }

    /**
     * Adds, rather than replaces, a BranchProfileFragment over root_frame_dashboard, passing
     * branch_id under "id". Adding it to the "dashboard" back stack lets Back pop it, playing the
     * enter_from_left and exit_to_right pop animations.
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

    public void setSeen(int coupon_id) {
        // Sends the coupon id with Me.LOCATION asynchronously; the result is only logged.
        Call<JsonObject> data = couponController.setLocationView(new UserSeenParams(coupon_id, Me.LOCATION));
        data.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject>  call, Response<JsonObject> response) {
                // onResponse also runs for non-success HTTP codes, where body() can be null; the
                // value is not used further.
                JsonObject object = response.body();

                Log.d("SEEN MESSAGE", "SUCCESS");

            }

            @Override
            public void onFailure(Call<JsonObject>  call, Throwable t) {
                Log.d("FAIL", ":(");
            }
        });
    }

    public Fragment getFragmentParent() {
        return this.fragment;
    }
}
