// Stand-in for the Google Play services vision barcode (a camera device).
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public String displayValue;
}
