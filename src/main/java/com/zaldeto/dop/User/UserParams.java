/*
 * Request body whose id Gson serializes under the key user_two_id.
 */
package com.zaldeto.dop.User;

import com.google.gson.annotations.SerializedName;

public class UserParams {
    @SerializedName("user_two_id")
    int user_id;
    public UserParams (int user_id) {
        this.user_id = user_id;
    }
}
