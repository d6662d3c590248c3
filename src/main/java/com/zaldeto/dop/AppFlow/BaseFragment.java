package com.zaldeto.dop.AppFlow;

import android.support.v4.app.Fragment;

/* Base of the app's screens: viewDidLoad runs once the screen is first shown, after its view exists */
public class BaseFragment extends Fragment {

    protected boolean init;

    public BaseFragment() {
    }

    /* Subclasses do their first-time work when init is still false, then call super */
    public void viewDidLoad() {
        init = true;
    }
}
