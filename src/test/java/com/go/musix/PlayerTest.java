/*
 * Exercises PlayerActivity on albums loaded through YoutubeHelper and saved before the player
 * opens them. play builds the intent with the album JSON and start offset and sets the activity
 * up; shown rebinds the activity and its track list after setup or rotation and waits until the
 * play control is selected. The other helpers find rows, the highlighted current row and tagged
 * dialog fragments. Tests drive the transport controls, back handling, favourite and rename, the
 * related-video picker and the per-track menu, checking both the views and the rows stored in the
 * database.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;
import com.go.musix.ui.activity.PlayerActivity;
import com.go.musix.ui.adapter.AlbumSelectionAdapter;
import com.go.musix.ui.dialog.TryDifferentDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The player screen and its collection actions, on albums from the API stand-in server, with the
 * player stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends TestSupport {

    /**
     * Kept so rotate can recreate the same activity; player and list are rebound by shown, album
     * only by play.
     */
    private ActivityController<PlayerActivity> screen;
    private PlayerActivity player;
    private RecyclerView list;
    private Album album;

    /**
     * Opens the player as MainActivity does: on the saved album, as JSON, from the offset.
     */
    private void play(String playlistId, int offset) throws Exception {
        // Both calls take the same key; saving the album first gives it the database rows that
        // savedTracks and the Album counts later query.
        album = YoutubeHelper.loadTracksIntoPlaylist(YoutubeHelper.findPlaylistById(playlistId, "key"), "key");
        album.save();
        Intent intent = new Intent().putExtra(PlayerActivity.ALBUM_KEY, new Gson().toJson(album))
                .putExtra(PlayerActivity.OFFSET_KEY, offset);
        screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        shown();
    }

    private void shown() throws Exception {
        player = screen.get();
        list = (RecyclerView) player.findViewById(R.id.rec_view);
        // A selected play control marks playback as started, and every test waits for it before
        // touching the screen.
        waitFor(() -> player.findViewById(R.id.controller_play).isSelected());
    }

    private void rotate() throws Exception {
        // recreate swaps in a new activity instance, so shown must rebind player and list, which
        // would otherwise still point at the destroyed one.
        screen.recreate();
        shown();
    }

    private View row(final int position) throws Exception {
        // findViewByPosition returns null until the row is laid out, so the lookup waits for it.
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String text(int position, int id) throws Exception {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * The row marked as the current track.
     */
    private int current() throws Exception {
        // 100 ms of main-looper time lets a pending highlight change land. The current row is the
        // one whose background was inflated from textbox_frame; -1 means none carries it, and
        // every row must be laid out for the scan to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (shadowOf(row(i).getBackground()).getCreatedFromResId() == R.drawable.textbox_frame) return i;
        }
        return -1;
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // Posted UI updates from the click run before the caller's assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void press(AlertDialog alert) {
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running every queued main-looper task applies the dialog's result before the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends DialogFragment> T dialog(final String tag) throws Exception {
        // A just-shown DialogFragment gets its view only after its transaction runs, so both the
        // fragment and its view are awaited. The cast is unchecked, so T must match the fragment
        // actually shown.
        waitFor(() -> player.getFragmentManager().findFragmentByTag(tag) != null
                && player.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return (T) player.getFragmentManager().findFragmentByTag(tag);
    }

    private List<Track> savedTracks(String albumId) {
        // Ordered by ALBUM_INDEX, so index 0 is the album's first saved track.
        return Track.find(Track.class, "COLLECTION_ID = ?", new String[]{albumId}, null, "ALBUM_INDEX ASC", null);
    }

    @Test
    public void showsTheAlbumAndItsControlsWork() throws Exception {
        // Offset 1 starts on the second track, so row 1 is the current one.
        play("PLadeleBest01", 1);
        assertEquals("Adele Greatest Hits", ((TextView) player.findViewById(R.id.tvAlbum)).getText().toString());
        // The index is shown 1-based with a trailing dot.
        assertEquals("2.", text(1, R.id.tvIndex));
        assertEquals("Adele - Rolling in the Deep", text(1, R.id.tvTitle));
        // The playing row shows 0:00 just after start, while row 0, not played, shows an empty
        // duration.
        assertEquals("0:00", text(1, R.id.tvDuration));
        assertEquals("", text(0, R.id.tvDuration));
        assertEquals(1, current());

        // Each click toggles the play control's selected state.
        click(R.id.controller_play);
        assertFalse(player.findViewById(R.id.controller_play).isSelected());
        click(R.id.controller_play);
        assertTrue(player.findViewById(R.id.controller_play).isSelected());

        // From index 2, the last row, next stays put until repeat is on, then wraps to 0, and prev
        // from 0 wraps back to 2.
        click(R.id.controller_next);
        assertEquals(2, current());
        click(R.id.controller_next);
        assertEquals("the last track without repeat", 2, current());
        click(R.id.controller_repeat);
        click(R.id.controller_next);
        assertEquals(0, current());
        click(R.id.controller_prev);
        assertEquals(2, current());
    }

    @Test
    public void backWhilePlayingAsksAndLeavingReturnsTheResult() throws Exception {
        play("PLqueenBest01", 0);
        // Back during playback does not finish the activity but asks with alert_stop_audio first.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.alert_stop_audio), shadowOf(ask).getMessage().toString());
        press(ask);
        assertTrue(player.isFinishing());
        // Confirming finishes with result code 2321, the code PromptsTest feeds MainActivity as
        // the player's result.
        assertEquals(2321, shadowOf(player).getResultCode());
    }

    @Test
    public void favouriteAndRenameAreStored() throws Exception {
        play("PLqueenBest01", 0);
        // Rename is hidden until the album is a favourite and hides again once favourite is
        // cleared.
        assertEquals(View.GONE, player.findViewById(R.id.collectionRename).getVisibility());
        click(R.id.collectionFav);
        assertTrue(player.findViewById(R.id.collectionFav).isSelected());
        assertEquals(View.VISIBLE, player.findViewById(R.id.collectionRename).getVisibility());
        // The favourite flag reaches the database asynchronously, so the count is polled.
        waitFor(() -> Album.count(Album.class, "IS_FAVORITE = 1", null) == 1);

        click(R.id.collectionRename);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.txtName)).setText("Road trip");
        press(name);
        waitFor(() -> "Road trip".equals(((TextView) player.findViewById(R.id.tvAlbum)).getText().toString()));
        // The renamed album is found by its new name and still owns both tracks.
        Album stored = Album.find(Album.class, "M_ALBUM_NAME = ?", "Road trip").get(0);
        assertEquals(2, savedTracks(stored.getAlbumId()).size());

        click(R.id.collectionFav);
        assertEquals(View.GONE, player.findViewById(R.id.collectionRename).getVisibility());
        // Pending async work from the second toggle runs before the test ends.
        drainAsyncTasks();
    }

    /**
     * Picks the one related video in the open track picker; it is appended to the list.
     */
    private void pickTheRelatedVideo() throws Exception {
        // Waiting for exactly one item avoids tapping an empty grid; the album starts with two
        // tracks, so three rows confirm the append.
        DialogFragment picker = dialog("dialog");
        final RecyclerView grid = (RecyclerView) picker.getView().findViewById(R.id.rec_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        tap(grid, 0);
        picker.getView().findViewById(R.id.btnDone).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void thePickerAppendsTheChosenRelatedVideos() throws Exception {
        play("PLqueenBest01", 0);
        click(R.id.fabPlus);
        pickTheRelatedVideo();
        assertEquals("Queen - Love of My Life", text(2, R.id.tvTitle));
        // Appending stores one album besides the playlist's own, which the count of albums with
        // another name shows.
        waitFor(() -> Album.count(Album.class, "M_ALBUM_NAME != ?", new String[]{"Queen Essentials"}) == 1);
    }

    @Test
    public void thePickerSearchGivesWayToANewOneAndToTheRelatedList() throws Exception {
        play("PLqueenBest01", 0);
        click(R.id.fabPlus);
        DialogFragment picker = dialog("dialog");
        final RecyclerView grid = (RecyclerView) picker.getView().findViewById(R.id.rec_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        // tvSearch reveals the search field.
        picker.getView().findViewById(R.id.tvSearch).performClick();
        EditText term = (EditText) picker.getView().findViewById(R.id.search);
        // The term is searched and then cleared before its async work runs: a late result from the
        // cleared search must not replace the related video, and the progress bar must end hidden.
        term.setText("adele");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        term.setText("");
        drainAsyncTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("a cleared search shows the related video alone", 1, grid.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, picker.getView().findViewById(R.id.smoothProgress).getVisibility());
        term.setText("adele");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search left in place fills three results.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        picker.dismiss();

        // TryDifferentDialog is shown directly with an initial term, then its own search replaces
        // it; the two drains let both searches finish, and only the second one's two results
        // remain, the first starting with the searched name.
        TryDifferentDialog.newInstance("adele", 0, null).show(player.getFragmentManager(), "different");
        DialogFragment different = dialog("different");
        different.getView().findViewById(R.id.tvSearch).performClick();
        term = (EditText) different.getView().findViewById(R.id.search);
        term.setText("queen");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        drainAsyncTasks();
        drainAsyncTasks();
        AlbumSelectionAdapter found = (AlbumSelectionAdapter) ((RecyclerView) different.getView().findViewById(R.id.rec_view)).getAdapter();
        assertEquals("the first search stops streaming into the new one", 2, found.getItemCount());
        assertTrue(found.getItem(0).getAlbumName().startsWith("Queen"));
    }

    @Test
    public void theTrackMenuAndThePickerOutliveARotation() throws Exception {
        play("PLqueenBest01", 0);
        // The collectionRename view inside a row opens the track menu, a dialog with the empty
        // tag.
        row(1).findViewById(R.id.collectionRename).performClick();
        dialog("");
        // After recreation the menu is found again by its tag and its share button still builds a
        // chooser for the second track's id.
        rotate();
        ((DialogFragment) dialog("")).getView().findViewById(R.id.btnShare).performClick();
        Intent share = started(player, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=vQueenLove01"));

        // The picker likewise survives recreation and can still append.
        click(R.id.fabPlus);
        dialog("dialog");
        rotate();
        pickTheRelatedVideo();
    }

    @Test
    public void theTrackMenuSharesTriesAnotherVideoAddsAndDeletes() throws Exception {
        play("PLqueenBest01", 0);

        // Share on row 1 wraps a text ending in the share link built for that track's id.
        row(1).findViewById(R.id.collectionRename).performClick();
        ((DialogFragment) dialog("")).getView().findViewById(R.id.btnShare).performClick();
        Intent share = started(player, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://share.musix.example/share/?id=vQueenLove01"));

        row(0).findViewById(R.id.collectionRename).performClick();
        // btnDifferent opens a picker tagged "dialog" with one suggestion; a typed search yields a
        // single match, and tapping it replaces track 0's video, checked in the stored rows.
        dialog("").getView().findViewById(R.id.btnDifferent).performClick();
        DialogFragment different = dialog("dialog");
        final RecyclerView found = (RecyclerView) different.getView().findViewById(R.id.rec_view);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        different.getView().findViewById(R.id.tvSearch).performClick();
        EditText term = (EditText) different.getView().findViewById(R.id.search);
        term.setText("adele hello");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> found.getAdapter().getItemCount() == 1
                && "Adele - Hello".equals(((AlbumSelectionAdapter) found.getAdapter()).getItem(0).getAlbumName()));
        tap(found, 0);
        waitFor(() -> "vAdeleHello1".equals(savedTracks(album.getAlbumId()).get(0).getYTId()));

        row(0).findViewById(R.id.collectionRename).performClick();
        // btnAdd then btnNew asks for a collection name; confirming it empty shows
        // please_name_collection as a toast, and the name dialog is fetched again before typing.
        dialog("").getView().findViewById(R.id.btnAdd).performClick();
        DialogFragment add = dialog("dialog");
        add.getView().findViewById(R.id.btnNew).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        press(name);
        assertEquals(player.getString(R.string.please_name_collection), ShadowToast.getTextOfLatestToast());
        name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.txtName)).setText("Best of");
        press(name);
        waitFor(() -> Album.find(Album.class, "M_ALBUM_NAME = ?", "Best of").size() == 1);
        final Album bestOf = Album.find(Album.class, "M_ALBUM_NAME = ?", "Best of").get(0);
        // The new collection holds track 0 with its replaced video id.
        assertEquals("vAdeleHello1", savedTracks(bestOf.getAlbumId()).get(0).getYTId());

        row(1).findViewById(R.id.collectionRename).performClick();
        dialog("").getView().findViewById(R.id.btnAdd).performClick();
        // Adding row 1 lists one collection, the one just created; tapping it stores the track as
        // its second row.
        final RecyclerView favourites = (RecyclerView) dialog("dialog").getView().findViewById(R.id.rec_view);
        waitFor(() -> favourites.getAdapter().getItemCount() == 1);
        tap(favourites, 0);
        waitFor(() -> savedTracks(bestOf.getAlbumId()).size() == 2);
        assertEquals("vQueenLove01", savedTracks(bestOf.getAlbumId()).get(1).getYTId());

        row(1).findViewById(R.id.collectionRename).performClick();
        // Deleting a track with others left only removes its row.
        dialog("").getView().findViewById(R.id.btnDelete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(0).findViewById(R.id.collectionRename).performClick();
        // Deleting the last track asks first; confirming finishes the player and leaves one album
        // in the database.
        dialog("").getView().findViewById(R.id.btnDelete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        press(ask);
        assertTrue(player.isFinishing());
        assertEquals(1, Album.count(Album.class, null, null));
    }
}
