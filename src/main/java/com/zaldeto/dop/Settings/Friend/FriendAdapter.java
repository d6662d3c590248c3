/*
 * Turns a JSON array of user objects into list rows, each showing a picture, a name and a follow
 * button. getView parses the element at a position into a User and fills a freshly inflated row.
 * The parent view's String tag decides where button clicks go: "all_friends" sends them to the
 * AllFriendsFragment instance, and any other tag sends them to the FollowingFriendsFragment
 * instance. Each click then unfollows or follows depending on the user's IS_FRIEND flag.
 */
package com.zaldeto.dop.Settings.Friend;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.zaldeto.dop.R;
import com.zaldeto.dop.User.User;

public class FriendAdapter extends BaseAdapter {

    private Context context;
    protected JsonArray data;
    TextView user_name;
    /**
     * Shared by every adapter instance and overwritten on each getView call, so it holds only the
     * user of the row built or clicked most recently.
     */
    static User item;
    ImageView user_image;
    Button set_follow_button;
    public FriendAdapter(Context context, JsonArray data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public User getItem(int position) {
        // Builds a new User from the array element on every call; position must be between 0 and
        // getCount() - 1.
        User user = new User(data.get(position).getAsJsonObject());
        return user;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so each row starts
        // from the layout's default look.
        View returnedView = inflater.inflate(R.layout.friend_row, parent, false);

        item = getItem(position);
        // Read once here and captured by the click listener; the cast means the parent must carry
        // a String tag.
        final String parent_tag = (String) parent.getTag();

        user_image = (ImageView) returnedView.findViewById(R.id.user_image);
        user_name = (TextView) returnedView.findViewById(R.id.user_name);
        set_follow_button = (Button) returnedView.findViewById(R.id.set_follow);

        // Only users not yet followed get the "SEGUIR" text, a white tint and primary-colored
        // text; friends keep the layout's default button. The tint call needs API 21 or later.
        if(!item.IS_FRIEND){

            set_follow_button.setText("SEGUIR");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                set_follow_button.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            }

            set_follow_button.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        set_follow_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-parsed from the captured position because the static item may by now point at
                // another row's user.
                item = getItem(position);
                if(parent_tag.equals("all_friends")){
                    AllFriendsFragment parentFragment = AllFriendsFragment.getInstance();
                    if(item.IS_FRIEND){
                        parentFragment.unfollowFriend(item.USER_ID);
                    }
                    else {
                        parentFragment.setFollow(item.USER_ID);
                    }
                }
                else {
                    FollowingFriendsFragment parentFragment = FollowingFriendsFragment.getInstance();
                    if (item.IS_FRIEND) {
                        parentFragment.unfollowFriend(item.USER_ID);
                    } else {
                        parentFragment.setFollow(item.USER_ID);
                    }
                }
            }
        });


        String user_image_url = item.USER_IMAGE_URL;
        user_name.setText(item.USER_NAME);
        Glide.with(context)
                .load(user_image_url)
                .asBitmap()
                .centerCrop()
                .into(user_image);
        // The row takes the user's id as its view id, so the row can later be matched to that
        // user.
        returnedView.setId(item.USER_ID);

        return returnedView;
    }
}
