/*
 * Shows a grid of loyalty programs with pull-to-refresh and a detail modal, loading up to 100
 * entries in one request. onCreateView builds the grid, its footer and the swipe layout.
 * viewDidLoad then adds a progress bar and builds the Retrofit service, which starts the first
 * load. Each successful load replaces the adapter and installs the scroll and click listeners.
 * Tapping a cell opens a modal and reports the view to the server, while the scroll listener
 * tracks direction and the list end without starting further requests.
 */
package com.zaldeto.dop.Campaign;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.Dashboard.UserSeenParams;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.DopGridView;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.SimpleModal;
import com.zaldeto.dop.Utilities.Utilities;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AllLoyalty extends FragmentWithLoad {
    private SwipeRefreshLayout swipeLayout;
    public DopGridView loyaltyGrid;
    public LoyaltyAdapter loyaltyAdapter;
    private Retrofit retrofit;
    CouponController couponController;
    /**
     * Up to 100 loyalty entries arrive in one request.
     */
    private int limit = 100;
    /**
     * Set to the number of entries from the last load.
     */
    private int offset = 0;
    ProgressBar progress;
    /**
     * Backing array shared with the adapter, replaced on every load.
     */
    JsonArray data_array;
    public ArrayList<Campaign> data;
    /**
     * Scroll gate: set by a touch scroll, cleared once the end of the list is reached while moving
     * down.
     */
    private boolean userScrolled = true;
    private boolean mIsScrollingUp;
    private View footerView;
    private int mLastFirstVisibleItem;
    private AllLoyalty fragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_loyalty, container, false);
        this.fragment = this;

        loyaltyGrid = (DopGridView) view.findViewById(R.id.grid);
        LayoutInflater activityInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = activityInflater.inflate(R.layout.progress_layout, null, false);
        loyaltyGrid.addFooterView(footerView);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the full list; needs couponController from initRetrofit.
                getLoyalty();
            }
        });
        swipeLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent);
        return view;
    }

    @Override
    public void viewDidLoad(){
        if (getView() != null) {
            RelativeLayout container = (RelativeLayout) getView().findViewById(R.id.all_loyalty_container);
            // The progress bar must exist before initRetrofit, since the first load's onPreExecute
            // shows it.
            progress = Utilities.createProgressBar(getActivity(), container);
            initRetrofit();
        }

    }

    private void initRetrofit(){
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();

        // The service must exist before getLoyaltyThread runs, as every request here uses it.
        couponController = retrofit.create(CouponController.class);
        getLoyaltyThread();

}

    // ---- RETROFIT METHODS ------
    protected void getLoyaltyThread(){

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Only enqueues the call; the spinner is hidden later in the response callback.
                getLoyalty();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    public void getLoyalty() {
        Call<JsonObject> caller = couponController.getLoaylty(limit);
        // Captured for the click listener, where this would mean the listener.
        final AllLoyalty allLoyalty = this;

        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    // A missing body is treated as failure, which only stops the refresh
                    // indicator.
                    onFailure(call, new HttpException(response));
                    return;
                }
                JsonObject data = response.body();
                JsonArray array_list = data.getAsJsonArray("data");
                Log.d("Coupones", "Json " + data);
                data_array = array_list;
                // A new adapter over the new array, so each refresh replaces what is shown.
                loyaltyAdapter = new LoyaltyAdapter(data_array, getActivity(), couponController);
                loyaltyGrid.setAdapter(loyaltyAdapter);
                offset = array_list.size();
                implementScrollListener();
                swipeLayout.setRefreshing(false);
                loyaltyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Loyalty loyalty = loyaltyAdapter.getItem(position);
                        // The modal gets the tapped loyalty entry and this fragment as host.
                        SimpleModal modal = new SimpleModal(getContext(), loyalty, null, allLoyalty, true);
                        // The seen report uses the entry's loyalty_id.
                        setSeen(loyalty.loyalty_id);
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeLayout.setRefreshing(false);
            }

        });

    }

    // ---- AUX METHODS ------


    private void implementScrollListener(){
        // implements scroll listener
        loyaltyGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mInitialScroll = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Only a finger-driven scroll sets the gate again.
                    userScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount){
                // Compares the grid's vertical offset with the previous call to learn direction;
                // an unchanged offset keeps the last direction.
                int scrolledOffset = loyaltyGrid.getVerticalScrollOffset();
                if (scrolledOffset != mInitialScroll) {
                    boolean scrollingUp = scrolledOffset - mInitialScroll < 0;
                    mInitialScroll = scrolledOffset;
                    mIsScrollingUp = scrollingUp;
                }

                if (!mIsScrollingUp){
                    // Reaching the end while moving down only clears the gate; no request is made
                    // here.
                    if(userScrolled && firstVisibleItem + visibleItemCount == totalItemCount){
                        userScrolled = false;
                    }
                }
            }

        });
    }


    private void updateListView(){
        footerView.setVisibility(View.VISIBLE);
        if (data_array.size() != 0) {
            JsonObject coupon_json = data_array.get(0).getAsJsonObject();
            Loyalty first_campaign = new Loyalty(coupon_json);
        }
    }

    /**
     * Tells the server an entry was seen from the user's stored location; the result and any
     * failure are only logged.
     */
    public void setSeen(int coupon_id){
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
}
