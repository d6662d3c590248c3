/*
 * Mutable global session state held in static fields; the login screens fill identity, token and
 * flag values after a verified login, and handleNewLocation replaces LOCATION.
 */
package com.zaldeto.dop.Login;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

/* Class that holds the user's information as static fields to be accessible from many classes */
public class Me {
    public static String USER_TOKEN = "";
    public static Integer USER_ID = 0;
    public static String USER_EMAIL = "";
    public static String USER_NAME = "";
    public static Integer PRIVACY_STATUS = 0;
    public static String USER_IMAGE_URL = "";
    public static String LOGIN_TYPE = "";
    public static Boolean ACTIVE_SESSION = false;
    public static String USER_SURNAMES = "";
    /**
     * Starting coordinates used until LoaderActivity.handleNewLocation stores a device fix.
     */
    public static LatLng LOCATION = new LatLng(24.811396, -107.399292);
    public static Boolean NEW_NOTIFICATION = false;
    public static String DEVICE_TOKEN = "";
    public static JsonObject newestNotification = new JsonObject();
    /**
     * Flags overwritten by getPrivacyStatus from the first element of the user/flags/get data
     * array.
     */
    public static boolean FIRST_USING = false;
    public static boolean FIRST_FOLLOWING = false;
    public static boolean FIRST_FOLLOWER = false;
    public static boolean FIRST_COMPANY_FAV = false;

}
