/*
 * Shows a branch's coupon timeline as one page of a view pager. onCreateView inflates the page,
 * reads the branch from the arguments and shows the parent's progress indicator. onActivityCreated
 * then builds a Retrofit client and starts an asynchronous timeline request. When the request
 * succeeds, its callback fills the recycler view with the response's data array and hides the
 * indicator. When it fails or returns no body, the callback only hides the indicator.
 */
package com.zaldeto.dop.BranchesProfile;

import com.zaldeto.dop.Utilities.Utilities;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.ProfileUtilities.ObservableRecyclerView;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.HeaderInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RankingPagerFragment extends ViewPagerFragmentBase {

    private static final String TAG = RankingPagerFragment.class.getSimpleName();

    public BranchController branchController;

    protected View mRoot;
    protected Bundle mBundle;
    protected ObservableRecyclerView mRecyclerView;
    private String mModuleTypeString;
    Retrofit retrofit;
    Branch mBranch;
    NavigationActivity navigation_activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_viewpager, container, false);
        mBundle = getArguments();
        mModuleTypeString = mBundle.getString(BranchProfileFragmentOld.KEY_VIEW_PAGER_FRAG_TYPE_STRING);
        // The arguments must hold a parcelable under the key branch, because getRankingData later
        // reads mBranch.branch_id to build the request.
        mBranch = mBundle.getParcelable("branch");
        mRecyclerView = (ObservableRecyclerView)mRoot.findViewById(R.id.recyclerView);
        setupRecyclerView(mRecyclerView);
        // The indicator stays visible until the request callback hides it, on success or on
        // failure.
        parent.profile_progress.setVisibility(View.VISIBLE);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // navigation_activity must be set before initRetrofit runs, because the request callback
        // hands it to the adapter.
        navigation_activity = (NavigationActivity) parent.getActivity();
        initRetrofit();


    }


    private JsonArray getRankingData() {
        JsonArray arrayList = new JsonArray();
        branchController = retrofit.create(BranchController.class);
        final Call<JsonObject> caller = branchController.getBranchProfileRankingWithSuccess(mBranch.branch_id);
        // enqueue runs the call asynchronously, and Retrofit on Android delivers the callback on
        // the main thread, so the callback can update views directly.
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A response without a body, such as a non-2xx status, is wrapped in an
                // HttpException and sent to onFailure, so both paths hide the indicator the same
                // way.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Only the data array of the returned JSON object is passed on to the list.
                JsonArray ranking_array = response.body().getAsJsonArray("data");
                updateModuleRecyclerData(ranking_array);
                parent.profile_progress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                parent.profile_progress.setVisibility(View.GONE);
            }
        });
        return arrayList;
    }

    private void initRetrofit() {
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build();
        // Every request passes through HeaderInterceptor, and Gson decodes each reply into a
        // JsonObject.
        this.retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl(Utilities.DOP_URL).client(httpClient).build();
        branchController = retrofit.create(BranchController.class);
        getRankingData();
    }

    public void updateModuleRecyclerData(JsonArray arrayList) {
        // The callback can arrive after the fragment has been detached, and skipping in that case
        // avoids touching the activity and the parent for a page that is gone.
        if(isAdded()) {
            // Each successful response replaces the whole adapter with ranking_cell_item rows, the
            // inherited header height and the value 2, where TimelinePagerFragment passes 1 and
            // itself.
            mRecyclerView.setAdapter(new HeaderAutoFooterRecyclerAdapter(navigation_activity, navigation_activity.getCurrentPage(), parent.current_backstack, navigation_activity.getSupportFragmentManager(), arrayList, R.layout.ranking_cell_item, getHeaderHeight(), 2));
            initiateScrollPosition();
        }
    }

}
