/*
 * Holds one branch's details and passes them between screens as a Parcelable. Objects come from
 * one of two partial constructors, from a JSON object, or from a parcel. The two partial
 * constructors leave the other fields at their defaults: null for the objects and zero or false
 * for the primitives. The parcel methods write and read the same fields in the same order,
 * including a private int written first. Any field added or moved must change both methods
 * together, or every later read will be shifted.
 */
package com.zaldeto.dop.BranchesProfile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

/*
    Used to store information regarding individual branches.
 */

public class Branch implements Parcelable{

    /* Member Variables */
    public int branch_id;
    public int company_id;
    public String name;
    public String banner;
    public String distance;
    public int branch_location_id;
    public int category_id;
    public String state;
    /**
     * Boxed types let longitude, latitude and following stay null on partly built branches and
     * survive parcelling through writeValue.
     */
    public Float longitude;
    public Float latitude;
    public String city;
    public String address;
    public String logo;
    public Boolean following;
    public String about;
    public String phone;
    public boolean adults_only;
    public int subcategory_id;

    /* Constructor: Setting member variables */
    public Branch(int branch_id, int company_id, String name, String banner) {
        this.branch_id = branch_id;
        this.company_id = company_id;
        this.name = name;
        this.banner = banner;
    }

    public Branch(int branch_id, String name, String distance) {
        this.branch_id = branch_id;
        this.name = name;
        this.distance = distance;
    }

    public Branch(JsonObject branch) {
        // Every key read here must be present and non-null: Gson's get gives null for a missing
        // key and JsonNull throws on conversion. distance is not read from the JSON, so it stays
        // null.
        branch_id = branch.get("branch_id").getAsInt();
        company_id = branch.get("company_id").getAsInt();
        name = branch.get("name").getAsString();
        banner = branch.get("banner").getAsString();
        branch_location_id = branch.get("branch_location_id").getAsInt();
        category_id = branch.get("category_id").getAsInt();
        state = branch.get("state").getAsString();
        longitude = branch.get("longitude").getAsFloat();
        latitude = branch.get("latitude").getAsFloat();
        city = branch.get("city").getAsString();
        address = branch.get("address").getAsString();
        logo = branch.get("logo").getAsString();
        following = branch.get("following").getAsBoolean();
        about = branch.get("about").getAsString();
        phone = branch.get("phone").getAsString();
        adults_only = branch.get("adults_only").getAsBoolean();
        subcategory_id = branch.get("subcategory_id").getAsInt();
    }

    /* Parcelable Implementation Methods */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // mData goes first and is read back first, and it is zero for any branch built by the
        // public constructors.
        out.writeInt(mData);
        out.writeInt(branch_id);
        out.writeInt(company_id);
        out.writeString(name);
        out.writeString(banner);
        out.writeString(distance);
        out.writeInt(branch_location_id);
        out.writeInt(category_id);
        out.writeString(state);
        out.writeValue(longitude);
        out.writeValue(latitude);
        out.writeString(city);
        out.writeString(address);
        out.writeString(logo);
        out.writeValue(following);
        out.writeString(about);
        out.writeString(phone);
        // A Parcel has no boolean writer, so true is stored as 1; on reading, only 1 gives true
        // and any other int gives false.
        out.writeInt(adults_only ? 1 : 0);
        out.writeInt(subcategory_id);
    }

    public static final Parcelable.Creator<Branch> CREATOR = new Parcelable.Creator<Branch>() {
        @Override
        public Branch createFromParcel(Parcel in) {
            return new Branch(in);
        }

        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };

    private int mData;
    private Branch(Parcel in) {
        mData = in.readInt();
        branch_id = in.readInt();
        company_id = in.readInt();
        name = in.readString();
        banner = in.readString();
        distance = in.readString();
        branch_location_id = in.readInt();
        category_id = in.readInt();
        state = in.readString();
        // The Float class loader is passed for reading back the boxed value, and a null written
        // earlier comes back as null.
        longitude = (Float) in.readValue(Float.class.getClassLoader());
        latitude = (Float) in.readValue(Float.class.getClassLoader());
        city = in.readString();
        address = in.readString();
        logo = in.readString();
        following = (Boolean) in.readValue(Boolean.class.getClassLoader());
        about = in.readString();
        phone = in.readString();
        adults_only = in.readInt() == 1;
        subcategory_id = in.readInt();
    }
}
