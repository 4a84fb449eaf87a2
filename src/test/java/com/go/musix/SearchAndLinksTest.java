/*
 * Covers how MainActivity handles search and incoming links. Typing fills the suggestion list of
 * the MaterialSearchView, and a submitted query fills the ViewPager's search tabs and is recorded
 * by HistoryManager. ACTION_VIEW intents for video and playlist URLs, the app's own share and
 * search links, and the detected_playlist action each lead to a PlayerActivity intent or a
 * searched tab. open sets up the activity with the given intent, and player and tab read back what
 * it produced.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;
import com.go.musix.data.history.HistoryManager;
import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.activity.PlayerActivity;
import com.go.musix.ui.adapter.SearchTabAdapter;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/**
 * Suggestions, search and the links MainActivity takes, against the API stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndLinksTest extends TestSupport {

    private MainActivity main;

    private MainActivity open(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return main;
    }

    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.pager);
    }

    /**
     * The result grid of a search tab.
     */
    private RecyclerView tab(int position) {
        // The tab fragment comes from the pager adapter, so it must already have its view.
        return (RecyclerView) ((SearchTabAdapter) pager().getAdapter()).getItem(position).getView()
                .findViewById(R.id.rec_view);
    }

    private Intent player() throws Exception {
        final Intent[] player = new Intent[1];
        // The array lets the waitFor condition keep the intent it finds.
        waitFor(() -> (player[0] = started(main, PlayerActivity.class.getName())) != null);
        return player[0];
    }

    @Test
    public void typingListsAtMostFiveSuggestionsAndBlankAsksForNone() throws Exception {
        open(null);
        final MaterialSearchView search = (MaterialSearchView) main.findViewById(R.id.search_view);
        assertEquals(View.GONE, search.getVisibility());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The search view's first two children serve as its text box and suggestion list.
        EditText box = (EditText) search.getChildAt(0);
        final ListView suggestions = (ListView) search.getChildAt(1);
        box.setText("ad");
        // Even the short prefix "ad" yields only five suggestions.
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 5);
        assertEquals("Adele", suggestions.getAdapter().getItem(0));
        // A blank term asks for nothing: after a real sleep for background work and 300 ms of
        // looper time, the earlier five remain.
        box.setText("   ");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(5, suggestions.getAdapter().getCount());
        box.setText("queen");
        // "queen" yields four, under the cap.
        waitFor(() -> suggestions.getAdapter().getCount() == 4);
        assertEquals("Queen", suggestions.getAdapter().getItem(0));
    }

    @Test
    public void submittedQuerySearchesTheTabsAndOpensAResult() throws Exception {
        open(null);
        // Reset so the submitted query is the only history entry.
        HistoryManager.getInstance(main).reset();
        MaterialSearchView search = (MaterialSearchView) main.findViewById(R.id.search_view);
        EditText box = (EditText) search.getChildAt(0);
        box.setText("adele");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Advances the main looper past posted delays before results are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> tab(0).getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("adele"), HistoryManager.getInstance(main).getHistoryItems());

        // Page 1 loads its own result once selected.
        pager().setCurrentItem(1);
        waitFor(() -> tab(1).getAdapter().getItemCount() == 1);

        pager().setCurrentItem(0);
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0);
        // Clicking the first tab header ten times must leave three pages, with page 2 still
        // loading its two results; twenty clicks check the same again.
        for (int i = 0; i < 10; i++) tabs.getChildAt(0).performClick();
        assertEquals(3, pager().getAdapter().getCount());
        pager().setCurrentItem(2);
        waitFor(() -> tab(2).getAdapter().getItemCount() == 2);

        pager().setCurrentItem(0);
        for (int i = 0; i < 20; i++) tabs.getChildAt(0).performClick();
        assertEquals("toggled off and on again", 3, pager().getAdapter().getCount());
        pager().setCurrentItem(2);
        waitFor(() -> tab(2).getAdapter().getItemCount() == 2);

        pager().setCurrentItem(0);
        waitFor(() -> tab(0).getChildCount() > 0);
        // Tapping the first result starts the player on an album holding that video's id.
        tap(tab(0), 0);
        assertTrue(player().getStringExtra(PlayerActivity.ALBUM_KEY).contains("vAdeleHello1"));
    }

    @Test
    public void youtubeLinksPlayTheVideoOrPlaylist() throws Exception {
        // A short video link opens the player on an album with that video.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/vQueenBoRh01"))).setup();
        main = controller.get();
        assertTrue(player().getStringExtra(PlayerActivity.ALBUM_KEY).contains("Bohemian Rhapsody"));

        // newIntent delivers a playlist link to the running activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/playlist?list=PLqueenBest01")));
        String album = player().getStringExtra(PlayerActivity.ALBUM_KEY);
        assertTrue(album.contains("Queen Essentials") && album.contains("vQueenLove01"));

        // A playlist link without a list parameter must start nothing; looper time, a real sleep
        // and a final idle give any attempt time to land first.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(main, PlayerActivity.class.getName()));
    }

    @Test
    public void ownShareLinkSavesAndPlaysTheVideo() throws Exception {
        Track shared = new Track();
        shared.setPossibleIds(Arrays.asList("vNorahWhy001"));
        // getShareString builds the app's own link for the track's id; opening it plays the video
        // and saves an album keyed by that id.
        String link = Track.getShareString(shared);
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(player().getStringExtra(PlayerActivity.ALBUM_KEY).contains("Norah Jones - Don"));
        assertEquals(1, Album.find(Album.class, "M_ALBUM_ID = ?", "vNorahWhy001").size());
    }

    @Test
    public void ownSearchLinkSearchesThatTab() throws Exception {
        // type=playlist selects page 1, and q becomes both the search and the toolbar title.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.musix.example/search?type=playlist&q=queen")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> pager() != null && pager().getCurrentItem() == 1 && tab(1).getAdapter().getItemCount() == 1);
        assertEquals("queen", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void detectedPlaylistOpensInThePlayer() throws Exception {
        Intent detected = new Intent("detected_playlist");
        // The extra holds album JSON without tracks, so the player's album must have loaded them
        // from the playlist id.
        detected.putExtra("detected_playlist", "{\"mAlbumId\":\"PLdaftLive001\",\"mAlbumName\":\"Daft Punk Live Mix\",\"mType\":901}");
        open(detected);
        String album = player().getStringExtra(PlayerActivity.ALBUM_KEY);
        assertTrue(album.contains("vDaftLucky01") && album.contains("vDaftCrush01"));
    }

    @Test
    public void historyKeepsFiveQueriesNewestFirstOnePerQueryWhateverTheCase() {
        HistoryManager history = HistoryManager.getInstance(RuntimeEnvironment.getApplication());
        history.reset();
        // Seven adds against a cap of five: "Queen" replaces "queen" regardless of case and moves
        // to the front, "chan" goes first, and the oldest left, "adele", falls off.
        for (String q : new String[]{"queen", "adele", "daft punk", "norah", "buena", "Queen", "chan"}) {
            history.addToHistory(q);
        }
        assertEquals(Arrays.asList("chan", "Queen", "buena", "norah", "daft punk"), history.getHistoryItems());
    }
}
