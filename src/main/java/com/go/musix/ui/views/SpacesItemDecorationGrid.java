package com.go.musix.ui.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space around every cell, so neighbouring cells are two halves apart.
 */
public class SpacesItemDecorationGrid extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecorationGrid(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
