/*
 * Turns one notification entry from the server's JSON into a plain record whose package-visible
 * fields the adapter reads directly. Keys that may hold JSON null are checked first; when null,
 * the field keeps its Java default, which is null for strings and 0 for ints.
 */
package com.zaldeto.dop.Notification;

import com.google.gson.JsonObject;

public class Notification {
    String type;
    int notification_id;
    int launcher_id;
    int catcher_id;

    String launcher_name;
    String launcher_surnames;
    String catcher_name;
    String catcher_surnames;

    String branches_name;
    int operation_id;

    boolean read;
    String date;
    String launcher_image;
    String catcher_image;
    int company_id;
    int object_id;
    int branch_id;
    boolean is_friend;

    /**
     * Every key read here must be present. Gson's get returns null for an absent key, so the next
     * call throws NullPointerException. A JSON null in type, an id, a name, read or is_friend also
     * throws, because the getAs methods fail on JsonNull.
     */
    public Notification(JsonObject item) {
        this.type=item.get("type").getAsString();
        this.notification_id=item.get("notification_id").getAsInt();
        this.launcher_id=item.get("launcher_id").getAsInt();
        this.catcher_id=item.get("catcher_id").getAsInt();
        this.launcher_name=item.get("launcher_name").getAsString();
        this.launcher_surnames=item.get("launcher_surnames").getAsString();
        this.catcher_name=item.get("catcher_name").getAsString();
        this.catcher_surnames=item.get("catcher_surnames").getAsString();

        if(!item.get("branches_name").isJsonNull()) {
            this.branches_name=item.get("branches_name").getAsString();
        }
        // A null operation_id leaves 0, which the adapter shows as a pending friend request when
        // type is "friend".
        if(!item.get("operation_id").isJsonNull()) {
            this.operation_id=item.get("operation_id").getAsInt();
        }
        this.read=item.get("read").getAsBoolean();
        if(!item.get("notification_date").isJsonNull()) {
            this.date=item.get("notification_date").getAsString();
        }
        if(!item.get("launcher_image").isJsonNull()) {
            this.launcher_image=item.get("launcher_image").getAsString();
        }
        if(!item.get("catcher_image").isJsonNull()) {
            this.catcher_image=item.get("catcher_image").getAsString();
        }
        if(!item.get("company_id").isJsonNull()) {
            this.company_id=item.get("company_id").getAsInt();
        }
        if(!item.get("object_id").isJsonNull()) {
            this.object_id=item.get("object_id").getAsInt();
        }
        // A null branch_id leaves 0, and that 0 is the id a branch link then opens.
        if(!item.get("branch_id").isJsonNull()) {
            this.branch_id=item.get("branch_id").getAsInt();
        }
        this.is_friend=item.get("is_friend").getAsBoolean();
    }
}
