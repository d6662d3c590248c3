/*
 * Shows the trophy list in a pull-to-refresh ListView, reusing RewardAdapter for the rows.
 * onCreateView wires the swipe listener and calls initRetrofit, which builds the client and starts
 * a fetch at once. onResume fetches again, and each successful reply sets a new adapter built from
 * the reply's "data" array. The last instance from newInstance is kept statically for getInstance.
 */
package com.zaldeto.dop.Settings.Rewards;

import com.zaldeto.dop.Utilities.Utilities;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.HeaderInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TrophyRewardFragment extends BaseFragment {

    /**
     * Bound to trophy_rewards_list; it has no adapter until the first reply arrives.
     */
    ListView badgeRewardsList;

    Retrofit retrofit;
    RewardController rewardController;
    RewardAdapter trophyAdapter;
    SwipeRefreshLayout swipeLayout;

    static TrophyRewardFragment trophyRewardFragment;

    public static TrophyRewardFragment newInstance() {

        TrophyRewardFragment trophyRewardFragment = new TrophyRewardFragment();

        TrophyRewardFragment.trophyRewardFragment = trophyRewardFragment;

        return trophyRewardFragment;
    }

    public static TrophyRewardFragment getInstance() {
        return trophyRewardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_trophy_rewards, container, false);

        badgeRewardsList = (ListView) v.findViewById(R.id.trophy_rewards_list);

        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared immediately, not when the reply comes back.
                swipeLayout.setRefreshing(false);
                getTrophies();
            }
        });

        // Must run before onResume, since getTrophies needs retrofit and the list; it also starts
        // the first fetch.
        initRetrofit();

        return v;
    }

    @Override
    public void onResume() {

        // Together with the fetch in initRetrofit, the first display sends two requests; later
        // resumes send one.
        getTrophies();
        super.onResume();
    }

    private void initRetrofit() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build();
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(okHttpClient)
                .build();

        rewardController = retrofit.create(RewardController.class);

        getTrophies();

    }

    public void getTrophies(){

        rewardController = retrofit.create(RewardController.class);


        // Trophies are requested without a user id, unlike the badge list.
        Call<JsonObject> caller = rewardController.getAllTrophiesWithSuccess();
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Non-2xx replies leave body() null and are passed to onFailure as an
                // HttpException.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                JsonArray trophy_array = response.body().getAsJsonArray("data");

                // Each reply replaces the adapter, so the list is redrawn from the newest array.
                trophyAdapter = new RewardAdapter(getActivity(), trophy_array);
                badgeRewardsList.setAdapter(trophyAdapter);
                badgeRewardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
                badgeRewardsList.setItemsCanFocus(true);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Errors are only logged, and the list keeps its current content.
                Log.d("DOPUSER", "falloooooooo");
            }
        });

    }
}
