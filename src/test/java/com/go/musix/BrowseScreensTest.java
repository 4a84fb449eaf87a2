/*
 * Drives MainActivity's drawer and browse screens under Robolectric, using the waitFor, tap and
 * started helpers it inherits. Each test starts a fresh activity and waits until the playlists
 * grid holds three items. It then moves between screens with select(), which opens the drawer,
 * taps a row and lets the drawer's slide finish, and reads the toolbar title to know which screen
 * is showing. Screens that fetch or store data are checked through both the grid's adapter and the
 * database counts of Album, Artist and PopularArtists.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.TextView;

import com.go.musix.data.model.Album;
import com.go.musix.data.model.Artist;
import com.go.musix.data.model.PopularArtists;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.activity.PlayerActivity;
import com.go.musix.ui.fragment.ArtistsFragment;
import com.go.musix.ui.fragment.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The drawer and the browse screens (Playlists, Tracks, Artists, History, My playlists), from
 * MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest extends TestSupport {

    /**
     * Set again by openMain before every test, so each test starts from a newly created activity.
     */
    private MainActivity main;
    private DrawerLayout drawerLayout;
    private RecyclerView drawer;

    @Before
    public void openMain() throws Exception {
        // setup() takes the activity through create, start and resume so its views exist and its
        // first screen loads.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer = (RecyclerView) main.findViewById(R.id.fragment_navigation_drawer);
        // Three playlists in the grid is the sign that the first screen has loaded; later steps in
        // each test count on that.
        waitFor(() -> grid().getAdapter().getItemCount() == 3);
    }

    /**
     * Looked up on every call because each screen's fragment brings its own rec_view, and the one
     * in the layout now is the one wanted.
     */
    private RecyclerView grid() {
        return (RecyclerView) main.findViewById(R.id.rec_view);
    }

    private String title() {
        // Prefixing an empty string turns a null title into the text "null", so the comparisons
        // never throw.
        return "" + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle();
    }

    /**
     * Settling both before and after the tap lets the drawer finish opening before the row is hit,
     * and finish closing before the caller checks the next screen.
     */
    private void select(int row) throws Exception {
        drawerLayout.openDrawer(Gravity.START);
        settleDrawer();
        tap(drawer, row);
        settleDrawer();
    }

    /**
     * Lets the drawer's slide finish: it moves on when the layout computes its scroll.
     */
    private void settleDrawer() throws Exception {
        // Twenty steps of 50 ms advance the main looper by one second in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawerLayout.computeScroll();
        }
    }

    /**
     * The drawer is open on the very first launch. A second activity built in the same test starts
     * with it closed, so the first launch leaves a record that carries over.
     */
    @Test
    public void drawerOpensOnFirstRunOnly() {
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((DrawerLayout) second.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void everyDrawerRowShowsItsScreenAndBackReturnsToPlaylists() throws Exception {
        // Titles are listed by drawer row. Row 0 is the Playlists screen already showing, so the
        // loop starts at 1. Row 5 has no screen of its own: it starts a chooser around an
        // ACTION_SEND intent, and the title stays "Playlists".
        List<String> titles = Arrays.asList("Playlists", "Tracks", "Artists", "History", "My Playlists",
                null, "Contact Us", "Our Products", "Settings");
        for (int row = 1; row < titles.size(); row++) {
            select(row);
            final String expected = row == 5 ? "Playlists" : titles.get(row);
            waitFor(() -> expected.equals(title()));
            if (row == 5) {
                Intent chooser = started(main, Intent.ACTION_CHOOSER);
                assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
                continue;
            }
            // From every other screen, back returns to Playlists, so the next row starts from the
            // same place.
            main.onBackPressed();
            waitFor(() -> "Playlists".equals(title()));
        }
    }

    /**
     * The drawer is open on this first launch, so the first back only closes it. The second back,
     * from Playlists, finishes the activity.
     */
    @Test
    public void backClosesTheDrawerFirstAndLeavesFromPlaylists() throws Exception {
        main.onBackPressed();
        settleDrawer();
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Tapping the first playlist shows a fragment tagged "loading" that lists its three tracks,
     * and one Album row is stored.
     */
    @Test
    public void playlistTapOpensItsTrackDialog() throws Exception {
        tap(grid(), 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("loading") != null);
        final RecyclerView tracks = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("loading")
                .getView().findViewById(R.id.rec_view);
        waitFor(() -> tracks.getAdapter().getItemCount() == 3);
        assertEquals(1, Album.count(Album.class, null, null));
    }

    /**
     * The Tracks row fills the grid with nine popular videos titled "artist - title". Tapping one
     * starts PlayerActivity with the album, which carries that video's id, in the ALBUM_KEY extra.
     */
    @Test
    public void tracksShowPopularVideosAndATapPlaysOne() throws Exception {
        select(1);
        waitFor(() -> grid().getAdapter().getItemCount() == 9 && grid().getChildCount() > 0);
        assertEquals("Adele - Hello", ((TextView) grid().getChildAt(0).findViewById(R.id.tvAlbum)).getText().toString());
        tap(grid(), 0);
        final Intent[] player = new Intent[1];
        // The assignment inside the condition keeps the intent found, so it can be checked after
        // the wait ends.
        waitFor(() -> (player[0] = started(main, PlayerActivity.class.getName())) != null);
        assertTrue(player[0].getStringExtra(PlayerActivity.ALBUM_KEY).contains("vAdeleHello1"));
    }

    /**
     * Opening Artists stores one PopularArtists record with five Artist rows. Tapping an artist
     * replaces the body with a SearchFragment whose "query" argument is that artist's name.
     */
    @Test
    public void artistsAreFetchedSavedAndATapSearchesTheName() throws Exception {
        select(2);
        waitFor(() -> PopularArtists.count(PopularArtists.class, null, null) == 1
                && grid().getAdapter().getItemCount() == 5 && grid().getChildCount() > 0);
        assertEquals(5, Artist.count(Artist.class, null, null));
        String first = ((TextView) grid().getChildAt(0).findViewById(R.id.tvArtist)).getText().toString();
        assertEquals("Adele", first);
        tap(grid(), 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof SearchFragment);
        assertEquals("Adele", main.getSupportFragmentManager().findFragmentById(R.id.container_body)
                .getArguments().getString("query"));
    }

    /**
     * A PopularArtists record saved just now is read back instead of fetched, so the one local
     * artist is shown.
     */
    @Test
    public void savedArtistsAreReadBackUnderAWeekAndFetchedAgainAfter() throws Exception {
        Artist local = new Artist();
        local.setName("Local Hero");
        PopularArtists fresh = new PopularArtists(Arrays.asList(local));
        fresh.save();
        select(2);
        waitFor(() -> grid().getChildCount() > 0);
        assertEquals("Local Hero", ((TextView) grid().getChildAt(0).findViewById(R.id.tvArtist)).getText().toString());

        PopularArtists saved = PopularArtists.listAll(PopularArtists.class).get(0);
        // 604800000 ms is 7 × 24 × 3600 × 1000, exactly one week. Backdating the record by that
        // much makes the next visit fetch again.
        saved.setLastUpdate(System.currentTimeMillis() - 604800000L);
        saved.save();
        // Going to Playlists and back to Artists builds the screen anew, so it reads the record
        // again.
        select(0);
        select(2);
        waitFor(() -> Artist.count(Artist.class, null, null) == 5);
        // After the fetch the local artist is gone and five fetched artists remain, yet there is
        // still only one PopularArtists record: the old one is replaced, not added to.
        assertNull(Artist.find(Artist.class, "name = ?", "Local Hero").stream().findFirst().orElse(null));
        assertEquals(1, PopularArtists.count(PopularArtists.class, null, null));

        // commitNow applies the replacement at once, so the grid can be counted on the next line.
        // An artist list passed to newInstance is shown as it is.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, ArtistsFragment.newInstance(Arrays.asList(local))).commitNow();
        assertEquals("a list handed in is shown", 1, grid().getAdapter().getItemCount());
    }

    /**
     * Thirty albums get lastUsed values from 1000 to 1029, so a higher number means more recently
     * used. Every even-numbered album is a favourite, 15 in all.
     */
    @Test
    public void historyKeepsTheTwentyFiveMostRecentAndMyPlaylistsOnlyFavourites() throws Exception {
        for (int i = 0; i < 30; i++) {
            Album album = new Album(new com.go.musix.data.model.Track(), "Collection " + i, "none");
            album.setIsInFavorite(i % 2 == 0);
            album.setLastUsed(1000 + i);
            album.save();
        }
        select(3);
        // History shows the 25 most recent, newest first, and the database itself is cut down to
        // 25 albums.
        waitFor(() -> grid().getAdapter().getItemCount() == 25 && grid().getChildCount() > 0);
        assertEquals("Collection 29", ((TextView) grid().getChildAt(0).findViewById(R.id.tvAlbum)).getText().toString());
        assertEquals(25, Album.count(Album.class, null, null));

        // Of the 15 favourites, those numbered 0, 2 and 4 were among the five removed, which
        // leaves 12.
        select(4);
        // the five oldest went with the history cap, three of them favourites
        waitFor(() -> "My Playlists".equals(title()) && grid().getAdapter().getItemCount() == 12
                && grid().getChildCount() > 0);
        // Collection 29 is odd and not a favourite, so the newest favourite left is Collection 28.
        assertEquals("Collection 28", ((TextView) grid().getChildAt(0).findViewById(R.id.tvAlbum)).getText().toString());
    }
}
