/*
 * Holds one reward parsed from a JSON object; badge_id, name, info and earned must be present, or
 * the constructor throws when it reads them.
 */
package com.zaldeto.dop.Settings.Rewards;

import com.google.gson.JsonObject;

public class Rewards {

    int users_badges_id;
    int user_id;
    int badge_id;
    String info;
    String name;
    String reward_date;
    boolean earned;

    public Rewards(JsonObject item){

        badge_id = item.get("badge_id").getAsInt();
        name = item.get("name").getAsString();
        info = item.get("info").getAsString();
        earned = item.get("earned").getAsBoolean();

        // user_id and reward_date are read only for earned rewards; otherwise they stay 0 and
        // null.
        if(earned){

            user_id = item.get("user_id").getAsInt();
            reward_date = item.get("reward_date").getAsString();

        }

    }

}
