// Stand-in for the Facebook SDK's share dialog (a sharing service): shows nothing.
package com.facebook.share.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public enum Mode { NATIVE }

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    public void show(ShareLinkContent content, Mode mode) {
    }
}
