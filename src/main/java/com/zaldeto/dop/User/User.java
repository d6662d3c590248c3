/*
 * Holds one user's profile fields and converts them between server JSON, plain constructors and
 * Android parcels. The JsonObject constructor reads server keys and tolerates JSON null for
 * main_image, facebook_key, is_friend and operation_id. writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order, and CREATOR lets the framework
 * rebuild instances from a parcel.
 */
package com.zaldeto.dop.User;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class User implements Parcelable {
    public Integer USER_ID;
    public String USER_NAME;
    public Integer PRIVACY_STATUS;
    /**
     * When the JSON constructor sees a null main_image, this default leaves an empty string rather
     * than null.
     */
    public String USER_IMAGE_URL = "";
    public String USER_SURNAMES;
    public String FACEBOOK_KEY;
    public int EXP;
    public int LEVEL;
    public boolean IS_FRIEND;
    public int OPERATION_ID;


    /**
     * Travels only through the parcel: it is written first and read first, so the two sides must
     * stay in step.
     */
    private int mData;

    private User(Parcel in) {
        mData = in.readInt();
        // readValue pairs with writeValue, so a null USER_ID or PRIVACY_STATUS survives the round
        // trip.
        USER_ID = (Integer) in.readValue(Integer.class.getClassLoader());
        USER_NAME = in.readString();
        PRIVACY_STATUS = (Integer) in.readValue(Integer.class.getClassLoader());
        USER_IMAGE_URL = in.readString();
        USER_SURNAMES = in.readString();
        FACEBOOK_KEY = in.readString();
        EXP = in.readInt();
        LEVEL = in.readInt();
        // The boolean travels as an int, either 1 or 0, matching writeToParcel.
        IS_FRIEND = in.readInt() == 1;
        OPERATION_ID = in.readInt();
    }

    /**
     * A missing key makes Gson's get return null, so every key used here must be present,
     * including those that are null-checked. A JSON null in user_id, names, privacy_status,
     * surnames, exp or level makes the getAs call throw.
     */
    public User(JsonObject user) {
        this.USER_ID = user.get("user_id").getAsInt();
        this.USER_NAME = user.get("names").getAsString();
        this.PRIVACY_STATUS = user.get("privacy_status").getAsInt();

        if (!user.get("main_image").isJsonNull()) {
            this.USER_IMAGE_URL = user.get("main_image").getAsString();
        }

        this.USER_SURNAMES = user.get("surnames").getAsString();

        if (!user.get("facebook_key").isJsonNull()) {
            this.FACEBOOK_KEY = user.get("facebook_key").getAsString();
        }

        this.EXP = user.get("exp").getAsInt();
        this.LEVEL = user.get("level").getAsInt();

        if (!user.get("is_friend").isJsonNull()) {
            this.IS_FRIEND = user.get("is_friend").getAsBoolean();
        }

        // Missing or null operation_id falls back to 5
        if (user.has("operation_id")) {
            if (!user.get("operation_id").isJsonNull())
                this.OPERATION_ID = user.get("operation_id").getAsInt();
            else
                this.OPERATION_ID = 5;
        } else {
            this.OPERATION_ID = 5;
        }

    }

    /**
     * Leaves IS_FRIEND false and OPERATION_ID 0, whereas the JSON path sets 5 when the operation
     * id is absent.
     */
    public User(Integer USER_ID, String USER_NAME, Integer PRIVACY_STATUS, String USER_IMAGE_URL, String USER_SURNAMES, String FACEBOOK_KEY, int EXP, int LEVEL) {
        this.USER_ID = USER_ID;
        this.USER_NAME = USER_NAME;
        this.PRIVACY_STATUS = PRIVACY_STATUS;
        this.USER_IMAGE_URL = USER_IMAGE_URL;
        this.USER_SURNAMES = USER_SURNAMES;
        this.FACEBOOK_KEY = FACEBOOK_KEY;
        this.EXP = EXP;
        this.LEVEL = LEVEL;
    }

    public User(Integer USER_ID, String USER_NAME, Integer PRIVACY_STATUS, String USER_IMAGE_URL, String USER_SURNAMES, String FACEBOOK_KEY, int EXP, int LEVEL, boolean IS_FRIEND, int OPERATION_ID) {
        this.USER_ID = USER_ID;
        this.USER_NAME = USER_NAME;
        this.PRIVACY_STATUS = PRIVACY_STATUS;
        this.USER_IMAGE_URL = USER_IMAGE_URL;
        this.USER_SURNAMES = USER_SURNAMES;
        this.FACEBOOK_KEY = FACEBOOK_KEY;
        this.EXP = EXP;
        this.LEVEL = LEVEL;
        this.IS_FRIEND = IS_FRIEND;
        this.OPERATION_ID = OPERATION_ID;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each write here must match the read at the same position in the Parcel constructor, so a
        // new field must be added at the same place in both.
        out.writeInt(mData);
        out.writeValue(USER_ID);
        out.writeString(USER_NAME);
        out.writeValue(PRIVACY_STATUS);
        out.writeString(USER_IMAGE_URL);
        out.writeString(USER_SURNAMES);
        out.writeString(FACEBOOK_KEY);
        out.writeInt(EXP);
        out.writeInt(LEVEL);
        out.writeInt(IS_FRIEND ? 1 : 0);
        out.writeInt(OPERATION_ID);
    }

    /**
     * Android finds this static field by the name CREATOR to unparcel Users; newArray supplies
     * typed arrays.
     */
    public static final Parcelable.Creator<User> CREATOR
            = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
