package com.zaldeto.dop.Campaign;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

/**
 * A plain holder. Fields a constructor doesn't set keep Java defaults: null, 0 or false.
 */
public class Coupon {

    public String logo, limit, name, description, exp, coupon_folio, end_date, taken_date, banner;
    public int coupon_id, coupon_category_id, branch_id, company_id, total_likes,category_id,available;
    public boolean user_like, active,completed, taken;
    public String start_date,min_spent;

    public LatLng location;

    /**
     * Leaves coupon_folio, coupon_category_id, the dates, min_spent, active and completed unset.
     */
    public Coupon(int coupon_id, String name, String description, String limit, String exp, String logo, int branch_id, int company_id, int total_likes, boolean user_like, LatLng location, String banner, int category_id,int available,boolean taken) {
        this.coupon_id = coupon_id;
        this.name = name;
        this.description = description;
        this.limit = limit;
        this.exp = exp;
        this.logo = logo;
        this.branch_id = branch_id;
        this.company_id = company_id;
        this.total_likes = total_likes;
        this.user_like = user_like;
        this.location = location;
        this.banner = banner;
        this.category_id = category_id;
        this.available = available;
        this.taken = taken;
    }


    /**
     * Sets start_date but leaves logo, limit, company_id, banner, category_id and taken unset.
     */
    public Coupon(int available, int branch_id, int coupon_id, String description, String start_date, LatLng location, String name, String exp,int total_likes,boolean user_like) {
        this.available = available;
        this.branch_id = branch_id;
        this.coupon_id = coupon_id;
        this.description = description;
        this.start_date = start_date;
        this.location = location;
        this.name = name;
        this.exp = exp;
        this.total_likes = total_likes;
        this.user_like = user_like;
    }

    /**
     * Every key read here must exist and be non-null: a missing key gives null from get, and a
     * JSON null can't be read as int or string. Location, likes, dates and taken stay at defaults.
     */
    public Coupon(JsonObject item){
        coupon_id = item.get("coupon_id").getAsInt();
        branch_id = item.get("branch_id").getAsInt();
        company_id  = item.get("company_id").getAsInt();
        name = item.get("name").getAsString();
        coupon_folio = item.get("coupon_folio").getAsString();
        description = item.get("description").getAsString();
        logo = item.get("logo").getAsString();
        limit = item.get("limit").getAsString();
        coupon_category_id = item.get("coupon_category_id").getAsInt();
        available = item.get("available").getAsInt();
    }

    /**
     * Flag and count change together so the like button and total agree.
     */
    public void setUserLike(boolean userLike, int totalLikes) {
        this.user_like = userLike;
        this.total_likes = totalLikes;
    }
}
