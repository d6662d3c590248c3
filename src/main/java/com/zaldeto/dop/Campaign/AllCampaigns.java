/*
 * Shows a paged grid of campaign coupons with pull-to-refresh, infinite scroll and a detail modal.
 * onCreateView builds the grid, its loading footer and the swipe layout. viewDidLoad then adds a
 * progress bar and builds the Retrofit service, which starts the first request. A first-page
 * response replaces the adapter's backing array, sets offset to the page size and installs the
 * scroll and click listeners. Later pages fetched by updateListView are appended to that same
 * array, and tapping a cell marks the coupon as seen and opens a modal whose button starts QR
 * reading for it.
 */
package com.zaldeto.dop.Campaign;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.Dashboard.UserSeenParams;
import com.zaldeto.dop.ExchangeQR.ReadQRActivity;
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

public class AllCampaigns extends FragmentWithLoad {
    private SwipeRefreshLayout swipeLayout;
    public DopGridView campaignGrid;
    public CampaignAdapter campaignAdapter;
    private Retrofit retrofit;
    CouponController couponController;
    /**
     * Page size sent with the first-page request; later pages are requested by offset instead.
     */
    private int limit = 6;
    /**
     * Number of campaigns already loaded: reset to the first page's size on each full load,
     * increased by each appended page, and sent with the next page request.
     */
    private int offset = 0;
    ProgressBar campaign_progress;
    /**
     * Backing array shared with the adapter; appending to it and calling notifyDataSetChanged is
     * how new pages reach the grid.
     */
    JsonArray data_array;
    public ArrayList<Campaign> data;
    /**
     * Gate for infinite scroll: cleared after a page request and set again only when a new touch
     * scroll starts, so one gesture that reaches the end sends one request.
     */
    private boolean userScrolled = true;
    /**
     * Direction of the last scroll movement; while true, reaching the bottom does not load more.
     */
    private boolean mIsScrollingUp;
    /**
     * Progress row attached as the grid footer, shown while a page request is pending.
     */
    private View footerView;
    private int mLastFirstVisibleItem;
    private Thread _progressThread;
    /**
     * Reference to this fragment for the item-click handler, where this would mean the listener.
     */
    private AllCampaigns fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_campaigns, container, false);

        this.fragment = this;
        campaignGrid = (DopGridView) view.findViewById(R.id.grid);
        // Footer View
        LayoutInflater activityInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be attached to the grid as a footer.
        footerView = activityInflater.inflate(R.layout.progress_layout, null, false);
        campaignGrid.addFooterView(footerView);
        RelativeLayout footer = (RelativeLayout) footerView;
        Utilities.createProgressBar(getActivity(), footer);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing reloads only the first page, replacing everything shown, and relies
                // on couponController already being set by initRetrofit.
                getCampaigns();
            }
        });
        swipeLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent);

        return view;
    }

    // ------- Retrofit ------

    private void initRetrofit() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();

        // The service must exist before the first request; every other network call in this
        // fragment goes through it.
        couponController = retrofit.create(CouponController.class);
        getCampaignsThread();
    }

    protected void getCampaignsThread(){

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background work, so the spinner shows at
                // once.
                campaign_progress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // getCampaigns only enqueues the call and returns, so this task ends before the
                // response arrives; the spinner is hidden in the response callback instead.
                getCampaigns();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    public void getCampaigns() {
        // Asks for the first limit campaigns, six by default.
        Call<JsonObject> caller = couponController.getAllCoupons(limit);

        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    // A response without a body is handled as a failure, which only stops the
                    // refresh indicator.
                    onFailure(call, new HttpException(response));
                    return;
                }
                JsonObject data = response.body();
                JsonArray array_list = data.getAsJsonArray("data");
                Log.d("Coupones", "Json " + data);
                data_array = array_list;
                // A new adapter over the fresh array drops any pages appended before, so a refresh
                // restarts paging.
                campaignAdapter = new CampaignAdapter(data_array, getActivity(), couponController);
                campaignGrid.setAdapter(campaignAdapter);
                // Paging resumes after this page: with six items returned, the next request passes
                // offset 6.
                offset = array_list.size();
                // The scroll listener is installed only after data exists, so updateListView
                // always has an array to read.
                implementScrollListener();
                swipeLayout.setRefreshing(false);
                campaignGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Campaign campaign = campaignAdapter.getItem(position);
                        // Reports the view as the modal opens; the server's answer is only logged.
                        setSeen(campaign.id);
                        // Passing the fragment lets the modal call back into it.
                        SimpleModal modal = new SimpleModal(getContext(), campaign, fragment);
                        // The modal's button is looked up after construction and given the QR
                        // exchange action.
                        Button exchange_button = (Button) modal.findViewById(R.id.modal_button);
                        exchange_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getActivity(), ReadQRActivity.class);
                                // Branch id, coupon id, branch folio and global flag go to the QR
                                // reader as extras under these keys.
                                i.putExtra("branch_id", campaign.branch_id);
                                i.putExtra("coupon_id", campaign.id);
                                i.putExtra("branch_folio", campaign.branch_folio);
                                i.putExtra("is_global", campaign.is_global);
                                getActivity().startActivity(i);
                            }
                        });
                    }
                });
                campaign_progress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeLayout.setRefreshing(false);
            }

        });

    }


    // ------ Lifecycle ------
    @Override
    public void viewDidLoad() {
        super.viewDidLoad();

        // getView is null when no view was created, in which case nothing is loaded.
        if (getView() != null) {
            RelativeLayout container = (RelativeLayout) getView().findViewById(R.id.campaign_container);
            // Created before initRetrofit because the first request's onPreExecute shows it.
            campaign_progress = Utilities.createProgressBar(getActivity(), container);
            initRetrofit();
        }
    }

    // ----- AUX Methods ------

    private void updateListView(){
        // The footer shows while the next page loads; both callbacks hide it again.
        footerView.setVisibility(View.VISIBLE);
        if (data_array.size() != 0) {
            // The first loaded campaign's start date is sent together with the offset as the
            // paging reference for the server.
            JsonObject coupon_json = data_array.get(0).getAsJsonObject();
            Campaign first_campaign = new Campaign(coupon_json);
            CouponParams coupon_params = new CouponParams(offset, first_campaign.start_date);
            Call<JsonObject> caller = couponController.getAllCouponsOffset(coupon_params);

            caller.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    JsonObject data = response.body();
                    JsonArray array_list = data.getAsJsonArray("data");
                    Log.d("Offset coupons ", "Coupons " + data);
                    // Appends into the array the adapter already holds; offset grows by the page
                    // size, e.g. 6 + 6 = 12.
                    data_array.addAll(array_list);
                    offset = offset + array_list.size();
                    campaignAdapter.notifyDataSetChanged();
                    footerView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    footerView.setVisibility(View.GONE);

                }

            });

        }
    }


    /**
     * Slides a branch profile over the campaign list inside root_frame_campaign and adds it to the
     * back stack under "campaign", so Back returns here; the branch id travels in the "id"
     * argument.
     */
    public void segueToBranchProfile(int branch_id){
        FragmentTransaction mTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        mTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        BranchProfileFragment toFragment = BranchProfileFragment.newInstance("campaign");
        Bundle parameters = new Bundle();
        parameters.putInt("id", branch_id);
        toFragment.setArguments(parameters);
        mTransaction.add(R.id.root_frame_campaign, toFragment);
        mTransaction.addToBackStack("campaign");
        mTransaction.commit();
    }

    private void implementScrollListener(){
        // implements scroll listener
        campaignGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mInitialScroll = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){
                // Only a finger-driven scroll re-arms loading.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount){
                // Compares the grid's vertical offset with the previous call to learn direction;
                // an unchanged offset keeps the last direction.
                int scrolledOffset = campaignGrid.getVerticalScrollOffset();
                if (scrolledOffset != mInitialScroll) {
                    boolean scrollingUp = scrolledOffset - mInitialScroll < 0;
                    mInitialScroll = scrolledOffset;
                    mIsScrollingUp = scrollingUp;
                }

                if (!mIsScrollingUp){
                    // The end is reached when the last visible position is the last one, footer
                    // included: first 4 plus 3 visible equals a total of 7.
                    if(userScrolled && firstVisibleItem + visibleItemCount == totalItemCount){
                        // We reached the end, make call
                        updateListView();
                        // Cleared so further onScroll calls in the same gesture don't send
                        // duplicate requests.
                        userScrolled = false;
                    }
                }
            }

        });
    }


    /**
     * Tells the server a coupon was seen from the user's stored location; the response is only
     * logged and failures are only logged.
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
