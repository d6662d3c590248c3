/*
 * Mark-as-read request body; Gson writes the two ints under the keys offset and notification_id.
 */
package com.zaldeto.dop.Notification;

import com.google.gson.annotations.SerializedName;

public class NotificationParams {
    @SerializedName("offset")
    int offset;

    @SerializedName("notification_id")
    int notification_id;

    NotificationParams(int offset, int notification_id) {
        this.offset=offset;
        this.notification_id=notification_id;
    }
}
