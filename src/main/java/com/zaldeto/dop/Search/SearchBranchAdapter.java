/*
 * Feeds a ListView of branch search results from a JSON array, picking the row layout from a mode
 * string fixed at construction. In "results" mode getItem turns each element's branch_id, name and
 * distance into a Branch, and getView fills a row from it and stores the branch id as the row's
 * view id so a click handler can read it back. The "searching", "instructions" and "no_results"
 * modes show one status row per element and read nothing but the array size.
 */
package com.zaldeto.dop.Search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldeto.dop.BranchesProfile.Branch;
import com.zaldeto.dop.R;

public class SearchBranchAdapter extends BaseAdapter {

  private Context context;
  /**
   * In "results" mode every element must be a JSON object with branch_id, name and a
   * numeric-string distance; other modes never look inside the elements.
   */
  protected JsonArray data;
  TextView branch_name;
  TextView distance;
  String type;
  static Branch item;

  @Override public boolean areAllItemsEnabled() {
    return true;
  }

  @Override public boolean isEnabled(int position) {
    return true;
  }

  public SearchBranchAdapter(Context context, JsonArray data, String type) {
    this.context = context;
    this.data = data;
    this.type = type;
  }

  @Override public int getCount() {
    return data.size();
  }

  @Override public Branch getItem(int position) {

    JsonObject branch_object = data.get(position).getAsJsonObject();

    int branch_id = branch_object.get("branch_id").getAsInt();
    String branch_name = branch_object.get("name").getAsString();
    String distance = branch_object.get("distance").getAsString();

    return new Branch(branch_id, branch_name, distance);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View view, ViewGroup viewGroup) {

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    if (type.equals("results")) {
      view = inflater.inflate(R.layout.search_branches_row, viewGroup, false);

      item = getItem(position);

      String branch = (String) viewGroup.getTag();

      branch_name = (TextView) view.findViewById(R.id.branch_name);
      distance = (TextView) view.findViewById(R.id.branch_distance);

      branch_name.setText(item.name);

      // Rounds to two decimals: a distance of "3.14159" becomes 314.159, rounds to 314, and
      // divides back to 3.14, shown as "A 3.14 Km".
      double rounded_distance = Math.round(Double.parseDouble(item.distance) * 100.0) / 100.0;

      distance.setText("A " + rounded_distance + " Km");

      // The branch id becomes the row's view id; SearchBranches reads it with getId in its item
      // click listener to open that branch's profile.
      view.setId(item.branch_id);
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
