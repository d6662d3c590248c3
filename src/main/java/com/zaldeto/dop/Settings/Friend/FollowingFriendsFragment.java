/*
 * Shows the friends returned by getAllFollowingWithSuccess in a pull-to-refresh list loaded
 * through Retrofit. The client is built and the list loaded in onResume, so the data refreshes
 * each time the fragment returns to the front. getFriends stores the response's "data" array in a
 * field, hands it to a new FriendAdapter and wires row clicks to the parent FriendsFragment.
 * setFollow and unfollowFriend post a user id and reload the list when a response arrives, while
 * their failures leave the list as it is. A static field keeps the last instance from newInstance
 * for getInstance.
 */
package com.zaldeto.dop.Settings.Friend;

import com.zaldeto.dop.Utilities.Utilities;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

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

public class FollowingFriendsFragment extends BaseFragment {


   ListView followingFriendsList;
   FriendAdapter friendAdapter;
   SwipeRefreshLayout swipeLayout;
   ProgressBar progress;
   /**
    * Holds the latest "data" array; row clicks read this field, so they use the array of the most
    * recent successful load.
    */
   JsonArray friend_array;

   FriendController friendController;
   Retrofit retrofit;
   /**
    * Set only by newInstance; null until it first runs and overwritten by each later call.
    */
   static FollowingFriendsFragment followingFriendsFragment;
   public FollowingFriendsFragment() {
      // Required empty public constructor
   }

   public static FollowingFriendsFragment newInstance() {
      FollowingFriendsFragment fragment = new FollowingFriendsFragment();
      followingFriendsFragment = fragment;
      return fragment;
   }

   public static FollowingFriendsFragment getInstance(){
      return followingFriendsFragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      View view = inflater.inflate(R.layout.fragment_following_friends, container, false);

      followingFriendsList = (ListView) view.findViewById(R.id.following_friends_list);
      swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
      swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
            swipeLayout.setRefreshing(false);
            getFriends();
         }
      });
      progress = (ProgressBar) view.findViewById(R.id.following_friends_progress);
      // Networking is set up in onResume, which runs after this, so the views exist before the
      // first load's callbacks use them.
      return view;
   }

   @Override
   public void onResume() {
      super.onResume();
      // Rebuilds the client and reloads the list on every resume, not just the first.
      initRetrofit();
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

      friendController =  retrofit.create(FriendController.class);

      getFriends();
   }

   public void getFriends(){
      // Rebuilt from retrofit on each call, so initRetrofit must have run first.
      friendController =  retrofit.create(FriendController.class);
      Call<JsonObject> caller = friendController.getAllFollowingWithSuccess();
      caller.enqueue(new Callback<JsonObject>() {
         @Override
         public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            // A missing body, as Retrofit gives for an error status, goes to onFailure so the
            // progress bar is still hidden.
            if (response.body() == null) {
               onFailure(call, new HttpException(response));
               return;
            }
            final JsonObject data = response.body();
            friend_array = data.getAsJsonArray("data");
            friendAdapter = new FriendAdapter(getActivity(), friend_array);
            followingFriendsList.setAdapter(friendAdapter);
            followingFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  // The row view's id is used as the user id, and "operation_id" comes from the
                  // entry at the clicked position; positions line up because the adapter shows
                  // this same array.
                  int user_id = view.getId();
                  FriendsFragment parentFragment = FriendsFragment.getInstance();
                  parentFragment.performToUserProfile(user_id,friend_array.get(position).getAsJsonObject().get("operation_id").getAsInt());
               }
            });
            // The progress bar is hidden only after the adapter is set, so it covers the list
            // until the list is filled.
            progress.setVisibility(View.GONE);
         }

         @Override
         public void onFailure(Call<JsonObject> call, Throwable t) {
            progress.setVisibility(View.GONE);
         }
      });
   }

   public void setFollow(int user_id){
      FriendParams friendParams = new FriendParams(user_id);
      Call<JsonObject> caller = friendController.addFriendWithSuccess(friendParams);
      caller.enqueue(new Callback<JsonObject>() {
         @Override
         public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (response.body() == null) {
               onFailure(call, new HttpException(response));
               return;
            }
            JsonObject data = response.body().getAsJsonObject("data");
            // Reloads asynchronously; notifyDataSetChanged acts on the current adapter now, and
            // the reload installs a new adapter when its response arrives.
            getFriends();
            friendAdapter.notifyDataSetChanged();
         }

         // Failures do nothing, so the list keeps its current contents.
         @Override
         public void onFailure(Call<JsonObject> call, Throwable t) {

         }
      });
   }

   public void unfollowFriend(int user_id){
      FriendParams friendParams = new FriendParams(user_id);
      Call<JsonObject> caller = friendController.unfollowFriendWithSuccess(friendParams);
      caller.enqueue(new Callback<JsonObject>() {
         @Override
         public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            // Any response, whatever its body, triggers a reload of the list.
            JsonObject data = response.body();
            getFriends();
            friendAdapter.notifyDataSetChanged();
         }

         @Override
         public void onFailure(Call<JsonObject> call, Throwable t) {

         }
      });
   }

}
