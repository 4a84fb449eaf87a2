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

    private static Album lastFmAlbum(String mbid) {
        return new Album(new Gson().fromJson("{\"name\":\"A Night at the Opera\",\"artist\":\"Queen\",\"mbid\":\""
                + mbid + "\"}", com.go.musix.api.lastfm.Album.class));
    }

    private Album playerAlbum() throws Exception {
        final Intent[] player = new Intent[1];
        waitFor(() -> (player[0] = started(main, PlayerActivity.class.getName())) != null);
        return new Gson().fromJson(player[0].getStringExtra(PlayerActivity.ALBUM_KEY), Album.class);
    }

    @Test
    public void lastFmAlbumShowsAllItsTracksAndATappedTrackGetsItsIdsFirst() throws Exception {
        main.onAlbumClick(lastFmAlbum("c3d2e4f6-anat"), true);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("loading") != null);
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("loading");
        RecyclerView tracks = (RecyclerView) dialog.getView().findViewById(R.id.rec_view);
        assertEquals(3, tracks.getAdapter().getItemCount());
        waitFor(() -> tracks.getChildCount() == 3);
        assertEquals("Death on Two Legs", ((TextView) tracks.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        tap(tracks, 2);
        Album album = playerAlbum();
        assertEquals("Bohemian Rhapsody", album.getTracks().get(2).getTitle());
        assertEquals("vQueenBoRh01", album.getTracks().get(2).getYTId());
    }

    @Test
    public void storedAlbumIsReadBackInItsSavedOrderWithItsUseRefreshed() throws Exception {
        Track first = new Track();
        first.setPossibleIds(Arrays.asList("vQueenLove01"));
        Track second = new Track();
        second.setPossibleIds(Arrays.asList("vQueenBoRh01"));
        Album stored = new Album(first, "Mine", "none");
        stored.addTrack(second);
        stored.moveItem(1, 0);
        stored.setLastUsed(5);
        stored.save();

        main.onAlbumClick(stored, false);
        Album album = playerAlbum();
        assertEquals(Arrays.asList("vQueenBoRh01", "vQueenLove01"), album.getIdList());
        assertEquals(1, Album.count(Album.class, "LAST_USED > ?", new String[]{"5"}));
    }

    @Test
    public void failedFetchOpensNothing() throws Exception {
        main.onAlbumClick(lastFmAlbum("no-such-album"), true);
        drainAsyncTasks();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("loading"));
        assertNull(started(main, PlayerActivity.class.getName()));
        assertEquals(0, Album.count(Album.class, null, null));
    }
}
