// Stand-in for the Facebook SDK's token tracker (a sign-in service): the app's trackers do nothing
// on a change, so this one reports none.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
    }
}
