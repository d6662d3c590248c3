/*
 * Plain record for one badge of a user: its ids, name, info, reward date and whether it was
 * earned, each set once by the constructor.
 */
package com.zaldeto.dop.User;

public class Badge {
    int badge_id;
    String name;
    String info;
    int user_id;
    String reward_date;
    boolean earned;
    int users_badges_id;

    public Badge(int badge_id, String name, String info, int user_id, String reward_date, boolean earned, int users_badges_id) {
        this.badge_id = badge_id;
        this.name = name;
        this.info = info;
        this.user_id = user_id;
        this.reward_date = reward_date;
        this.earned = earned;
        this.users_badges_id = users_badges_id;
    }

}
