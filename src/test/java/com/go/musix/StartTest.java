package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starting the app from the launcher: also the README's start command, printing what the first
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    @Test
    public void splashOpensMainWithRecommendedPlaylistsAndDrawer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("version 1.0", ((TextView) splash.findViewById(R.id.tvVer)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.rec_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.fragment_navigation_drawer);
        assertEquals("Playlists", toolbar.getTitle());
        assertEquals(9, drawer.getAdapter().getItemCount());

        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.print("Drawer:");
        for (int i = 0; i < drawer.getChildCount(); i++) {
            System.out.print(" [" + ((TextView) drawer.getChildAt(i).findViewById(R.id.title)).getText() + "]");
        }
        System.out.println();
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Playlist: " + ((TextView) grid.getChildAt(i).findViewById(R.id.tvAlbum)).getText()
                    + " / " + ((TextView) grid.getChildAt(i).findViewById(R.id.tvArtist)).getText());
        }
        assertEquals("Adele Greatest Hits",
                ((TextView) grid.getChildAt(0).findViewById(R.id.tvAlbum)).getText().toString());
    }
}
