package com.quinny898.library.persistentsearch;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for PersistentSearch's SearchResult: a title with an icon.
 */
public class SearchResult {
    public String title;
    public Drawable icon;

    public SearchResult(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }
}
