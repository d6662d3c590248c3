/*
 * Holds one newsfeed entry, which is a user's used coupon at a branch, with ids, user details,
 * like state and display strings. One constructor sets only the display strings. The other reads
 * every field from a JsonObject by key, and several keys differ from the field names: "surnames",
 * "name", "names", "logo" and "total_likes". The fields are protected, so code in the same package
 * reads them directly. The getters and setters use their own names, so getUser_image works on
 * main_image and getDate works on used_date.
 */
package com.zaldeto.dop.Newsfeed;

import com.google.gson.JsonObject;

/**
 * Class that handles the Newsfeed template that is going to be used in the Listview.
 */

public class Newsfeed {

    protected int clients_coupon_id;
    protected int company_id;
    protected int user_id;
    protected int branch_id;
    protected int coupon_id;
    protected String user_surnames;
    protected boolean is_friend;
    protected int exp;
    protected int level;
    protected int operation_id;
    protected int privacy_status;
    protected boolean user_like;
    protected String newsfeed_name;
    protected String main_image;
    protected String user_name;
    protected String branch_name;
    protected String branch_image;
    /**
     * Shown through TimeAgo in each row, and the first row's value is the anchor sent when the
     * next page is requested.
     */
    protected String used_date;
    /**
     * Kept as text because the row shows it as is; the like toggle parses it as an int and writes
     * it back.
     */
    protected String likes;

    public Newsfeed (String user_image, String user_name, String branch_name, String branch_image, String date, String likes){

        this.main_image = user_image;
        this.user_name = user_name;
        this.branch_name = branch_name;
        this.branch_image = branch_image;
        this.used_date = date;
        this.likes = likes;
    }


    /**
     * Every key must be present. Gson's get returns null for a missing key, so the next call
     * throws a NullPointerException. A JSON null yields JsonNull, whose getAs methods throw. A
     * numeric total_likes still comes back as its text through getAsString.
     */
    public Newsfeed (JsonObject newsfeed){

        this.clients_coupon_id = newsfeed.get("clients_coupon_id").getAsInt();

        this.company_id = newsfeed.get("company_id").getAsInt();

        this.user_id = newsfeed.get("user_id").getAsInt();

        this.branch_id = newsfeed.get("branch_id").getAsInt();

        this.coupon_id = newsfeed.get("coupon_id").getAsInt();

        this.user_surnames = newsfeed.get("surnames").getAsString();

        this.is_friend = newsfeed.get("is_friend").getAsBoolean();

        this.exp = newsfeed.get("exp").getAsInt();

        this.level = newsfeed.get("level").getAsInt();

        this.operation_id = newsfeed.get("operation_id").getAsInt();

        this.privacy_status = newsfeed.get("privacy_status").getAsInt();

        this.user_like = newsfeed.get("user_like").getAsBoolean();

        this.newsfeed_name = newsfeed.get("name").getAsString();

        this.main_image = newsfeed.get("main_image").getAsString();

        this.user_name = newsfeed.get("names").getAsString();

        this.branch_name = newsfeed.get("branch_name").getAsString();

        this.branch_image = newsfeed.get("logo").getAsString();

        this.used_date = newsfeed.get("used_date").getAsString();

        this.likes = newsfeed.get("total_likes").getAsString();
    }

    public String getUser_image() {

        return main_image;
    }

    public void setUser_image(String user_image) {

        this.main_image = user_image;
    }

    public String getUser_name() {

        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    public String getBranch_image() {
        return branch_image;
    }

    public void setBranch_image(String branch_image) {
        this.branch_image = branch_image;
    }

    public String getDate() {
        return used_date;
    }

    public void setDate(String date) {
        this.used_date = date;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

}
