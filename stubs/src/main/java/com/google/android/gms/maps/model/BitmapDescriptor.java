// Stand-in for the Google Maps marker icon (a map renderer): the stand-in map shows titles, not icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
