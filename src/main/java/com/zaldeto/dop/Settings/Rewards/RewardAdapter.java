/*
 * Turns a JSON array of reward objects into list rows showing each reward's badge image, name and
 * description. For each position, getView parses the element into a Rewards, inflates a fresh row,
 * dims the row if the reward is not earned and loads the badge image with Glide.
 */
package com.zaldeto.dop.Settings.Rewards;

import com.zaldeto.dop.Utilities.Utilities;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.zaldeto.dop.R;
import com.zaldeto.dop.User.User;

public class RewardAdapter extends BaseAdapter {

    private Context context;
    protected JsonArray data;

    TextView mRewardName;
    TextView mRewardDescription;
    ImageView mRewardLogo;
    static User item;

    public RewardAdapter(Context context, JsonArray data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Parses a new Rewards from the array element on every call.
     */
    @Override
    public Rewards getItem(int position) {
        Rewards reward = new Rewards(data.get(position).getAsJsonObject());
        return reward;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated each time, so the dimming of one row never carries over to
        // another.
        View returnedView = inflater.inflate(R.layout.reward_cell_item, parent, false);

        mRewardLogo = (ImageView) returnedView.findViewById(R.id.reward_logo);
        mRewardName = (TextView) returnedView.findViewById(R.id.reward_name);
        mRewardDescription = (TextView) returnedView.findViewById(R.id.reward_description);

        Rewards reward = getItem(position);

        // An unearned reward shows the not_earned overlay and its cell is drawn at 15% opacity;
        // earned rows keep full opacity from the fresh layout.
        if(!reward.earned){
            returnedView.findViewById(R.id.not_earned).setVisibility(View.VISIBLE);
            returnedView.findViewById(R.id.cell).setAlpha(0.15f);
        }

        // The image URL is the badge id plus ".png" on the badge base URL, e.g. badge_id 12 gives
        // DOP_BADGE_URL + "12.png".
        String badge_url = Utilities.DOP_BADGE_URL + reward.badge_id + ".png";
        mRewardName.setText(reward.name);
        mRewardDescription.setText(reward.info);
        Glide.with(context)
                .load(badge_url)
                .centerCrop()
                .crossFade()
                .into(mRewardLogo);

        return returnedView;
    }

}
