// Stand-in for a Google Play services API handle (a host on the device): plain.
package com.google.android.gms.common.api;

public final class Api {
    public Api() {
    }
}
