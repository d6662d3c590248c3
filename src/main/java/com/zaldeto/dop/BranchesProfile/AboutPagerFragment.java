/*
 * Shows a branch's "about" details in a scrolling list inside a branch profile pager. Creating the
 * view reads the Branch from the fragment arguments and shows the parent's progress spinner. Once
 * the activity exists, a Retrofit client is built and the profile request starts at once. The
 * asynchronous response fills the list through updateModuleRecyclerData and hides the spinner.
 * mRecyclerView must already be set by onCreateView before that callback arrives.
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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AboutPagerFragment extends ViewPagerFragmentBase {
    // Constants.
    private static final String TAG = AboutPagerFragment.class.getSimpleName();

    // Member Variable.
    View mRoot;
    Branch mBranch;
    protected ObservableRecyclerView mRecyclerView;
    protected Bundle mBundle;
    private String mModuleTypeString;

    // Retrofit.
    NavigationActivity navigation_activity;
    Retrofit retrofit;
    public BranchController branchController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_viewpager, container, false);
        mBundle = getArguments();
        mModuleTypeString = mBundle.getString(BranchProfileFragmentOld.KEY_VIEW_PAGER_FRAG_TYPE_STRING);
        // The "branch" argument must hold a Branch parcel, because its branch_id picks the profile
        // to fetch.
        mBranch = mBundle.getParcelable("branch");
        mRecyclerView = (ObservableRecyclerView) mRoot.findViewById(R.id.recyclerView);
        setupRecyclerView(mRecyclerView);
        // The spinner is shown here and hidden only by the request callbacks, on success, on an
        // error status and on failure.
        parent.profile_progress.setVisibility(View.VISIBLE);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is kept for building the adapter and reaching its page state and fragment
        // manager once data arrives.
        navigation_activity = (NavigationActivity) parent.getActivity();
        initRetrofit();
    }

    /**
     * The array returned is the empty one made here; fetched data reaches the list only through
     * updateModuleRecyclerData in the callback.
     */
    private JsonArray getAboutData() {
        final JsonArray arrayList = new JsonArray();
        branchController = retrofit.create(BranchController.class);
        Call<JsonObject> caller = branchController.getBranchProfileWithSuccess(mBranch.branch_id);
        caller.enqueue(new Callback<JsonObject>() {
            // On Android, Retrofit runs enqueue callbacks on the main thread, so touching views
            // here is allowed.
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Error responses carry no body.
                JsonObject body = response.body();
                if (body != null) {
                    // If the body has no "data" key, Gson returns null here and that null goes on
                    // to the adapter as is.
                    JsonArray about_array = body.getAsJsonArray("data");
                    updateModuleRecyclerData(about_array);
                }
                // The spinner is hidden whether or not a body came back.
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
        // Every request made through this client passes through HeaderInterceptor.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();
        // Endpoint paths in BranchController are resolved against Utilities.DOP_URL.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();
        branchController = retrofit.create(BranchController.class);
        // The fetch starts as soon as the client exists, so it runs once per onActivityCreated.
        getAboutData();
    }

    /* Update individual Module RecyclerView with JsonArrayList */
    public void updateModuleRecyclerData(JsonArray arrayList) {
        // The response can arrive after the fragment has left its activity, so in that case the
        // list is not rebuilt.
        if(isAdded()) {
            mRecyclerView.setAdapter(new HeaderAutoFooterRecyclerAdapter(navigation_activity, navigation_activity.getCurrentPage(), BranchProfileFragmentOld.current_backstack, navigation_activity.getSupportFragmentManager(), arrayList, R.layout.about_cell_item, getHeaderHeight(), 0));
            initiateScrollPosition();
        }
    }
}
