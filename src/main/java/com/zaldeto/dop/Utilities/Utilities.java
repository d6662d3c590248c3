/*
 * Shared constants for backend addresses and brand colors, plus helpers: a connectivity check, two
 * builders that add a centered, tinted spinner to a RelativeLayout, and a lookup from subcategory
 * ids to drawables. Addresses are read from system properties once, at class load.
 */
package com.zaldeto.dop.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zaldeto.dop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

    /* The backend's addresses: settings dop.api (the API) and dop.files (the root of images and sockets) */
    public static final String DOP_FILES_URL = System.getProperty("dop.files", "https://203.0.113.10/");
    /**
     * These paths are built from DOP_FILES_URL, which must stay declared above them because static
     * fields initialize in textual order. No slash is added, so a dop.files value without a
     * trailing slash runs the paths together.
     */
    public static final String DOP_LOYALTY_URL = DOP_FILES_URL + "loyalty/";
    public static final String DOP_URL = System.getProperty("dop.api", "https://203.0.113.10:5000/api/");
    public static final String DOP_IMAGES_URL = DOP_FILES_URL + "branches/images/";
    public static final String JWT_SECRET = "<JWT_SECRET>";
    public static final String DOP_BADGE_URL= DOP_FILES_URL + "badges/";
    /**
     * Holds the same value as DOP_IMAGES_URL.
     */
    public static final String dopImagesURL = DOP_FILES_URL + "branches/images/";

    /**
     * ARGB with a full alpha byte; DopProgressBar and both spinner builders here tint with it.
     */
    public static final int dopColor = 0xFFFB226F;
    public static final int lightGrayColor = 0xFFB8B8B8;

    /**
     * Returns true at the first reported network in the CONNECTED state; a missing
     * ConnectivityManager, a null array or no connected network all yield false.
     */
    public static boolean isConnectedToInternet(Activity context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
        }
        return false;
    }

    /**
     * The spinner is indeterminate, tinted on API 21 and above, and added to rl centered in its
     * parent; the returned bar is the one added, so it can be hidden or removed later.
     */
    public static ProgressBar createProgressBar(Activity activity, RelativeLayout rl) {
        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        progress.setIndeterminate(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progress.setProgressTintMode(PorterDuff.Mode.SRC_IN);
            progress.setIndeterminateTintList(ColorStateList.valueOf(dopColor));
        }
        progress.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(progress, params);
        return progress;
    }

    /**
     * Same steps as createProgressBar, but accepts any Context instead of requiring an Activity.
     */
    public static ProgressBar createDialogProgressBar(Context context, RelativeLayout rl) {
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progress.setIndeterminate(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progress.setProgressTintMode(PorterDuff.Mode.SRC_IN);
            progress.setIndeterminateTintList(ColorStateList.valueOf(dopColor));
        }
        progress.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(progress, params);
        return progress;
    }

    /**
     * Rebuilds the id-to-drawable table on each call and looks up the string key, so "3" yields
     * filter_food_cafeteria. Ids "0" and "24" share the default error logo, and "20" and "25"
     * share the club image.
     */
    public static int getSubcategoryImage(String subcategory) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("0", R.drawable.dop_logo_default_error);
        json.put("1", R.drawable.filter_food_alitas);
        json.put("2", R.drawable.filter_food_bistro);
        json.put("3", R.drawable.filter_food_cafeteria);
        json.put("4", R.drawable.filter_food_china);
        json.put("5", R.drawable.filter_food_comida_rapida);
        json.put("6", R.drawable.filter_food_gourmet);
        json.put("7", R.drawable.filter_food_italiana);
        json.put("8", R.drawable.filter_food_mariscos);
        json.put("9", R.drawable.filter_food_mexicana);
        json.put("10", R.drawable.filter_food_sushi);
        json.put("11", R.drawable.filter_services_automotriz);
        json.put("12", R.drawable.filter_services_educacion);
        json.put("13", R.drawable.filter_services_electronica);
        json.put("14", R.drawable.filter_services_hogar);
        json.put("15", R.drawable.filter_services_moda);
        json.put("16", R.drawable.filter_services_viajes);
        json.put("17", R.drawable.filter_services_beauty_health);
        json.put("18", R.drawable.filter_entertainment_bar);
        json.put("19", R.drawable.filter_entertainment_cinema);
        json.put("20", R.drawable.filter_entertainment_club);
        json.put("21", R.drawable.filter_entertainment_deportes);
        json.put("22", R.drawable.filter_entertainment_wheel);
        json.put("23", R.drawable.filter_entertainment_teatro);
        json.put("24", R.drawable.dop_logo_default_error);
        json.put("25", R.drawable.filter_entertainment_club);
        json.put("26", R.drawable.filter_food_vegan);
        json.put("27", R.drawable.filter_food_vegetariana);

        // json.get throws JSONException for a key outside "0" to "27"; the cast unboxes the
        // returned Integer to int.
        return (int) json.get(subcategory);
    }
}
