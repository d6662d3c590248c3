/*
 * Base fragment whose empty viewDidLoad hook lets a pager page be told to start loading its data.
 */
package com.zaldeto.dop.Campaign;

import android.support.v4.app.Fragment;

public class FragmentWithLoad extends Fragment {

    public void viewDidLoad() {
    }
}
