/*
 * Pairs a navigation drawer title with an icon resource, picked by comparing the title against
 * localized menu strings.
 */
package com.go.musix.data.model;

import android.content.Context;

import com.go.musix.R;

public class NavDrawerItem {
    private String title;
    private int icon;

    public NavDrawerItem(String title, Context context) {
        this.title = title;

        setIcon(title, context);
    }

    private void setIcon(String title, Context context) {
        // String.matches treats each resource string as a regular expression that must match the
        // whole title. The first match wins, and a title matching none leaves icon at 0.
        if (title.matches(context.getString(R.string.nav_item_playlists))) {
            icon = R.drawable.menu_playlists;
        } else if (title.matches(context.getString(R.string.nav_item_tracks))) {
            icon = R.drawable.menu_tracks;
        } else if (title.matches(context.getString(R.string.nav_item_settings))) {
            icon = R.drawable.menu_settings;
        } else if (title.matches(context.getString(R.string.nav_item_artists))) {
            icon = R.drawable.menu_artists;
        } else if (title.matches(context.getString(R.string.nav_item_share))) {
            icon = R.drawable.ic_share;
        } else if (title.matches(context.getString(R.string.nav_item_my_playlists))) {
            icon = R.drawable.menu_my_playlists;
        } else if (title.matches(context.getString(R.string.nav_item_contact))) {
            icon = R.drawable.menu_contact;
        } else if (title.matches(context.getString(R.string.nav_item_products))) {
            icon = R.drawable.menu_products;
        } else if (title.matches(context.getString(R.string.nav_item_history))) {
            icon = R.drawable.menu_history;
        }

    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
