/*
 * Turns each element of a JSON array into zero or more rows for the shared profile list, depending
 * on type. Rows are built in array order inside the constructor, so mRows is complete before the
 * list first asks for its size. Only ranking rows can carry a user id, so only they open a profile
 * when tapped.
 */
package com.zaldeto.dop.BranchesProfile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.ProfileUtilities.ProfileRowsAdapter;
import com.zaldeto.dop.User.UserProfileFragmentOld;
import com.zaldeto.dop.Utilities.Utilities;

/**
 * The rows of a branch profile page (type 0 about, 1 coupons, 2 ranking) under the header's
 * spacer; a ranking row opens that user's profile.
 */
public class HeaderAutoFooterRecyclerAdapter extends ProfileRowsAdapter {

    public HeaderAutoFooterRecyclerAdapter(NavigationActivity activity, int container, String backstack, FragmentManager fragmentManager,
                                           JsonArray data, int itemLayout, int headerHeight, int type) {
        // With no fragment, the base constructor ties image loading to the activity.
        this(activity, container, backstack, fragmentManager, data, itemLayout, headerHeight, type, null);
    }

    public HeaderAutoFooterRecyclerAdapter(NavigationActivity activity, int container, String backstack, FragmentManager fragmentManager,
                                           JsonArray data, int itemLayout, int headerHeight, int type, Fragment fragment) {
        super(activity, container, backstack, fragmentManager, headerHeight, fragment);
        // Each element must be a JSON object, and the array order gives the ranking order.
        for (JsonElement element : data) {
            addRows(element.getAsJsonObject(), type);
        }
    }

    private void addRows(JsonObject row, int type) {
        if (type == 0) {
            // About data yields up to three rows, and addRow drops any with empty text, so a
            // branch with no phone gets no phone row.
            addRow(null, text(row, "name"), text(row, "about"), -1, 0);
            // join skips empty parts, so address "A", city "" and state "B" gives "A, B".
            addRow(null, "Direcci\u00f3n", join(", ", text(row, "address"), text(row, "city"), text(row, "state")), -1, 0);
            addRow(null, "Tel\u00e9fono", text(row, "phone"), -1, 0);
        } else if (type == 1) {
            // The image string is never null, so a coupon row is always kept, even when the logo
            // is empty.
            addRow(Utilities.DOP_IMAGES_URL + text(row, "company_id") + "/" + text(row, "logo"), text(row, "description"),
                    join(" ", "Disponibles:", text(row, "available")), -1, 0);
        } else {
            String level = text(row, "level");
            // The rank is the number of rows already added plus one. Ranking rows always have a
            // non-null image and are never dropped, so the rank matches the array position. A
            // missing user_id gives -1, which makes the row not clickable.
            addRow(text(row, "main_image"), (mRows.size() + 1) + ". " + join(" ", text(row, "names"), text(row, "surnames")),
                    level.isEmpty() ? "" : "Nivel " + level, number(row, "user_id", -1), number(row, "operation_id", 5));
        }
    }

    private void addRow(String image, String title, String text, int userId, int operationId) {
        // An empty image string still counts as present here; only null counts as no image.
        if (image != null || !text.isEmpty()) {
            Row row = new Row();
            row.image = image;
            row.title = title;
            row.text = text;
            row.id = userId;
            row.operationId = operationId;
            mRows.add(row);
        }
    }

    @Override
    protected Fragment profileOf(Row row) {
        // Only reached for rows with an id of 0 or more, and the new profile goes into the tab's
        // own back stack, so Back closes it.
        UserProfileFragmentOld toFragment = UserProfileFragmentOld.newInstance(mBackstack);
        Bundle parameters = new Bundle();
        parameters.putInt("id", row.id);
        parameters.putInt("operation_id", row.operationId);
        toFragment.setArguments(parameters);
        return toFragment;
    }
}
