/*
 * Fills a dashboard screen with four sections: a carousel of top branches and three horizontal
 * strips of coupon cards (trending, close to expiry, and nearest). onActivityCreated builds the
 * Retrofit client, adds one progress bar per section, and starts four loaders. Each loader shows
 * its spinner, then enqueues a request. The request's callback stores the response's "data" array
 * and calls the matching draw method, which builds views and hides the spinner. The client must
 * exist before any loader runs, and the progress bars must exist before any draw method touches
 * them. The carousel adapter reads the shared topBranches list.
 */
package com.zaldeto.dop.Dashboard;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.BranchesProfile.Branch;
import com.zaldeto.dop.Campaign.Campaign;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.Utilities;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DashboardFragment extends BaseFragment {

    /**
     * Built in initRetrofit; dashboardController is created from it.
     */
    Retrofit retrofit;
    LayoutInflater inflater;
    private FragmentManager manager;
    private int depth;
    private AutoScrollViewPager carousel;
    private CarouselPagerAdapter carouselAdapter;
    /**
     * Each holds the "data" array of the latest response for its section; the draw methods read
     * these rather than taking parameters.
     */
    private JsonArray trending_coupons, to_expire_coupons, nearest_coupons;
    /**
     * Null until initRetrofit runs, so every loader depends on onActivityCreated having called
     * initRetrofit first.
     */
    private DashboardController dashboardController;
    /**
     * Rebuilt on every drawTopBranches call. CarouselPagerAdapter reads it for both page count and
     * page content, so it is filled before the adapter is attached.
     */
    private ArrayList<Branch> topBranches;
    /**
     * Created in onActivityCreated inside each section's RelativeLayout; shown by the loaders and
     * hidden by the draw methods.
     */
    ProgressBar top_branches_progress, trending_progress, to_expire_progress, nearest_progress;

    /**
     * Defaults to "dashboard" and is overwritten from the "backstack" argument in onCreateView.
     */
    public String backstack_name = "dashboard";

    private int currentPage = 0;
    private int numPages = 8;
    private int fragmentId;

    private String title;

    /**
     * Stores the back stack name under the "backstack" key, which onCreateView reads back.
     */
    public static DashboardFragment newInstance(String backstack_name) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle arguments = new Bundle();
        arguments.putString("backstack", backstack_name);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setFragmentManager(FragmentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Kept from onCreateView so drawTrendingCoupons can hand it to each TrendingCoupon card.
     */
    private Bundle savedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;

        // Inflate the layout for this fragment
        View current_view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        Bundle arguments = this.getArguments();

        // With no arguments the default name stays. If the bundle exists but lacks the key,
        // Bundle.getString yields null and replaces the default.
        if (arguments != null) {
            backstack_name = arguments.getString("backstack");
        }

        return current_view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so anything added to viewDidLoad repeats when
        // the fragment returns to the foreground.
        viewDidLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every request passes through HeaderInterceptor, and the Gson converter turns each response
     * body into the JsonObject the endpoints declare.
     */
    public void initRetrofit() {
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();

        dashboardController = retrofit.create(DashboardController.class);
    }

    /**
     * onPreExecute runs on the UI thread and shows the spinner only when a view exists.
     * doInBackground merely enqueues the request and returns at once, so onPostExecute fires
     * before any data arrives; the spinner is hidden later by drawTopBranches.
     */
    protected void topBranchesThread() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

                if (getView() != null) {
                    top_branches_progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                getTopBranches();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    /**
     * Retrofit returns a null body for non-success responses. Such a response is routed to
     * onFailure wrapped in an HttpException, and onFailure only logs, so the spinner stays
     * visible.
     */
    public void getTopBranches() {

        Call<JsonObject> consult = dashboardController.getTopBranches();

        consult.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Expects the JSON body to carry the branch list under a top-level "data" array.
                JsonArray data = response.body().getAsJsonArray("data");
                drawTopBranches(data);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("RESULT", "FAILED");
            }
        });
    }

    /**
     * Each array entry must carry branch_id, company_id, name and banner. For example, three
     * entries produce three Branch objects and a three-page carousel.
     */
    public void drawTopBranches(JsonArray data) {
        topBranches = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {

            JsonObject branch = data.get(i).getAsJsonObject();

            int branch_id = branch.get("branch_id").getAsInt();
            String name = branch.get("name").getAsString();
            int company_id = branch.get("company_id").getAsInt();
            String banner = branch.get("banner").getAsString();

            Branch current_branch = new Branch(branch_id, company_id, name, banner);
            topBranches.add(current_branch);

        }

        // Uses the child fragment manager because the carousel pages are fragments nested inside
        // this fragment.
        carouselAdapter = new CarouselPagerAdapter(getChildFragmentManager());

        if (getView() != null) {

            carousel = (AutoScrollViewPager) getView().findViewById(R.id.dashboard_pager);
            // Setting the offscreen limit to the list size keeps every page alive; with five
            // branches the limit is 5, so pages are not rebuilt while auto-scrolling.
            carousel.setOffscreenPageLimit(topBranches.size());
            carousel.setAdapter(carouselAdapter);
            // Both the start delay and the repeat interval are 4000 milliseconds, so the carousel
            // advances every four seconds.
            carousel.startAutoScroll(4000);
            carousel.setInterval(4000);

            // The indicator is bound after the adapter is set so its dot count matches the number
            // of branches.
            CircleIndicator indicator = (CircleIndicator) getView().findViewById(R.id.dashboard_pager_indicator);
            indicator.setViewPager(carousel);
        }

        top_branches_progress.setVisibility(View.GONE);
    }

    /**
     * Same pattern as topBranchesThread: the spinner is shown here and hidden by
     * drawTrendingCoupons once the callback has stored the data.
     */
    protected void trendingCouponsThread() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

                if (getView() != null) {
                    trending_progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                getTrendingCoupons();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    /**
     * Stores the "data" array in trending_coupons before drawing, since drawTrendingCoupons reads
     * the field rather than taking an argument.
     */
    public void getTrendingCoupons() {

        Call<JsonObject> consult = dashboardController.getTrendingCoupons();

        consult.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                JsonArray array_list = response.body().getAsJsonArray("data");
                trending_coupons = array_list;
                drawTrendingCoupons();

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("RESULT", "FAILED");

            }
        });

    }

    /**
     * Same pattern as topBranchesThread for the close-to-expiry section.
     */
    protected void toExpireCouponsThread() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

                if (getView() != null) {
                    to_expire_progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                getToExpireCoupons();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    /**
     * Same null-body handling as getTopBranches; on success it fills to_expire_coupons and draws
     * that strip.
     */
    public void getToExpireCoupons() {

        Call<JsonObject> consult = dashboardController.getToExpireCoupons();

        consult.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                JsonArray array_list = response.body().getAsJsonArray("data");
                to_expire_coupons = array_list;
                drawToExpireCoupons();

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("RESULT", "FAILED");

            }
        });

    }

    /**
     * Same pattern as topBranchesThread for the nearest-coupons section.
     */
    protected void nearestCouponsThread() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

                if (getView() != null) {
                    nearest_progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                getNearestCoupons();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    public void getNearestCoupons() {

        // Coordinates are turned into strings by concatenating with an empty string, and the
        // radius is fixed at "10". Me.LOCATION must be set before this runs.
        Call<JsonObject> consult = dashboardController.getNearestCoupons(Me.LOCATION.latitude + "", Me.LOCATION.longitude + "", "10");

        consult.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                JsonArray array_list = response.body().getAsJsonArray("data");
                nearest_coupons = array_list;
                drawNearestCoupons();

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("RESULT", "FAILED");

            }
        });

    }

    /**
     * Appends one TrendingCoupon card per array entry without removing existing children, so a
     * second call would add the cards again. Four coupons give four cards, each with the fixed
     * dimension width, wrapped height and the same left margin.
     */
    public void drawTrendingCoupons() {

        if (getView() != null) {

            int margin = (int) getResources().getDimension(R.dimen.trending_coupons_margin);
            int width = (int) getResources().getDimension(R.dimen.trending_coupons_width);
            LinearLayout trending_scroll = (LinearLayout) getView().findViewById(R.id.trending_scroll);
            // One LayoutParams instance is shared by every card in the loop, which works here
            // because all cards get identical values.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < trending_coupons.size(); i++) {

                Campaign campaign = new Campaign(trending_coupons.get(i).getAsJsonObject());
                TrendingCoupon coupon_view = new TrendingCoupon(getContext(), campaign, this, savedInstanceState);
                // Elevation only exists from API 21 on, so older devices get flat cards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    coupon_view.setElevation(6.0f * 2);
                }
                layoutParams.leftMargin = margin;
                coupon_view.setLayoutParams(layoutParams);
                trending_scroll.addView(coupon_view);

            }

            // The spinner is hidden only inside the view check; if the view is gone nothing is
            // drawn or hidden.
            trending_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the close-to-expiry strip the same way as the trending one, but the cards fill the
     * strip's height and reuse the trending margin and width dimensions.
     */
    public void drawToExpireCoupons() {

        if (getView() != null) {

            int margin = (int) getResources().getDimension(R.dimen.trending_coupons_margin);
            int width = (int) getResources().getDimension(R.dimen.trending_coupons_width);
            LinearLayout to_expire_scroll = (LinearLayout) getView().findViewById(R.id.to_expire_scroll);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

            for (int i = 0; i < to_expire_coupons.size(); i++) {

                Campaign campaign = new Campaign(to_expire_coupons.get(i).getAsJsonObject());
                ToExpireCoupon coupon_view = new ToExpireCoupon(getContext(), campaign, this);
                layoutParams.leftMargin = margin;
                coupon_view.setLayoutParams(layoutParams);
                to_expire_scroll.addView(coupon_view);

            }

            to_expire_progress.setVisibility(View.GONE);

        }
    }

    /**
     * Builds the nearest strip with the same sizing as the close-to-expiry strip; each
     * NearestCoupon card shows its own distance.
     */
    public void drawNearestCoupons() {

        if (getView() != null) {

            int margin = (int) getResources().getDimension(R.dimen.trending_coupons_margin);
            int width = (int) getResources().getDimension(R.dimen.trending_coupons_width);
            LinearLayout nearest_scroll = (LinearLayout) getView().findViewById(R.id.nearest_scroll);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

            for (int i = 0; i < nearest_coupons.size(); i++) {

                Campaign campaign = new Campaign(nearest_coupons.get(i).getAsJsonObject());
                NearestCoupon coupon_view = new NearestCoupon(getContext(), campaign, this);
                layoutParams.leftMargin = margin;
                coupon_view.setLayoutParams(layoutParams);
                nearest_scroll.addView(coupon_view);

            }

            nearest_progress.setVisibility(View.GONE);

        }
    }

    /**
     * Defers entirely to BaseFragment's viewDidLoad; the init check has no effect.
     */
    @Override
    public void viewDidLoad() {
        if (!init) {
        }

        super.viewDidLoad();
    }

    /**
     * Runs after the view exists, so the sections' containers can be looked up. The client is
     * built first because every loader uses dashboardController.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initRetrofit();

        if (getView() != null) {
            top_branches_progress = Utilities.createProgressBar(getActivity(), (RelativeLayout) getView().findViewById(R.id.carousel_container));
            trending_progress = Utilities.createProgressBar(getActivity(), (RelativeLayout) getView().findViewById(R.id.trending_container));
            to_expire_progress = Utilities.createProgressBar(getActivity(), (RelativeLayout) getView().findViewById(R.id.to_expire_container));
            nearest_progress = Utilities.createProgressBar(getActivity(), (RelativeLayout) getView().findViewById(R.id.nearest_container));
            // The four loaders start together, and their requests complete independently, so the
            // sections can fill in any order.
            topBranchesThread();
            trendingCouponsThread();
            toExpireCouponsThread();
            nearestCouponsThread();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * Creates carousel pages lazily, one TopBranchesFragment per entry of topBranches.
     * FragmentStatePagerAdapter may destroy pages that are off screen and keep only their saved
     * state.
     */
    public class CarouselPagerAdapter extends FragmentStatePagerAdapter {

        public CarouselPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TopBranchesFragment.newInstance(topBranches.get(position));
        }

        @Override
        public int getCount() {
            return topBranches.size();
        }
    }

}
