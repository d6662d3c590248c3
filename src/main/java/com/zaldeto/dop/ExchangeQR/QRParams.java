/*
 * Request body for the redeem calls, serialized by Gson under the SerializedName keys. Each
 * constructor fills one request's fields; with default Gson settings null String and Boolean
 * fields are omitted, but unset primitives still go out as 0 or false.
 */
package com.zaldeto.dop.ExchangeQR;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class QRParams {

    //Params for "Redeem By Location" Request
    @SerializedName("qr_code")
    private String qr_code;
    @SerializedName("coupon_id")
    private int coupon_id;
    @SerializedName("branch_id")
    private int branch_id;

    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("first_using")
    private boolean first_using;

    //Params for "Redeem By Folio" Request
    @SerializedName("folio")
    private String folio;
    @SerializedName("privacy_status")
    private Boolean privacy_status;

    //Constructor para Localización
    public QRParams(String qr_code, int coupon_id, int branch_id, LatLng location, boolean first_using){
        this.qr_code = qr_code;
        this.coupon_id = coupon_id;
        this.branch_id = branch_id;
        // location must be non-null, or this line throws before any request is built.
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.first_using = first_using;
    }

    /**
     * Used for redeem by folio; coupon, branch and coordinates remain at their zero defaults.
     */
    public QRParams(String folio, Boolean privacy_status){
        this.folio = folio;
        this.privacy_status = privacy_status;
    }

}
