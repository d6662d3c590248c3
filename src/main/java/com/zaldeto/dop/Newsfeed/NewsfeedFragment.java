/*
 * Shows the friends' newsfeed in a paged list. onCreateView builds the list, the swipe refresh and
 * a progress footer. The first viewDidLoad builds the Retrofit client, which starts the first
 * load. getNewsfeed replaces the adapter with fresh data, resets the offset and attaches the
 * scroll listener. When the user scrolls down to the end, updateListView sends the offset and the
 * first row's used_date, appends the returned rows to the shared array and moves the offset
 * forward. The loading flag keeps a second page request from starting while one is still pending.
 */
package com.zaldeto.dop.Newsfeed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.DopListView;
import com.zaldeto.dop.Utilities.HeaderInterceptor;
import com.zaldeto.dop.Utilities.Utilities;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class that handles the Newsfeed listview and their assets.
 */

public class NewsfeedFragment extends BaseFragment {

    NewsfeedController newsfeedController;

    Toolbar toolbar;

    private Retrofit retrofit;

    private NewsfeedAdapter adapter;

    private SwipeRefreshLayout swipeLayout;

    private DopListView newsfeed_list;

    private RelativeLayout bottom_layout;

    private View emptyView;

    private String backstack_name = "newsfeed";

    private View footerView;

    JsonArray data_array;

    ProgressBar newsfeed_progress;

    private boolean userScrolled = true;

    private int mLastFirstVisibleItem;

    int offset;

    private boolean mIsScrollingUp;

    private boolean loading;

    public static NewsfeedFragment newInstance (){

        NewsfeedFragment fragment = new NewsfeedFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_newsfeed, container, false);

        //creating the progress bar
        newsfeed_progress = Utilities.createProgressBar(getActivity(), (RelativeLayout) view);

        BitmapFactory.decodeResource(getResources(), R.mipmap.launcher_backup);

        toolbar = ((NavigationActivity) getActivity()).getToolbar();

        newsfeed_list = (DopListView) view.findViewById(R.id.newsfeed_list);

        //Sets the empty view when there are not coupons to show.
        newsfeed_list.setEmptyView(view.findViewById(R.id.empty_view));

        // Keeps the list invisible until the first response arrives and sets alpha back to 1.
        newsfeed_list.setAlpha(0);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        //Listener of the SwipeToRefresh
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNewsfeed();
            }
        });

        // Color of the Refresh (Color Animation)
        swipeLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent);

        footerView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.progress_layout, null, false);

        Utilities.createProgressBar(getActivity(), (RelativeLayout) footerView);


        // The footer counts in the ListView's totalItemCount, and the scroll check below relies on
        // this.
        newsfeed_list.addFooterView(footerView);
        return view;
    }

    //Sets up Retrofit for handling the connection to the server.
    private void initRetrofit() {

        // Every request from this client goes through HeaderInterceptor before it is sent.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();

        newsfeedController = retrofit.create(NewsfeedController.class);

        // The first load starts only once the controller exists, because getNewsfeed uses it.
        getNewsfeedThread();
    }

    //Thread for recover the Newsfeed of Friends of the User.
    protected void getNewsfeedThread(){
        // doInBackground only builds the call and enqueues it; the response is handled later in
        // the Retrofit callback.
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {

                getNewsfeed();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //Recover the newsfeed at the first instance of the Fragment.
    public void getNewsfeed (){

        Call<JsonObject> caller = newsfeedController.getAllFriendsTakingCouponsWithSuccess();

        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                JsonArray array_list = response.body().getAsJsonArray("data");

                data_array = array_list;

                adapter = new NewsfeedAdapter(getActivity(), data_array, newsfeedController);

                newsfeed_list.setAlpha(1);

                newsfeed_list.setAdapter(adapter);

                // Paging starts from 6 after every full reload and then grows by the size of each
                // page.
                offset = 6;

                newsfeed_list.setItemsCanFocus(true);

                implementScrollListener();

                swipeLayout.setRefreshing(false);

                newsfeed_progress.setVisibility(View.GONE);

            }

            // Only the refresh spinner stops; the central progress bar and the hidden list stay as
            // they were.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void viewDidLoad() {

        Log.d("Hola", "Este es el Newsfeed");

        // initRetrofit runs only while the inherited init flag is false.
        if (!init)
            initRetrofit();

        super.viewDidLoad();

    }

    private void implementScrollListener() {

        newsfeed_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is armed only by a touch scroll, not by a fling or a change in layout.
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }

            }

            private int mInitialScroll = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                int scrolledOffset = newsfeed_list.getVerticalScrollOffset();
                Log.d("LIST VIEW SCROLL OFFSET", "offset: "+scrolledOffset+" ,initial"+mInitialScroll);

                // The direction changes only when the vertical offset moves. For example, going
                // from 100 to 120 sets it to not up, and repeated callbacks at 120 keep that
                // value.
                if(scrolledOffset != mInitialScroll){
                    boolean scrollingUp = scrolledOffset - mInitialScroll < 0;
                    mInitialScroll = scrolledOffset;
                    mIsScrollingUp = scrollingUp;
                    Log.d("SCROLL DIRECTION", "Direction "+scrollingUp);
                }


                Log.d("LIST VIEW SCROLL","IsUp: "+mIsScrollingUp+" , userScrolled: "+userScrolled+
                        " , firstVisibleItem: "+firstVisibleItem+", visibleItemCount: "+visibleItemCount+
                        ", total:"+totalItemCount);

                //Recover data with the offset when the user scrolled down on the list
                if(!mIsScrollingUp && userScrolled && !loading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    updateListView();
                    userScrolled = false;
                }
            }
        });
    }

    //Recover data when user is scrolled down for the offset.
    private void updateListView() {

        footerView.setVisibility(View.VISIBLE);

        // A request is sent only when the array has rows, because the anchor date comes from the
        // first one.
        if (data_array.size() != 0) {

            //Getting the first item for sending it
            Newsfeed first_newsfeed = new Newsfeed(data_array.get(0).getAsJsonObject());

            NewsfeedParams newsfeed_params = new NewsfeedParams(offset, first_newsfeed.used_date);

            Call<JsonObject> caller = newsfeedController.getAllFriendsTakingCouponsOffsetWithSuccess(newsfeed_params);

            // Set before the call is enqueued so that scroll events fired meanwhile cannot start a
            // second request.
            loading = true;

            caller.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }

                    loading = false;

                    footerView.setVisibility(View.GONE);

                    JsonArray array_list = response.body().getAsJsonArray("data");

                    // Appends to the same array the adapter holds, so notifyDataSetChanged shows
                    // the new rows without a new adapter. For example, an offset of 6 with a page
                    // of 5 rows becomes 11.
                    data_array.addAll(array_list);

                    offset += array_list.size();

                    adapter.notifyDataSetChanged();

                    newsfeed_list.setItemsCanFocus(true);

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    // A null body also ends up here, so both outcomes clear loading and hide the
                    // footer.
                    loading = false;

                    footerView.setVisibility(View.GONE);

                }
            });
        }
    }
}
