/*
 * Parses one loyalty program from JSON. The server's "description" key fills about. Only logo and
 * visit accept JSON null, becoming "" and 0, and each other key must be present and non-null, or
 * get or its conversion throws. logo_image always starts null.
 */
package com.zaldeto.dop.Campaign;

import android.widget.ImageView;

import com.google.gson.JsonObject;

public class Loyalty {
    public int loyalty_id;
    public String logo,name,about,type,end_date;
    public int visit,goal,company_id,owner_id;
    public ImageView logo_image;
    public boolean is_global;


    public Loyalty(JsonObject model) {
        loyalty_id = model.get("loyalty_id").getAsInt();
        owner_id   = model.get("owner_id").getAsInt();
        company_id =model.get("company_id").getAsInt();
        name = model.get("name").getAsString();
        about = model.get("description").getAsString();
        type = model.get("type").getAsString();
        goal = model.get("goal").getAsInt();
        is_global =  model.get("is_global").getAsBoolean();
        end_date = model.get("end_date").getAsString();
        // The key itself must exist: a missing "logo" makes get return null, and calling
        // isJsonNull on it throws a NullPointerException.
        if(model.get("logo").isJsonNull())
            logo = "";
        else
            logo = model.get("logo").getAsString();
        // A null visit count becomes 0, so a program with no visits yet shows an empty progress
        // ring.
        if(model.get("visit").isJsonNull())
            visit = 0;
        else
            visit = model.get("visit").getAsInt();

        logo_image = null;
    }
}
