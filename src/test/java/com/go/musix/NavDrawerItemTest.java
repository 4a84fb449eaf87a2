/*
 * Checks that NavDrawerItem turns each navigation drawer title, read from string resources, into
 * its drawable icon id, and that a title outside that set gives 0.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.go.musix.data.model.NavDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavDrawerItemTest {

    @Test
    public void eachDrawerTitleGetsItsIconAndAnUnknownOneNone() {
        Context c = RuntimeEnvironment.getApplication();
        // Each pair holds a title string resource and the drawable the item must report for it;
        // the share title expects ic_share, not a menu_ drawable.
        int[][] pairs = {{R.string.nav_item_playlists, R.drawable.menu_playlists},
                {R.string.nav_item_tracks, R.drawable.menu_tracks},
                {R.string.nav_item_artists, R.drawable.menu_artists},
                {R.string.nav_item_history, R.drawable.menu_history},
                {R.string.nav_item_my_playlists, R.drawable.menu_my_playlists},
                {R.string.nav_item_share, R.drawable.ic_share},
                {R.string.nav_item_contact, R.drawable.menu_contact},
                {R.string.nav_item_products, R.drawable.menu_products},
                {R.string.nav_item_settings, R.drawable.menu_settings}};
        for (int[] pair : pairs) {
            // The resolved title is also the failure message, so a failing pair names its own
            // title.
            assertEquals(c.getString(pair[0]), pair[1], new NavDrawerItem(c.getString(pair[0]), c).getIcon());
        }
        assertEquals(0, new NavDrawerItem("Radio", c).getIcon());
    }
}
