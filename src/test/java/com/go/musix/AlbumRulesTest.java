/*
 * Checks the saving and editing rules of the Album and Track models under Robolectric. Each test
 * builds its own three-track playlist with playlist(), which fills an Album from JSON with Gson
 * and saves it, then reads the stored tracks back through saved(). Moving, renaming and deleting
 * tracks are checked against both the in-memory album and the stored rows. Building an album from
 * a lastfm API album, making search terms and stepping through a track's candidate ids are checked
 * on their own.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules of the Album and Track models.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumRulesTest {

    /**
     * Wraps the fixed-size Arrays.asList view in an ArrayList so the track gets a growable list.
     * The first id given is the one getYTId() returns at first, as the last test shows.
     */
    private static Track track(String... ids) {
        Track track = new Track();
        track.setPossibleIds(new ArrayList<>(Arrays.asList(ids)));
        return track;
    }

    /**
     * A saved playlist of three tracks, a, b and c.
     */
    private static Album playlist() {
        // Gson fills the album's fields by these names, so the album starts with this id, name and
        // type without any constructor running.
        Album album = new Gson().fromJson("{\"mAlbumId\":\"PL1\",\"mAlbumName\":\"List\",\"mType\":901}", Album.class);
        album.setTracks(new ArrayList<>(Arrays.asList(track("a"), track("b"), track("c"))));
        album.save();
        return album;
    }

    /**
     * Lists the stored tracks whose COLLECTION_ID column equals the album id, ordered by
     * ALBUM_INDEX ascending, so position i in the result is the track stored at index i; there is
     * no grouping or limit.
     */
    private static List<Track> saved(String albumId) {
        return Track.find(Track.class, "COLLECTION_ID = ?", new String[]{albumId}, null, "ALBUM_INDEX ASC", null);
    }

    @Test
    public void saveKeysEveryTrackToTheAlbumInListOrder() {
        Album album = playlist();
        List<Track> tracks = saved("PL1");
        assertEquals(3, tracks.size());
        // The a, b, c order read back shows that ALBUM_INDEX follows each track's place in the
        // list given to setTracks.
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(tracks.get(0).getYTId(), tracks.get(1).getYTId(),
                tracks.get(2).getYTId()));
        assertEquals(3, album.getTrackCount());
    }

    /**
     * Moving the first of a, b, c to position 2 gives b, c, a. The album also stops being the
     * saved playlist: it gets a new id, the custom type and the favourite flag, and its name is a
     * date and time of one- or two-digit day and month, four-digit year and hours:minutes in
     * brackets.
     */
    @Test
    public void movingATrackTurnsAPlaylistIntoADatedFavouriteCollection() {
        Album album = playlist();
        album.moveItem(0, 2);
        assertEquals(Album.TYPE_CUSTOM, album.getType());
        assertTrue(album.isFavorite());
        assertEquals("User Collection", album.getArtistName());
        assertNotEquals("PL1", album.getAlbumId());
        assertTrue(album.getAlbumName(), album.getAlbumName().matches("\\d{1,2}-\\d{1,2}-\\d{4}\\(\\d{1,2}:\\d{2}\\)"));
        assertEquals(Arrays.asList("b", "c", "a"), album.getIdList());
        album.save();
        // After saving under the new id, the moved track is stored at index 2.
        assertEquals("a", saved(album.getAlbumId()).get(2).getYTId());
    }

    @Test
    public void aRenamedPlaylistKeepsItsNameWhenTracksAreAdded() {
        Album album = playlist();
        album.setAlbumName("Robot Rock");
        album.addTrack(track("d"));
        assertEquals("Robot Rock", album.getAlbumName());
        // The album is found in the database by its new name and holds four stored tracks, so both
        // the rename and addTrack reached storage without a separate save call.
        assertEquals(4, saved(Album.find(Album.class, "M_ALBUM_NAME = ?", "Robot Rock").get(0).getAlbumId()).size());

        Album stored = Album.findById(Album.class, album.getId());
        stored.setAlbumName("Robot Rock 2");
        assertEquals("a stored collection's tracks follow its new id",
                Arrays.asList("a", "b", "c", "d"), stored.getIdList());
        assertEquals(4, saved(stored.getAlbumId()).size());
    }

    /**
     * Deleting position 1 of a, b, c leaves a, c. A position past the end still returns true, and
     * deleting the only remaining track returns false unless the second argument is true.
     */
    @Test
    public void deletingTracksKeepsTheLastOneUnlessAskedAndThenDeletesTheAlbum() {
        Album album = playlist();
        assertTrue(album.deleteTrack(1, false));
        assertEquals(Arrays.asList("a", "c"), album.getIdList());
        assertEquals(2, saved(album.getAlbumId()).size());

        assertTrue("a position past the end changes nothing", album.deleteTrack(5, false));
        assertEquals(2, album.getTracks().size());

        assertTrue(album.deleteTrack(0, false));
        assertFalse("the last track stays unless asked", album.deleteTrack(0, false));
        // A one-element array lets the anonymous listener record the call, since a captured local
        // must be effectively final.
        final boolean[] deleted = new boolean[1];
        album.setListener(new Album.SaveListener() {
            @Override
            public void onSave() {
            }

            @Override
            public void onDelete() {
                deleted[0] = true;
            }
        });
        // Deleting the last track when asked removes the album itself: onDelete fires, and no
        // Album or Track rows are left.
        assertTrue(album.deleteTrack(0, true));
        assertTrue(deleted[0]);
        assertEquals(0, Album.count(Album.class, null, null));
        assertEquals(0, Track.count(Track.class, null, null));
    }

    /**
     * The published text "24 Jan 2011, 00:00" gives "2011", the last word before the last comma. A
     * text with no comma is used as it is. The artwork is the last image's text, and the track
     * count is the size of the tracks.track list.
     */
    @Test
    public void lastFmAlbumsTakeTheYearBeforeTheLastCommaAndTheLastImage() {
        Album album = new Album(new Gson().fromJson("{\"name\":\"21\",\"artist\":\"Adele\",\"mbid\":\"m\","
                + "\"image\":[{\"#text\":\"small.png\"},{\"#text\":\"big.png\"}],"
                + "\"wiki\":{\"published\":\"24 Jan 2011, 00:00\"},\"tracks\":{\"track\":[{},{}]}}",
                com.go.musix.api.lastfm.Album.class));
        assertEquals("2011", album.getYear());
        assertEquals("big.png", album.getArtworkUrl());
        assertEquals(2, album.getTrackCount());
        assertEquals(Album.TYPE_ALBUM, album.getType());

        Album bare = new Album(new Gson().fromJson("{\"name\":\"x\",\"image\":[{\"#text\":\"\"}],"
                + "\"wiki\":{\"published\":\"2011\"}}", com.go.musix.api.lastfm.Album.class));
        assertEquals("2011", bare.getYear());
        // An empty image text turns into "none", and an album with no wiki gets an empty year.
        assertEquals("none", bare.getArtworkUrl());
        assertEquals("", new Album(new com.go.musix.api.lastfm.Album()).getYear());
    }

    /**
     * Artist and title are joined by a space. When the title mixes a Japanese word with a Latin
     * one, only the Japanese word and the space after it are kept. A name with a Greek letter is
     * kept whole.
     */
    @Test
    public void searchTermsKeepOnlyTheNonLatinPartOfAName() {
        assertEquals("Queen Bohemian Rhapsody", Track.getSearchTerm("Queen", "Bohemian Rhapsody"));
        assertEquals("Queen ボヘミアン ", Track.getSearchTerm("Queen", "ボヘミアン Rhapsody"));
        assertEquals("Ωa x", Track.getSearchTerm("Ωa", "x"));
    }

    /**
     * tryNextId() moves to the next candidate and returns true. At the last candidate it returns
     * false and the current id stays.
     */
    @Test
    public void candidateIdsAreTriedInOrderAndAnEmptyListIsIgnored() {
        Track track = track("a", "b");
        assertEquals("a", track.getYTId());
        assertTrue(track.tryNextId());
        assertEquals("b", track.getYTId());
        assertFalse(track.tryNextId());
        assertEquals("b", track.getYTId());

        // An empty or null list leaves the earlier candidates and the current id in place. A new
        // non-empty list resets the index to 0.
        track.setPossibleIds(new ArrayList<String>());
        track.setPossibleIds(null);
        assertEquals("b", track.getYTId());
        assertEquals(Arrays.asList("a", "b"), track.getPossibleIds());
        track.setPossibleIds(Arrays.asList("c"));
        assertEquals("c", track.getYTId());
        assertEquals(0, track.getPossibleIdIndex());
    }
}
