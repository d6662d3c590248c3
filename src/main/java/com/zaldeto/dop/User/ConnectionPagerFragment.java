/*
 * Lists the connections of the user passed in the arguments, inside the profile pager. The view is
 * inflated and the parent's progress indicator shown first. onActivityCreated then records the
 * NavigationActivity and calls initRetrofit, which starts getUserConnection through a client with
 * HeaderInterceptor. On response, the "data" array is installed as a new adapter; any outcome
 * hides the indicator.
 */
package com.zaldeto.dop.User;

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

public class ConnectionPagerFragment extends ViewPagerFragmentBase {
    private static final String TAG = ConnectionPagerFragment.class.getSimpleName();

    protected ObservableRecyclerView mRecyclerView;
    protected View mRoot;
    private String mModuleTypeString;
    protected Bundle mBundle;
    User mUser;
    public UserController userController;
    Retrofit retrofit;
    NavigationActivity navigation_activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_viewpager, container, false);
        mBundle = getArguments();
        mModuleTypeString = mBundle.getString(UserProfileFragmentOld.KEY_VIEW_PAGER_FRAG_TYPE_STRING);
        // A "user" parcelable must be present in the arguments, because getConnectionData reads
        // mUser.USER_ID.
        mUser = mBundle.getParcelable("user");

        mRecyclerView = (ObservableRecyclerView) mRoot.findViewById(R.id.recyclerView);
        setupRecyclerView(mRecyclerView);

        // The indicator is cleared only by the request callbacks below.
        parent.profile_progress.setVisibility(View.VISIBLE);

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires a NavigationActivity host. It is done before initRetrofit so the
        // callback can build the adapter.
        navigation_activity = (NavigationActivity) parent.getActivity();
        initRetrofit();



    }

    /**
     * Gives back an empty array at once; results are delivered asynchronously to
     * updateModuleRecyclerData.
     */
    private JsonArray getConnectionData () {
        final JsonArray arrayList = new JsonArray();
        userController = retrofit.create(UserController.class);
        Call<JsonObject> caller = userController.getUserConnection(mUser.USER_ID);
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // An empty body is reported through onFailure with an HttpException, which hides
                // the indicator.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                JsonArray connection_array = response.body().getAsJsonArray("data");
                updateModuleRecyclerData(connection_array);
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
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();
        userController = retrofit.create(UserController.class);
        getConnectionData();
    }

    /**
     * A new adapter replaces the old one on each response, and the scroll position is restored
     * after it. Nothing happens if the fragment is no longer added. The final 2 and
     * connection_cell_item mark this as the connections list.
     */
    public void updateModuleRecyclerData(JsonArray arrayList) {
        if (isAdded()) {
            mRecyclerView.setAdapter(new HeaderAutoFooterRecyclerAdapter(navigation_activity, navigation_activity.getCurrentPage(), parent.current_backstack, navigation_activity.getSupportFragmentManager(), arrayList, R.layout.connection_cell_item, getHeaderHeight(), 2));
            initiateScrollPosition();
        }
    }
}
