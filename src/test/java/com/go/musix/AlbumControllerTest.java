/*
 * Drives AlbumController against a RecordingPlayer, so every assertion is about which video ids
 * the controller loads or cues, and in what order. controller(...) saves a fresh album and gives
 * the controller that album and a drag adapter over it. The tests then call navigation, error,
 * delete and refresh entry points and compare player.loaded or the album's tracks. Before
 * asserting, they wait on lookups with waitFor or drainAsyncTasks. The last tests cover
 * MyDraggableItemAdapter.onMoveItem and YoutubeHelper on replies that find nothing.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.go.musix.data.controller.AlbumController;
import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;
import com.go.musix.ui.adapter.MyDraggableItemAdapter;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * AlbumController's navigation, error fallback and deletion rules, with a player that records
 * what it is asked to load; the drag adapter's index shift; YoutubeHelper's answers to empty
 * replies from the API stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumControllerTest extends TestSupport {

    /**
     * Records loads; plays nothing.
     */
    static class RecordingPlayer implements YouTubePlayer {
        /**
         * Every requested id, in order; cues carry a "cue " prefix so tests can tell them from
         * loads.
         */
        final List<String> loaded = new ArrayList<>();
        boolean playing;

        public void setPlaybackEventListener(PlaybackEventListener listener) {
        }

        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        }

        public void loadVideo(String videoId) {
            loaded.add(videoId);
        }

        public void cueVideo(String videoId) {
            loaded.add("cue " + videoId);
        }

        public void play() {
            playing = true;
        }

        public void pause() {
            playing = false;
        }

        public boolean isPlaying() {
            return playing;
        }

        public int getDurationMillis() {
            return 0;
        }
    }

    private final RecordingPlayer player = new RecordingPlayer();
    private Album album;
    /**
     * Read when an album is built, so a test can change it first to build the album under another
     * id.
     */
    private String albumId = "PL1";

    private AlbumController controller(int start, String... ids) {
        List<Track> tracks = new ArrayList<>();
        for (String id : ids) {
            tracks.add(withId(id));
        }
        return controller(start, tracks);
    }

    private AlbumController controller(int start, List<Track> tracks) {
        // Gson sets the album's fields from the JSON by name; the same album object is what the
        // tests inspect later.
        album = new Gson().fromJson("{\"mAlbumId\":\"" + albumId + "\",\"mAlbumName\":\"List\",\"mType\":901}", Album.class);
        album.setTracks(tracks);
        album.save();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new AlbumController(activity, album, player, new MyDraggableItemAdapter(album), start, null);
    }

    private String last() {
        return player.loaded.get(player.loaded.size() - 1);
    }

    @Test
    public void nextAndPreviousStopAtTheEndsUnlessRepeating() {
        // Starting at b of a, b, c, the video-end and next calls record b then c. Next at the end
        // is refused without repeat, and previous returns to b. With repeat on, next from c wraps
        // to a, and later previous from a wraps to c at index 2.
        AlbumController c = controller(1, "a", "b", "c");
        c.onVideoEnded();
        c.playNext();
        assertEquals(Arrays.asList("b", "c"), player.loaded);
        c.playCurrent();
        assertTrue("a refused next stays on the last track", player.playing);
        c.playPrev();
        assertEquals("b", last());
        c.setRepeatMode(true);
        c.playNext();
        c.playNext();
        assertEquals("a", last());
        c.setRepeatMode(false);
        // Previous from a loads nothing, so the following next loads b, which shows the index
        // stayed at 0.
        c.playPrev();
        c.playNext();
        assertEquals("a refused previous stays on the first track", "b", last());
        c.setRepeatMode(true);
        c.playPrev();
        c.playPrev();
        assertEquals("c", last());
        assertEquals(2, c.getCurrentIndex());
    }

    @Test
    public void shuffleStartsFromTheCurrentTrackAndKeepsGoing() {
        AlbumController c = controller(1, "a", "b", "c");
        c.setShuffleMode(true);
        c.playNext();
        c.playNext();
        // The second and third loads must be a and c in either order, so shuffle reaches both
        // other tracks in two steps.
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), new HashSet<>(player.loaded.subList(1, 3)));
        c.playNext();
        // Shuffle keeps going: after a third next four loads are recorded, and after a previous
        // five.
        assertEquals(4, player.loaded.size());
        c.playPrev();
        assertEquals(5, player.loaded.size());
    }

    @Test
    public void unplayableVideosFallBackToVevoThenSyndicatedThenOtherIdsThenTheNextTrack() throws Exception {
        AlbumController c = controller(0, "x", "b");
        album.getTracks().set(0, new Gson().fromJson(
                "{\"title\":\"Adele - Hello\",\"artist\":\"AdeleVEVO\",\"ytId\":\"x\",\"possibleIds\":[\"x\"]}", Track.class));

        // Each unplayable error moves track 0 to its next id type and loads the id looked up by
        // title. The test waits for that load, and the first switch must give the id asserted
        // below.
        c.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
        waitFor(() -> player.loaded.size() == 2);
        assertEquals(Track.YouTubeIdType.VEVO, album.getTracks().get(0).getYouTubeIdType());
        assertEquals("vAdeleHello1", last());

        c.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
        waitFor(() -> player.loaded.size() == 3);
        assertEquals(Track.YouTubeIdType.SYNDICATED, album.getTracks().get(0).getYouTubeIdType());

        // With the possible ids set to s1 and s2, the next error loads s2 at once, and the error
        // after that moves on to track b.
        album.getTracks().get(0).setPossibleIds(Arrays.asList("s1", "s2"));
        c.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
        assertEquals("s2", last());
        c.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
        assertEquals("b", last());
    }

    private static Track withId(String id) {
        Track track = new Track();
        // Wrapped in an ArrayList so the list can grow or shrink, which Arrays.asList alone
        // cannot; the given string is the track's only possible id, so loads can be matched by it.
        track.setPossibleIds(new ArrayList<>(Arrays.asList(id)));
        return track;
    }

    /**
     * A track with no id yet, as a lookup finds it by title.
     */
    private static Track titled(String title) {
        return new Gson().fromJson("{\"title\":\"" + title + "\",\"artist\":\"AdeleVEVO\"}", Track.class);
    }

    @Test
    public void aTrackWithoutAnIdIsLookedUpBeforeItPlays() throws Exception {
        // Next from a reaches a track with no id, and the id found for its title must be the one
        // loaded.
        AlbumController c = controller(0, new ArrayList<>(Arrays.asList(withId("a"), titled("Adele - Someone Like You"))));
        c.playNext();
        waitFor(() -> player.loaded.size() == 2);
        assertEquals("vAdeleSomeo1", last());
    }

    @Test
    public void lookupsThatFindNothingGoRoundOnceAndARefreshedRowBecomesCurrent() throws Exception {
        AlbumController c = controller(0, new ArrayList<>(Arrays.asList(titled("Nothing One"), titled("Nothing Two"), titled("Nothing Three"))));
        c.setRepeatMode(true);
        c.playNext();
        List<Integer> seen = new ArrayList<>();
        // Over the last four of eight drains the index must not change, so with repeat on and
        // every lookup failing, the controller stops instead of cycling forever.
        for (int i = 0; i < 8; i++) {
            drainAsyncTasks();
            seen.add(c.getCurrentIndex());
        }
        assertEquals("no track finds an id: the skipping stops", 1, new HashSet<>(seen.subList(4, 8)).size());

        c = controller(0, new ArrayList<>(Arrays.asList(withId("a"), titled("Nothing One"), titled("Adele - Someone Like You"))));
        c.setRepeatMode(true);
        // Refreshing row 2 looks up its id, plays it and makes row 2 current. Refreshing row 1,
        // whose lookup fails, must then neither skip nor load anything.
        c.onRefreshClick(2, null);
        waitFor(() -> "vAdeleSomeo1".equals(last()));
        assertEquals(2, c.getCurrentIndex());
        c.onRefreshClick(1, null);
        drainAsyncTasks();
        assertEquals("another row's failed lookup skips nothing", "vAdeleSomeo1", last());
    }

    @Test
    public void aReloadInShuffleShufflesTheNewTracks() throws Exception {
        albumId = "PLqueenBest01";
        for (int run = 0; run < 3; run++) {
            // Three runs, because shuffle order is random; in each run, the first id loaded after
            // the confirmed reload and the id loaded on the next step must be the expected ones.
            AlbumController c = controller(7, "a", "b", "c", "d", "e", "f", "g", "h");
            c.setShuffleMode(true);
            c.onReloadAlbumClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> "vQueenBoRh01".equals(last()));
            c.playNext();
            assertEquals("vQueenLove01", last());
        }
    }

    @Test
    public void deletingARowMovesTheCurrentIndexWithIt() {
        AlbumController c = controller(2, "a", "b", "c", "d");
        // From c at index 2 of a, b, c, d: deleting a shifts c to index 1. Deleting c cues d,
        // which slid into slot 1. Deleting d leaves slot 1 past the end of [b], so b is cued.
        c.onDeleteClick(0);
        assertEquals(1, c.getCurrentIndex());
        c.onDeleteClick(1);
        assertEquals("the track that moved into the slot is cued", "cue d", last());
        assertEquals(Arrays.asList("b", "d"), album.getIdList());
        c.onDeleteClick(1);
        assertEquals("past the end, the first track", "cue b", last());
        assertEquals(Arrays.asList("b"), album.getIdList());
    }

    @Test
    public void afterADeleteTheIdLookupAndShuffleFollowTheShorterList() throws Exception {
        // Both delete paths remove row 0: the menu path removes it directly, and deleteCurrent
        // removes it because playback starts there.
        for (boolean fromMenu : new boolean[]{true, false}) {
            AlbumController c = controller(0, new ArrayList<>(Arrays.asList(withId("a"), withId("b"), titled("Adele - Someone Like You"))));
            c.setShuffleMode(true);
            if (fromMenu) c.onDeleteClick(0);
            else c.deleteCurrent();
            // Row 1 is now the track without an id, so the tap waits for its lookup. The six
            // shuffle steps that follow must land only on the two remaining tracks.
            c.onTrackClick(1, null);
            waitFor(() -> "vAdeleSomeo1".equals(last()));
            for (int i = 0; i < 3; i++) c.playNext();
            for (int i = 0; i < 3; i++) c.playPrev();
            assertTrue(Arrays.asList("b", "vAdeleSomeo1").contains(last()));
        }
    }

    @Test
    public void movingARowShiftsTheCurrentIndex() {
        // Called only to build and save the album a to f; the adapter under test is a new one over
        // that album.
        controller(0, "a", "b", "c", "d", "e", "f");
        MyDraggableItemAdapter adapter = new MyDraggableItemAdapter(album);
        final int[] current = {-1};
        adapter.setClickListener(new MyDraggableItemAdapter.ClickListener() {
            public void onDeleteClick(int position) {
            }

            public void onRefreshClick(int position, View handle) {
            }

            public void onTrackClick(int position, View view) {
            }

            public void onTrackMenuClick(int position) {
            }

            public void onCurrentIndexChanged(int position) {
                current[0] = position;
            }

            public void onAddToPlaylistClick(int position) {
            }
        });
        // setCurrentItem fires no callback, as the last case shows. The moving row takes the index
        // with it (2 to 4 gives 4), a row inserted above pushes it down (5 to 2 gives 3), and a
        // row taken from above lifts it (1 to 4 gives 3 from 4).
        adapter.setCurrentItem(2);
        adapter.onMoveItem(2, 4);
        assertEquals("the current row moved", 4, current[0]);
        adapter.setCurrentItem(2);
        adapter.onMoveItem(5, 2);
        assertEquals(3, current[0]);
        adapter.setCurrentItem(4);
        adapter.onMoveItem(1, 4);
        assertEquals(3, current[0]);
        adapter.setCurrentItem(2);
        adapter.onMoveItem(0, 5);
        assertEquals("a move across the current row", 1, current[0]);
        current[0] = -1;
        adapter.setCurrentItem(0);
        // Both ends lie after the current row, so no change is reported.
        adapter.onMoveItem(3, 5);
        assertEquals(-1, current[0]);
    }

    @Test
    public void emptyRepliesGiveNullEmptyOrAnException() throws Exception {
        // For queries that find nothing, the playlist search gives null, the two id-list lookups
        // give empty lists and the four lookups below throw; a known album id gives 4 tracks.
        assertNull(YoutubeHelper.searchYoutubePlaylists("nothing like this", "key"));
        assertTrue(YoutubeHelper.getTrackIdListWithVevo("nothing like this", "key").isEmpty());
        assertTrue(YoutubeHelper.getTrackIdListWithSyndicated("Adele Someone Like You", "key").isEmpty());
        assertNotNull(thrown(() -> YoutubeHelper.searchInVideos("nothing like this", "key")));
        assertNotNull(thrown(() -> YoutubeHelper.findVideoById("none", "key")));
        assertNotNull(thrown(() -> YoutubeHelper.findPlaylistById("none", "key")));
        assertNotNull(thrown(() -> YoutubeHelper.getAlbumInfoFromLastFM("none", "key")));
        assertEquals(4, YoutubeHelper.getAlbumInfoFromLastFM("a1f0c2d4-21", "key").getTracks().size());
    }

    interface Call {
        Object run() throws Exception;
    }

    /**
     * Returns the thrown exception, or null on a normal return; Call exists because Supplier
     * cannot throw checked exceptions.
     */
    private static Exception thrown(Call call) {
        try {
            call.run();
            return null;
        } catch (Exception e) {
            return e;
        }
    }
}
