package com.go.musix;

import static com.go.musix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.model.Album;
import com.go.musix.ui.activity.PlayerActivity;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The player screen on an album from the API stand-in server, with the player stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private PlayerActivity player;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    private ActivityController<PlayerActivity> play(String playlistId, int offset) throws Exception {
        Album album = YoutubeHelper.loadTracksIntoPlaylist(
                YoutubeHelper.findPlaylistById(playlistId, "key"), "key");
        album.save();
        Intent intent = new Intent().putExtra(PlayerActivity.ALBUM_KEY, new Gson().toJson(album))
                .putExtra(PlayerActivity.OFFSET_KEY, offset);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
        list = (RecyclerView) player.findViewById(R.id.rec_view);
        waitFor(() -> player.findViewById(R.id.controller_play).isSelected());
        return controller;
    }

    private String text(int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAlbumAndPlaysFromTheOffset() throws Exception {
        play("PLadeleBest01", 1);
        assertEquals("Adele Greatest Hits", ((TextView) player.findViewById(R.id.tvAlbum)).getText().toString());
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("2.", text(1, R.id.tvIndex));
        assertEquals("Adele - Rolling in the Deep", text(1, R.id.tvTitle));
        assertEquals("0:00", text(1, R.id.tvDuration));
        assertEquals("", text(0, R.id.tvDuration));

        player.findViewById(R.id.controller_play).performClick();
        assertFalse(player.findViewById(R.id.controller_play).isSelected());
        player.findViewById(R.id.controller_play).performClick();
        assertTrue(player.findViewById(R.id.controller_play).isSelected());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
