/*
 * Declares the notification HTTP calls for Retrofit, relative to the builder's base URL; each
 * returns raw JSON. The paged call sends query parameters, and the read call sends a JSON body.
 */
package com.zaldeto.dop.Notification;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface NotificationController {
    @GET("notification/all/get")
    Call<JsonObject> getNotificationsWithSuccess();

    @GET("notification/all/offset/get/")
    Call<JsonObject> getNotificationsOffsetWithSuccess(@Query("offset") int offset, @Query("notification_id") int notification_id);

    @PUT("notification/set/read")
    Call<JsonObject> setNotificationsReadWithSuccess(@Body NotificationParams notificationParams);
}
