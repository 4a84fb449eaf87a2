/*
 * Drives MainActivity.onAlbumClick and checks what reaches PlayerActivity. Albums built by
 * lastFmAlbum are passed with true, which fetches their tracks and shows them in a fragment tagged
 * "loading". A tapped row or the play button then starts PlayerActivity, and playerAlbum reads
 * back the album it carries as JSON under ALBUM_KEY. A stored album passed with false opens the
 * player straight away. openMain gives each test a freshly set-up MainActivity.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.activity.PlayerActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * MainActivity.onAlbumClick and the track dialog, against the API stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAlbumTest extends TestSupport {

    private MainActivity main;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Only name, artist and the given mbid are set on the parsed API album; the mbid decides which
     * tracks the later fetch returns, and an unknown one makes that fetch fail.
     */
    private static Album lastFmAlbum(String mbid) {
        return new Album(new Gson().fromJson("{\"name\":\"A Night at the Opera\",\"artist\":\"Queen\",\"mbid\":\""
                + mbid + "\"}", com.go.musix.api.lastfm.Album.class));
    }

    private Album playerAlbum() throws Exception {
        // The one-element array lets the waitFor condition store the intent it finds, since a
        // lambda cannot assign a local variable.
        final Intent[] player = new Intent[1];
        waitFor(() -> (player[0] = started(main, PlayerActivity.class.getName())) != null);
        // The album travels as a JSON string extra, so Gson rebuilds it as an Album.
        return new Gson().fromJson(player[0].getStringExtra(PlayerActivity.ALBUM_KEY), Album.class);
    }

    @Test
    public void lastFmAlbumShowsAllItsTracksAndATappedTrackGetsItsIdsFirst() throws Exception {
        main.onAlbumClick(lastFmAlbum("a1f0c2d4-21"), true);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("loading") != null);
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("loading");
        RecyclerView tracks = (RecyclerView) dialog.getView().findViewById(R.id.rec_view);
        // The adapter already holds all four fetched tracks, but its rows are laid out later, so
        // the test waits for four children before reading the first title.
        assertEquals(4, tracks.getAdapter().getItemCount());
        waitFor(() -> tracks.getChildCount() == 4);
        assertEquals("Rolling in the Deep", ((TextView) tracks.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        // Tapping position 3 must resolve that track's video ids before the player starts, so the
        // fourth track in the player's album already carries its id.
        tap(tracks, 3);
        Album album = playerAlbum();
        assertEquals("Someone Like You", album.getTracks().get(3).getTitle());
        assertEquals("vAdeleSomeo1", album.getTracks().get(3).getYTId());
    }

    @Test
    public void theTrackDialogOutlivesARotation() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        main.onAlbumClick(lastFmAlbum("a1f0c2d4-21"), true);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("loading") != null);
        // recreate destroys and rebuilds the activity, so the dialog is looked up again in the new
        // fragment manager; finding it with four tracks shows it kept its data.
        main = screen.recreate().get();
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("loading");
        assertEquals(4, ((RecyclerView) dialog.getView().findViewById(R.id.rec_view)).getAdapter().getItemCount());
        // btnPlay starts from the first track, whose video id is then checked.
        dialog.getView().findViewById(R.id.btnPlay).performClick();
        assertEquals("vAdeleRolln1", playerAlbum().getTracks().get(0).getYTId());
    }

    @Test
    public void storedAlbumIsReadBackInItsSavedOrderWithItsUseRefreshed() throws Exception {
        Track first = new Track();
        first.setPossibleIds(Arrays.asList("vQueenLove01"));
        Track second = new Track();
        second.setPossibleIds(Arrays.asList("vQueenBoRh01"));
        Album stored = new Album(first, "Mine", "none");
        stored.addTrack(second);
        // moveItem(1, 0) moves the second track to the front, so the saved order is the reverse of
        // insertion.
        stored.moveItem(1, 0);
        // lastUsed 5 is the baseline: opening the album must store a larger value, which the count
        // of rows with LAST_USED above 5 confirms.
        stored.setLastUsed(5);
        stored.save();

        main.onAlbumClick(stored, false);
        Album album = playerAlbum();
        assertEquals(Arrays.asList("vQueenBoRh01", "vQueenLove01"), album.getIdList());
        assertEquals(1, Album.count(Album.class, "LAST_USED > ?", new String[]{"5"}));
    }

    @Test
    public void failedFetchOrATrackWithoutAVideoOpensNothing() throws Exception {
        // An unknown mbid makes the fetch fail; this click and the next must leave no dialog, no
        // player intent and no saved album.
        main.onAlbumClick(lastFmAlbum("no-such-album"), true);
        drainAsyncTasks();
        // the first track of this one has no video on the server
        main.onAlbumClick(lastFmAlbum("d4c3f5a7-ram"), true);
        drainAsyncTasks();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("loading"));
        assertNull(started(main, PlayerActivity.class.getName()));
        // A count of 0 shows neither failed album was stored.
        assertEquals(0, Album.count(Album.class, null, null));

        main.onAlbumClick(lastFmAlbum("a1f0c2d4-21"), true);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("loading") != null);
        RecyclerView tracks = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("loading").getView()
                .findViewById(R.id.rec_view);
        // Position 1 is a track without a video, so after pending async work runs no player intent
        // has been started.
        tap(tracks, 1);
        drainAsyncTasks();
        assertNull("Rumour Has It has no video", started(main, PlayerActivity.class.getName()));
    }
}
