/*
 * A LinearLayout that adds nothing and exposes the three usual constructors, so it can be created
 * in code or inflated from XML with attributes and a default style.
 */
package com.go.musix.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutTest extends LinearLayout {

    public LinearLayoutTest(Context context) {
        super(context);
    }

    public LinearLayoutTest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutTest(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
