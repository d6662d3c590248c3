package com.zaldeto.dop.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/* A ListView that tells its scroll position, so the lists can tell the scroll direction */
public class DopListView extends ListView {

    public DopListView(Context context) {
        super(context);
    }

    public DopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DopListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }
}
