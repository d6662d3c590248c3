/*
 * Holds one coupon campaign as public fields, filled by one of three constructors. Two
 * constructors take values directly and the third parses a server JsonObject. Each constructor
 * fills a different subset, and every field it skips keeps its Java default (null, 0 or false).
 * Dates, limits and minimum spend are kept as the server's raw text. setUserLike is the only
 * mutator and changes the like flag and the like count together.
 */
package com.zaldeto.dop.Campaign;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

public class Campaign {

    public String logo, limit, name, description, exp, coupon_folio, end_date, taken_date, banner;
    public int coupon_id, coupon_category_id, branch_id, company_id, total_likes,category_id,available;
    public boolean user_like, active,completed, taken;
    public String start_date,min_spent;

    public LatLng location;
    /**
     * Set only by the JsonObject constructor, where it copies coupon_id; the other two
     * constructors leave it 0.
     */
    public int id;
    public String branch_folio;
    public boolean is_global;
    /**
     * Stays 0.0 whenever the JSON has no "distance" key, so 0 can't be told apart from a real zero
     * distance.
     */
    public double distance;

    /**
     * Leaves start_date, coupon_folio, branch_folio, coupon_category_id, id and is_global at their
     * defaults.
     */
    public Campaign(int coupon_id, String name, String description, String limit, String exp, String logo, int branch_id, int company_id, int total_likes, boolean user_like, LatLng location, String banner, int category_id,int available,boolean taken) {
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
     * Leaves logo, limit, banner, company_id, category_id and taken at their defaults, and
     * location may be whatever the caller passes.
     */
    public Campaign(int available, int branch_id, int coupon_id, String description, String start_date, LatLng location, String name, String exp,int total_likes,boolean user_like) {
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
     * JSON null can't be read as int or string. Only nearest coupons have a distance; taken stays unset.
     */
    public Campaign(JsonObject item){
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
        id = coupon_id;
        branch_folio = item.get("branch_folio").getAsString();
        is_global = item.get("is_global").getAsBoolean();
        start_date = item.get("start_date").getAsString();
        exp = item.get("exp").getAsString();
        total_likes = item.get("total_likes").getAsInt();
        user_like = item.get("user_like").getAsBoolean();
        category_id = item.get("category_id").getAsInt();
        location = new LatLng(item.get("latitude").getAsDouble(), item.get("longitude").getAsDouble());
        // Without the has check, get would return null here and getAsDouble would throw a
        // NullPointerException.
        if (item.has("distance")) {
            distance = item.get("distance").getAsDouble();
        }
    }

    public String getDescription() {
        return description;
    }

    public int getTotal_likes() {
        return total_likes;
    }

    /**
     * The caller supplies the new count, usually from the like response, so the flag and the total
     * can't drift apart through a local increment.
     */
    public void setUserLike(boolean userLike, int totalLikes) {
        this.user_like = userLike;
        this.total_likes = totalLikes;
    }
}
