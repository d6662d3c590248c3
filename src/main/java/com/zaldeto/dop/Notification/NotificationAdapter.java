/*
 * Turns a JsonArray of notification objects into ListView rows, choosing the layout from each
 * entry's type and operation_id. getView parses the entry into a Notification, stores it in the
 * shared notification field, inflates a row and passes it to a set method. That method fills the
 * text with clickable name spans and loads the avatar through Glide as a circle. The request row's
 * icons call acceptRequest or declineRequest, which post to a friend endpoint and, on any server
 * answer, make the NotificationFragment instance reload the whole list. The spans open user or
 * branch profiles on the hosting NavigationActivity.
 */
package com.zaldeto.dop.Notification;

import com.zaldeto.dop.Utilities.Utilities;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.Login.Me;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Settings.Friend.FriendController;
import com.zaldeto.dop.Settings.Friend.FriendParams;
import com.zaldeto.dop.User.UserProfileFragment;
import com.zaldeto.dop.Utilities.HeaderInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotificationAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * This is the same JsonArray the fragment holds and appends to, so notifyDataSetChanged shows
     * new entries without a new adapter.
     */
    protected JsonArray data;
    /**
     * Holds the entry getView parsed last. The set methods read the avatar URL from this field
     * instead of their item argument, so they must run right after getView assigns it.
     */
    Notification notification;
    NotificationController notificationController;

    FriendController friendController;
    /**
     * Rebuilt on every accept or decline call.
     */
    Retrofit retrofit;
    public NotificationAdapter(Activity activity, JsonArray data, NotificationController notificationController) {
        this.activity = activity;
        this.data=data;
        this.notificationController=notificationController;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Notification getItem(int position) {
        // Parses the JSON again on each call, so every call returns a new object.
        Notification notification=new Notification(data.get(position).getAsJsonObject());
        return notification;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty row for a kind of notification that has no row of its own
        View v = new View(activity);
        notification=this.getItem(position);
        LayoutInflater inf = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // "newsfeed" gets the like row. "friend" splits on operation_id: 0 is a pending request,
        // and 1 is a follow. A follow is shown from the receiver's side when catcher_id is the
        // signed-in user, and from the sender's side otherwise. Any other type or operation_id
        // keeps the empty view.
        if(notification.type.equals("newsfeed")) {
            // convertView is ignored, so every call inflates a new row; inflating with a null
            // parent drops the root's layout_ attributes.
            v = inf.inflate(R.layout.notification_like_row, null);
            setNewsfeedNotification(v,notification);
        }
        else if(notification.type.equals("friend")) {
            if(notification.operation_id==0) {
                v = inf.inflate(R.layout.notification_request_row, null);
                setFriendRequestNotification(v,notification);
            }
            else if(notification.operation_id==1) {
                if(notification.catcher_id== Me.USER_ID) {
                    v = inf.inflate(R.layout.notification_follower_row, null);
                    setFriendFollowerNotification(v,notification);
                }
                else {
                    v = inf.inflate(R.layout.notification_following_row, null);
                    setFriendFollowingNotification(v,notification);
                }

            }
        }

        return v;
    }

    /**
     * Builds "<launcher> le ha gustado tu actividad en <branch>" and makes both names links. For
     * launcher "Ana" and branch "Cafe", the launcher span is 0..3. The fixed text between them is
     * 31 characters, so the branch span is 34..38.
     */
    public void setNewsfeedNotification(View v,final Notification item) {
        TextView launcher_name = (TextView) v.findViewById(R.id.follower);
        String text_body=item.launcher_name+" le ha gustado tu actividad en "+item.branches_name;
        int start_launcher=text_body.indexOf(item.launcher_name);
        int end_launcher=start_launcher+item.launcher_name.length();
        int start_branch=text_body.indexOf(item.branches_name);
        int end_branch=start_branch+item.branches_name.length();
        SpannableString spannableString=new SpannableString(text_body);
        // false makes this span open the launcher's profile.
        spannableString.setSpan(new GoToUserProfile(this.activity,item,false),start_launcher,end_launcher,0);
        spannableString.setSpan(new GoToBranchProfile(this.activity,item),start_branch,end_branch,0);
        launcher_name.setText(spannableString);
        // Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpans.
        launcher_name.setMovementMethod(new LinkMovementMethod());
        final ImageView user_image = (ImageView) v.findViewById(R.id.user_image);
        // The custom target swaps Glide's plain bitmap for a circular drawable. This one skips the
        // update when the target no longer has a view.
        Glide.with(this.activity).load(notification.launcher_image).asBitmap().centerCrop().into(new BitmapImageViewTarget(user_image) {
            @Override
            protected void setResource(Bitmap resource) {
                if(getView() !=null){
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    user_image.setImageDrawable(circularBitmapDrawable);
                }
            }
        });
    }

    /**
     * Shows the sender's name with decline and accept icons; both clicks send the same item to the
     * friend endpoints.
     */
    public void setFriendRequestNotification(View v,final Notification item) {

        TextView launcher_name = (TextView) v.findViewById(R.id.follower);
        launcher_name.setText(item.launcher_name);
        ImageView mDeclineIcon=(ImageView) v.findViewById(R.id.decline_icon);
        mDeclineIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_decline));
        mDeclineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineRequest(item);
            }
        });
        ImageView mAcceptIcon=(ImageView) v.findViewById(R.id.accept_icon);
        mAcceptIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_friend_success));
        mAcceptIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptRequest(item);
            }
        });

        final ImageView user_image = (ImageView) v.findViewById(R.id.user_image);
        // The avatar comes from the shared notification field, which holds the launcher.
        Glide.with(this.activity).load(notification.launcher_image).asBitmap().centerCrop().into(new BitmapImageViewTarget(user_image) {
            @Override
            protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    user_image.setImageDrawable(circularBitmapDrawable);
            }
        });
    }
    /**
     * Follow row seen by the receiver: "<launcher> te esta siguiendo". The launcher span always
     * starts at 0 and opens the launcher's profile.
     */
    public void setFriendFollowerNotification(View v,final Notification item) {
        TextView launcher_name = (TextView) v.findViewById(R.id.follower);
        String text_body=item.launcher_name+" te esta siguiendo";
        int start_launcher=text_body.indexOf(item.launcher_name);
        int end_launcher=start_launcher+item.launcher_name.length();
        SpannableString spannableString=new SpannableString(text_body);
        spannableString.setSpan(new GoToUserProfile(this.activity,item,false),start_launcher,end_launcher,0);
        launcher_name.setText(spannableString);
        launcher_name.setMovementMethod(new LinkMovementMethod());
        final ImageView user_image = (ImageView) v.findViewById(R.id.user_image);
        Glide.with(this.activity).load(notification.launcher_image).asBitmap().centerCrop().into(new BitmapImageViewTarget(user_image) {
            @Override
            protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    user_image.setImageDrawable(circularBitmapDrawable);
            }
        });
    }
    /**
     * Follow row seen by the sender: "Ahora sigues a <catcher>". The catcher span starts after the
     * 15-character prefix, so it is 15..18 for "Ana". true makes it open the catcher's profile,
     * and the avatar is the catcher's image.
     */
    public void setFriendFollowingNotification(View v,final Notification item) {
        TextView catcher_name = (TextView) v.findViewById(R.id.follower);
        String text_body="Ahora sigues a "+item.catcher_name;
        int start_catcher=text_body.indexOf(item.catcher_name);
        int end_catcher=start_catcher+item.catcher_name.length();
        SpannableString spannableString=new SpannableString(text_body);
        spannableString.setSpan(new GoToUserProfile(this.activity,item,true),start_catcher,end_catcher,0);
        catcher_name.setText(spannableString);
        catcher_name.setMovementMethod(new LinkMovementMethod());
        final ImageView user_image = (ImageView) v.findViewById(R.id.user_image);
        Glide.with(this.activity).load(notification.catcher_image).asBitmap().centerCrop().into(new BitmapImageViewTarget(user_image) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                user_image.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    /**
     * Builds a Retrofit client whose OkHttp client adds HeaderInterceptor, then sends FriendParams
     * built from object_id and notification_id. The call is asynchronous, and the row stays as it
     * is until the list reloads.
     */
    public void acceptRequest(final Notification item) {
        FriendParams friendParams=new FriendParams(item.object_id,item.notification_id);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();
        friendController= retrofit.create(FriendController.class);
        Call<JsonObject> caller = friendController.acceptFriendWithSuccess(friendParams);
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit calls onResponse for error status codes too, so any server answer
                // reloads the list.
                JsonObject object = response.body();
                Log.d("DOPUSER","Matraca, Siiiiiiiiii");
                // Reloads through the static fragment reference, which
                // NotificationFragment.newInstance must have set.
                NotificationFragment.getInstance().getNotification();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure is only logged and leaves the row unchanged.
                Log.d("DOPUSER","falloooooooo");
            }
        });
    }

    /**
     * Same flow as acceptRequest, but against the decline endpoint.
     */
    public void declineRequest(final Notification item) {
        FriendParams friendParams=new FriendParams(item.object_id,item.notification_id);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Utilities.DOP_URL)
                .client(httpClient)
                .build();
        friendController= retrofit.create(FriendController.class);
        Call<JsonObject> caller = friendController.declineFriendWithSuccess(friendParams);
        caller.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject object = response.body();
                Log.d("DOPUSER","Matraca, Siiiiiiiiii");
                NotificationFragment.getInstance().getNotification();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("DOPUSER","falloooooooo");
            }
        });
    }

    /**
     * Link on a person's name; following chooses catcher_id when true and launcher_id when false
     * as the profile id.
     */
    private static class GoToUserProfile extends ClickableSpan {
        private Activity _activity;
        private Notification _item;
        private boolean _following;
        public GoToUserProfile(Activity activity,Notification item,boolean following) {
            _activity = activity;
            _item=item;
            _following=following;
        }
        @Override
        public void onClick(View view) {
            // The activity must be a NavigationActivity, and so a FragmentActivity, or these casts
            // throw ClassCastException. The four animations are enter, exit, pop-enter and
            // pop-exit, in that order.
            FragmentTransaction transaction = ((FragmentActivity) _activity).getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

            NavigationActivity nav_activity=(NavigationActivity)_activity;
            UserProfileFragment toFragment=UserProfileFragment.newInstance(nav_activity.getCurrentBackstack());
            Bundle parameters= new Bundle();
            if(_following) {
                parameters.putInt("id",_item.catcher_id);
            }
            else {
                parameters.putInt("id",_item.launcher_id);
            }
            toFragment.setArguments(parameters);
            // Adds the profile on top of the current page instead of replacing it, and records the
            // step on the current back stack so Back returns here.
            transaction.add(nav_activity.getCurrentPage(), toFragment);
            transaction.addToBackStack(nav_activity.getCurrentBackstack());
            transaction.commit();
        }
        @Override
        public void updateDrawState(TextPaint span) {
            span.setColor(_activity.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Link on the branch name; it opens the branch profile for the entry's branch_id.
     */
    private static class GoToBranchProfile extends ClickableSpan {
        private Activity _activity;
        private Notification _item;
        public GoToBranchProfile(Activity activity,Notification item) {
            _activity = activity;
            _item=item;
        }
        @Override
        public void onClick(View view) {
            // Same casts and transaction as the user link, but it opens a BranchProfileFragment.
            FragmentTransaction transaction = ((FragmentActivity) _activity).getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

            NavigationActivity nav_activity=(NavigationActivity)_activity;
            BranchProfileFragment toFragment=BranchProfileFragment.newInstance(nav_activity.getCurrentBackstack());
            Bundle parameters= new Bundle();
            parameters.putInt("id",_item.branch_id);
            toFragment.setArguments(parameters);
            transaction.add(nav_activity.getCurrentPage(), toFragment);
            transaction.addToBackStack(nav_activity.getCurrentBackstack());
            transaction.commit();
        }
        @Override
        public void updateDrawState(TextPaint span) {
            span.setColor(_activity.getResources().getColor(R.color.colorPrimary));
        }
    }
}
