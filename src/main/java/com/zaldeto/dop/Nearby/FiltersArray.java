/*
 * Holds the filter ids sent as the body of the nearest-branches POST request.
 */
package com.zaldeto.dop.Nearby;

import com.google.gson.annotations.SerializedName;

/**
 * FIlters array serializble class
 */
public class FiltersArray {
    /**
     * Gson writes this array to JSON under the key filterArray.
     */
    @SerializedName("filterArray")
    int[] filtersId;
    public FiltersArray(int[] ids) {
        this.filtersId = ids;
    }
}
