/*
 * Builds the rows of a profile list once, in the constructor: each element of data becomes a Row
 * filled by addRows according to type and is appended to the inherited mRows. Everything after
 * that is handled by ProfileRowsAdapter, given the header height, back stack name, container and
 * fragment. profileOf gives the fragment to open for a row: a branch profile keyed by the row's
 * id, created with this adapter's back stack name.
 */
package com.zaldeto.dop.User;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragmentOld;
import com.zaldeto.dop.ProfileUtilities.ProfileRowsAdapter;
import com.zaldeto.dop.Utilities.TimeAgo;
import com.zaldeto.dop.Utilities.Utilities;

/**
 * The rows of a user profile page (type 0 activity, 1 badges, 2 connections) under the header's
 * spacer; a connection row opens that branch's profile.
 */
public class HeaderAutoFooterRecyclerAdapter extends ProfileRowsAdapter {

    public HeaderAutoFooterRecyclerAdapter(NavigationActivity activity, int container, String backstack, FragmentManager fragmentManager,
                                           JsonArray data, int itemLayout, int headerHeight, int type) {
        // Same as the full constructor with no fragment.
        this(activity, container, backstack, fragmentManager, data, itemLayout, headerHeight, type, null);
    }

    public HeaderAutoFooterRecyclerAdapter(NavigationActivity activity, int container, String backstack, FragmentManager fragmentManager,
                                           JsonArray data, int itemLayout, int headerHeight, int type, Fragment fragment) {
        super(activity, container, backstack, fragmentManager, headerHeight, fragment);
        for (JsonElement element : data) {
            // getAsJsonObject throws for an element that is not a JSON object, so every element of
            // data has to be one.
            addRows(element.getAsJsonObject(), type);
        }
    }

    private void addRows(JsonObject row, int type) {
        Row entry = new Row();
        // Type 0 is activity and 1 is badges; every other value takes the connection branch.
        if (type == 0) {
            String date = text(row, "used_date");
            entry.image = Utilities.DOP_IMAGES_URL + text(row, "company_id") + "/" + text(row, "logo");
            entry.title = text(row, "branch_name");
            // A date containing "T" is taken as a timestamp and turned into a friendly date by
            // TimeAgo; any other date is shown as it came. The name and date are joined with a
            // middle dot.
            entry.text = join(" \u00b7 ", text(row, "name"), date.contains("T") ? TimeAgo.getFriendlyDate(date) : date);
        } else if (type == 1) {
            entry.image = Utilities.DOP_BADGE_URL + text(row, "badge_id") + ".png";
            entry.title = text(row, "name");
            entry.text = text(row, "info");
            // Badges not yet earned are dimmed.
            entry.alpha = row.has("earned") && !row.get("earned").isJsonNull() && !row.get("earned").getAsBoolean() ? 0.3f : 1f;
        } else {
            entry.image = Utilities.DOP_IMAGES_URL + text(row, "company_id") + "/logo.png";
            entry.title = text(row, "name");
            // -1 is given as the fallback for "branch_id".
            entry.id = number(row, "branch_id", -1);
        }
        mRows.add(entry);
    }

    @Override
    protected Fragment profileOf(Row row) {
        BranchProfileFragmentOld toFragment = BranchProfileFragmentOld.newInstance(mBackstack);
        Bundle parameters = new Bundle();
        // The branch profile reads the branch id from "id".
        parameters.putInt("id", row.id);
        toFragment.setArguments(parameters);
        return toFragment;
    }
}
