/*
 * Every constructor calls init, which switches the typeface to the sans-serif-light family after
 * the superclass has applied any attributes.
 */
package com.zaldeto.dop.Utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/* The app's text in the light weight of the system sans-serif font */
public class DopLightTextView extends AppCompatTextView {

    public DopLightTextView(Context context) {
        super(context);
        init();
    }

    public DopLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DopLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Typeface current = getTypeface();
        // Keeps the current style, such as bold or italic; when no typeface is set yet, it falls
        // back to NORMAL.
        setTypeface(Typeface.create("sans-serif-light", current != null ? current.getStyle() : Typeface.NORMAL));
    }
}
