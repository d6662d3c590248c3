/*
 * Shows the notification list with pull-to-refresh and paging. newInstance keeps the fragment in a
 * static field so the adapter can call getNotification after a friend request is answered.
 * onCreateView builds the Retrofit controller and loads the first page. Each full load replaces
 * the adapter, resets offset to 6 and installs the scroll listener. When a downward touch scroll
 * reaches the last row, updateListView fetches the next page using the offset and the first
 * notification's id, appends it to the shared array and advances offset. The loading flag prevents
 * overlapping page fetches.
 */
package com.zaldeto.dop.Notification;

import com.zaldeto.dop.Utilities.Utilities;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.BaseFragment;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.DopListView;
import com.zaldeto.dop.Utilities.HeaderInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotificationFragment extends BaseFragment {
    private String backstack_name="navigation";
    Toolbar toolbar;
    /**
     * Holds the fragment created last; getInstance returns it, or null before any newInstance
     * call.
     */
    static NotificationFragment notificationFragment;
    private DopListView notification_list;
    private View footerView;
    /**
     * Starts true, is cleared after each page request, and is set again only by a touch scroll, so
     * one drag asks for at most one page.
     */
    private boolean userScrolled=true;
    JsonArray data_array;
    NotificationAdapter adapter;
    private Retrofit retrofit;
    NotificationController notificationController;
    /**
     * Number of entries already loaded, sent as the next page's offset. For example, after a full
     * reload it is 6, and a 4-entry page makes it 10.
     */
    int offset;
    private boolean loading;
    private SwipeRefreshLayout swipeLayout;

    private RelativeLayout bottom_layout;

    /**
     * Backstack name from the latest newInstance call, shared by all instances.
     */
    static String current_backstack;


    public static NotificationFragment newInstance(String backstack_name) {
        NotificationFragment fragment = new NotificationFragment();
        notificationFragment=fragment;
        Bundle arguments = new Bundle();
        arguments.putString("backstack",backstack_name);
        current_backstack=backstack_name;
        fragment.setArguments(arguments);
        return fragment;
    }

    public static NotificationFragment getInstance() {
        return notificationFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        // The host must be a NavigationActivity, or this cast throws ClassCastException.
        toolbar = ((NavigationActivity)getActivity()).getToolbar();

        notification_list=(DopListView) view.findViewById(R.id.notification_list);
        swipeLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotification();
            }
        });
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        LayoutInflater inflaterLisview = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflaterLisview.inflate(R.layout.progress_layout,null,false);
        // The progress footer is attached before any adapter is set, and updateListView shows it
        // only while a page is loading.
        notification_list.addFooterView(footerView);

        // This must run before the first getNotification call, because it creates
        // notificationController, which getNotification uses.
        initRetrofit();
        return view;
    }

    private void initRetrofit() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();
        notificationController= retrofit.create(NotificationController.class);
        getNotification();
    }

    /**
     * Reloads from the start and also serves pull-to-refresh and the adapter's reload. It replaces
     * data_array and the adapter instead of merging.
     */
    public void getNotification() {
        Call<JsonObject> caller = notificationController.getNotificationsWithSuccess();
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit gives a null body for non-2xx responses; sending them to onFailure
                // still stops the refresh spinner.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                JsonObject object = response.body();
                JsonArray array_list=object.getAsJsonArray("data");
                data_array=array_list;
                adapter = new NotificationAdapter(getActivity(), data_array,notificationController);
                notification_list.setAdapter(adapter);
                offset=6;
                notification_list.setItemsCanFocus(true);
                // setOnScrollListener replaces the earlier listener, so each reload starts
                // direction tracking again from scroll offset 0.
                implementScrollListener();
                swipeLayout.setRefreshing(false);

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeLayout.setRefreshing(false);

            }
        });
    }

    private boolean mIsScrollingUp;
    private int mLastFirstVisibleItem;
    private void implementScrollListener(){

        notification_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int mInitialScroll = 0;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    // Only a finger drag sets userScrolled; flings and idle states leave it
                    // unchanged.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        userScrolled = true;
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scrolledOffset = notification_list.getVerticalScrollOffset();

                Log.d("LIST VIEW SCROLL OFFSET","offset: "+scrolledOffset + " ,initial"+mInitialScroll);
                // Direction comes from the change in scroll offset: going from 120 to 80 gives
                // -40, so the list is scrolling up. An unchanged offset keeps the last direction.
                if (scrolledOffset != mInitialScroll){
                    boolean up = (scrolledOffset - mInitialScroll) < 0;
                    mInitialScroll = scrolledOffset;
                    mIsScrollingUp=up;
                    Log.d("SCROLL DIRECTION","Direction "+up);
                }
                Log.d("LIST VIEW SCROLL","IsUp: "+mIsScrollingUp+" , userScrolled: "+userScrolled+" , firstVisibleItem: "+firstVisibleItem+", visibleItemCount: "+visibleItemCount+", total:"+totalItemCount);
                // Load the next page once the user scrolls down to the end of the list
                if(!mIsScrollingUp&&userScrolled&&!loading&&(firstVisibleItem+visibleItemCount==totalItemCount)) {
                    updateListView();
                    // Clearing this makes a second page need a new touch scroll, even if the end
                    // stays visible.
                    userScrolled=false;
                }
            }
        });
    }
    /**
     * Shows the footer, then requests the next page. With an empty data_array, no request is sent
     * and the footer stays visible.
     */
    private void updateListView() {
        footerView.setVisibility(View.VISIBLE);

        if(data_array.size()!=0) {
            // The newest entry's id goes with the offset on every page request.
            final Notification first_notification=new Notification(data_array.get(0).getAsJsonObject());
            Call<JsonObject> caller = notificationController.getNotificationsOffsetWithSuccess(offset,first_notification.notification_id);
            // Set before enqueue, so scroll events during the request cannot start a second one.
            loading = true;
            caller.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A null body goes to onFailure, which clears loading and hides the footer.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    loading = false;
                    JsonObject object = response.body();
                    JsonArray array_list=object.getAsJsonArray("data");
                    // Appends in place to the array the adapter holds, so notifyDataSetChanged is
                    // enough to show the new rows.
                    data_array.addAll(array_list);
                    // Advances by the number of entries actually returned; an empty page leaves
                    // offset unchanged.
                    offset=offset+array_list.size();
                    adapter.notifyDataSetChanged();
                    notification_list.setItemsCanFocus(true);
                    footerView.setVisibility(View.GONE);
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    loading = false;
                    footerView.setVisibility(View.GONE);
                }
            });
        }

    }
}
