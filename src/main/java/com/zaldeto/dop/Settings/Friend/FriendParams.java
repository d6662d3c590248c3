/*
 * Request body for the friend endpoints, serialized by Gson under the annotated JSON names. One
 * constructor sets only the other user's id, and the other sets friends_id and notification_id,
 * leaving any unset int at 0.
 */
package com.zaldeto.dop.Settings.Friend;

import com.google.gson.annotations.SerializedName;

public class FriendParams {
    @SerializedName("user_two_id")
    int user_id;

    @SerializedName("notification_id")
    int notification_id;

    @SerializedName("friends_id")
    int friends_id;

    public FriendParams(int user_id){
        this.user_id = user_id;
    }

    public FriendParams(int friends_id, int notification_id){
        this.friends_id = friends_id;
        this.notification_id = notification_id;
    }


}
