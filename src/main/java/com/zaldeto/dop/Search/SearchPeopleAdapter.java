/*
 * Feeds the people search ListView from a JSON array, picking the row layout from a mode string
 * fixed at construction. In "results" mode getItem builds a User from each element's fields, and
 * getView shows the name, loads the image with Glide and stores the user id as the row's view id
 * for SearchPeople's click handler. The "searching", "instructions" and "no_results" modes show a
 * status row and read only the array size.
 */
package com.zaldeto.dop.Search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.R;
import com.zaldeto.dop.User.User;

public class SearchPeopleAdapter extends BaseAdapter {

    private Context context;
    /**
     * In results mode each element must be an object with user_id, names, surnames,
     * privacy_status, is_friend, level and exp; facebook_key, main_image and operation_id may be
     * JSON null.
     */
    protected JsonArray data;
    TextView user_name;
    ImageView user_image;
    String type;
    static User item;

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public SearchPeopleAdapter(Context context, JsonArray data, String type) {
        this.context = context;
        this.data = data;
        this.type = type;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public User getItem(int position) {

        // Defaults kept when the matching JSON value is null.
        String facebook_key = "";
        String user_image = "";

        JsonObject user_object = data.get(position).getAsJsonObject();

        int user_id = user_object.get("user_id").getAsInt();
        String user_name = user_object.get("names").getAsString();
        String surnames = user_object.get("surnames").getAsString();

        if (!user_object.get("facebook_key").isJsonNull()) {
            facebook_key = user_object.get("facebook_key").getAsString();
        }

        if (!user_object.get("main_image").isJsonNull()) {
            user_image = user_object.get("main_image").getAsString();
        }

        int privacy_status = user_object.get("privacy_status").getAsInt();
        boolean is_friend = user_object.get("is_friend").getAsBoolean();
        int level = user_object.get("level").getAsInt();
        int exp = user_object.get("exp").getAsInt();

        // 5 is used when operation_id is JSON null; SearchPeople applies the same default when a
        // row is tapped.
        int operation_id = 5;
        if (!user_object.get("operation_id").isJsonNull()) {
            operation_id = user_object.get("operation_id").getAsInt();
        }

        return new User(user_id, user_name, privacy_status, user_image, surnames, facebook_key, exp, level, is_friend, operation_id);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (type.equals("results")) {
            view = inflater.inflate(R.layout.search_users_row, viewGroup, false);

            item = getItem(position);

            user_name = (TextView) view.findViewById(R.id.user_name);
            user_image = (ImageView) view.findViewById(R.id.user_image);

            String user_image_url = item.USER_IMAGE_URL;

            user_name.setText(item.USER_NAME);
            // Glide decodes the image as a bitmap and center-crops it to fill the ImageView, with
            // the request tied to the adapter's context.
            Glide.with(context).load(user_image_url).asBitmap().centerCrop().into(user_image);

            // SearchPeople reads this back with view.getId() to know which user was tapped.
            view.setId(item.USER_ID);
        }

        if (type.equals("searching")) {
            view = inflater.inflate(R.layout.searching_row, viewGroup, false);
        }

        if (type.equals("instructions")) {
            view = inflater.inflate(R.layout.search_info_row, viewGroup, false);
            TextView label = (TextView) view.findViewById(R.id.label);
            label.setText(R.string.search_instructions);
        }

        if (type.equals("no_results")) {
            view = inflater.inflate(R.layout.search_info_row, viewGroup, false);
            TextView label = (TextView) view.findViewById(R.id.label);
            label.setText(R.string.no_results);
        }
        return view;
    }
}
