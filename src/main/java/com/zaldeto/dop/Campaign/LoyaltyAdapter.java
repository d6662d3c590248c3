/*
 * Shows loyalty programs as cards in an AdapterView. The constructor parses every array element
 * into a Loyalty up front, and getView binds one card at a time. Binding sets a circular progress
 * ring from visit and goal, shows the text "visit/goal" and loads two images with Glide. The
 * branch logo is cropped into a circle.
 */
package com.zaldeto.dop.Campaign;

import com.zaldeto.dop.Utilities.Utilities;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.JsonArray;
import com.zaldeto.dop.R;
import com.zaldeto.dop.Utilities.DopLightTextView;

import java.util.ArrayList;

/**
 * Builds loyalty cards from a raw JsonArray. Each Loyalty is parsed once, so a visit counted in
 * the loyalty dialog shows on its card.
 */
public class LoyaltyAdapter  extends BaseAdapter {

    /**
     * Kept only for getCount; its size always equals that of loyalties, since the constructor
     * parses each element exactly once.
     */
    protected  JsonArray data;
    private ArrayList<Loyalty> loyalties = new ArrayList<>();
    private Activity activity;
    /**
     * progress, loyalty and loyaltyProgress are overwritten on every getView call, so they refer
     * to the most recently bound card, not to a given position.
     */
    public   TextView progress;
    private CouponController couponController;
    private Loyalty loyalty;
    private CircleProgressView loyaltyProgress;

    /**
     * Each element must be a JSON object, or getAsJsonObject throws IllegalStateException; a
     * malformed object fails inside Loyalty and aborts the whole adapter.
     */
    public LoyaltyAdapter(JsonArray items, Activity activity, CouponController couponController){
        this.activity = activity;
        this.data = items;
        this.couponController = couponController;
        for (int i = 0; i < items.size(); i++) {
            this.loyalties.add(new Loyalty(items.get(i).getAsJsonObject()));
        }
     }
    @Override
    public int getCount() {
         return data.size();
    }

    @Override
    public Loyalty getItem(int position) {

        return  loyalties.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids can't tell rows apart.
        return  0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Sizing happens only for a fresh view; a recycled view keeps the minimum height it got
        // when it was first inflated.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.view_loyalty_with_visit,parent,false);
            // measure(0,0) passes UNSPECIFIED specs, giving the layout's natural width; the card
            // height is then 1.8 times that, e.g. a 200 px width gives a 360 px minimum height.
            v.measure(0,0);
            int proportional_size = (int) (v.getMeasuredWidth() * 1.8);
            v.setMinimumHeight(proportional_size);
        }

        loyalty = getItem(position);

        final ImageView logo    = (ImageView) v.findViewById(R.id.loyalty_logo);
        final DopLightTextView description = (DopLightTextView) v.findViewById(R.id.description);
        progress  = (TextView) v.findViewById(R.id.progress);
        final ImageView branch_logo = (ImageView) v.findViewById(R.id.branch_logo);
        String url = Utilities.DOP_LOYALTY_URL+loyalty.logo;
        // Built from company_id, e.g. company 12 gives the images base URL followed by
        // "12/logo.png".
        String branch_logo_url = Utilities.DOP_IMAGES_URL+ loyalty.company_id+ "/logo.png";

        loyaltyProgress = (CircleProgressView) v.findViewById(R.id.level_progress);
        // The maximum is set before the value so the ring scales against the goal, e.g. 3 visits
        // of a goal of 10 fill 30% of it over 1600 ms.
        loyaltyProgress.setMaxValue(loyalty.goal);

        loyaltyProgress.setValueAnimated(loyalty.visit,1600L);

        // Produces text such as "3/10".
        progress.setText(loyalty.visit+"/"+loyalty.goal);

        if (v != null) {
            Glide.with(activity.getBaseContext())
                    .load(url)
                    .centerCrop()
                    .placeholder(R.mipmap.loyalty)
                    .error(R.mipmap.loyalty)
                    .crossFade()
                    .into(logo);
            // asBitmap makes Glide hand setResource a Bitmap, which is wrapped in a circular
            // RoundedBitmapDrawable before it is shown.
            Glide.with(activity.getBaseContext())
                    .load(branch_logo_url)
                    .asBitmap()
                    .centerCrop()
                    .error(R.mipmap.dop_logo)
                    .into(new BitmapImageViewTarget(branch_logo) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The activity's resources supply the display density the drawable is
                            // scaled with.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            branch_logo.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            Log.d("El logo es",""+branch_logo_url);

        }

        return v;
    }
}
