/*
 * Contract for producing the next Transition between two given rectangles.
 */
package com.go.musix.ui.views;

import android.graphics.RectF;

public interface TransitionGenerator {

    public Transition generateNextTransition(RectF startResolution, RectF endResolution);

}
