/*
 * Drives playback of an album's tracks in a YouTube player and keeps the track list, its adapter
 * and the host screen in step. Clicks from the list adapter, playback and state events from the
 * player, and save or delete notices from the album all come back into this controller. It moves a
 * shared current index through the tracks in normal, repeat or shuffle order, and publishes each
 * change to the adapter and to the callbacks. Tracks with no video id are looked up again in the
 * background before they play; videos that fail are retried with other ids. Lookups, reloads and
 * saves run in AsyncTasks, and their results are applied on the UI thread.
 */
package com.go.musix.data.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;
import com.go.musix.ui.adapter.MyDraggableItemAdapter;
import com.google.android.youtube.player.YouTubePlayer;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumController implements MyDraggableItemAdapter.ClickListener,
        YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener,
        Album.SaveListener {

    /**
     * Minimum time in milliseconds that a refresh spinner keeps turning, even when the id lookup
     * finishes sooner.
     */
    public static final int REFRESH_ANIM_MIN_TIME = 1000;
    private Context mContext;
    private SpotsDialog mDialog;
    private YouTubePlayer mPlayer;
    private Album mAlbum;
    private MyDraggableItemAdapter mAdapter;

    /**
     * Parallel to the album's track list: true where the track has a non-empty video id. It is
     * rebuilt whenever tracks are added, removed or reloaded, so that positions match.
     */
    private boolean[] mAvailable;

    private ControllerCallbacks callbacks;

    /**
     * Stays -1 only until the constructor publishes the starting track; getCurrentIndex reports it
     * as 0.
     */
    private int currentIndex = -1;

    private boolean shuffleMode;
    /**
     * A shuffled list of track positions whose first entry is the track that was current when it
     * was built; playNext and playPrev step through it.
     */
    private List<Integer> shuffleArray;
    private boolean repeatMode;
    /**
     * Id lookups in a row that found nothing; skipping stops once every track has failed.
     */
    private int failedLookups;


    /**
     * Registers itself with the album, the player and the adapter, then starts loading the
     * startWith track at once. The availability array is built before the index is published,
     * because later calls index into it.
     */
    public AlbumController(Context context, Album album, YouTubePlayer player, MyDraggableItemAdapter adapter, int startWith, ControllerCallbacks callbacks) {

        mContext = context;
        mDialog = new SpotsDialog(mContext, R.style.CustomDialog);
        mAlbum = album;
        mAlbum.setListener(this);
        mAdapter = adapter;
        mPlayer = player;
        mPlayer.setPlaybackEventListener(this);
        mPlayer.setPlayerStateChangeListener(this);
        this.callbacks = callbacks;

        mAdapter.setClickListener(this);

        createAvailableArray();

        setCurrentIndex(startWith);

        Utils.log("about to load: " + mAlbum.getTracks().get(startWith).getYTId());
        player.loadVideo(mAlbum.getTracks().get(startWith).getYTId());

    }


    @Override
    public void onSave() {
        if (callbacks != null) callbacks.onSave();

    }

    @Override
    public void onDelete() {
        if (callbacks != null) callbacks.onCollectionDelete();

    }

    /**
     * Treats null and empty ids alike as unavailable. Such tracks go through getTrackId before
     * they can play.
     */
    private void createAvailableArray() {
        mAvailable = new boolean[mAlbum.getTracks().size()];
        for (int i = 0; i < mAvailable.length; i++) {
            if (mAlbum.getTracks().get(i).getYTId() == null
                    || mAlbum.getTracks().get(i).getYTId().matches("")) {
                mAvailable[i] = false;
            } else {
                mAvailable[i] = true;
            }
        }
    }

    /**
     * Builds a fresh permutation that starts with the current track. With 4 tracks and current 2,
     * a shuffle of [3,0,2,1] becomes [2,0,3,1], because 2 and the old first entry 3 swap places.
     */
    private void createShuffleArray() {
        shuffleArray = new ArrayList<>();
        for (int i = 0; i < mAlbum.getTracks().size(); i++) {
            shuffleArray.add(i);
        }

        Collections.shuffle(shuffleArray);

        //swap the first element with the current index
        int current = shuffleArray.indexOf(currentIndex);
        int first = shuffleArray.get(0);
        if (current != 0) {
            shuffleArray.set(0, currentIndex);
            shuffleArray.set(current, first);
        }
    }

    @Override
    public void onTrackMenuClick(int adapterPosition) {
        if (callbacks != null) callbacks.showTrackMenu(adapterPosition);
    }

    @Override
    public void onRefreshClick(int position, View v) {
        getTrackId(v, position);
    }

    @Override
    public void onDeleteClick(int position) {
        // A false result here leads to a confirmation dialog, which calls deleteTrack again with
        // true.
        if(mAlbum.deleteTrack(position, false)) {
            if (callbacks != null) callbacks.onTrackDelete(position);
            mAdapter.notifyItemRemoved(position);
            // Positions after the deleted one have shifted down, so the availability flags are
            // rebuilt.
            createAvailableArray();

            if (position == currentIndex) {
                // The next track has moved into the deleted slot; past the end, the first track.
                setCurrentIndex(currentIndex < mAlbum.getTracks().size() ? currentIndex : 0);
                // Cues the new current track without starting it.
                loadVideo();
            } else if (position < currentIndex) {
                // The playing track moved up one slot, so the index follows it and still points at
                // the same track.
                setCurrentIndex(currentIndex - 1);
            }
            // The old order holds positions that no longer exist, so a new one is built.
            if (shuffleMode) createShuffleArray();

        } else {
            showDeleteDialog(position);
        }
    }

    /**
     * Unlike onDeleteClick, this stops playback instead of cueing the next track. The index only
     * wraps to 0 when the deleted track was the last one: with 3 tracks and current 2, the size
     * becomes 2 and the index becomes 0.
     */
    public void deleteCurrent(){

        if (mAlbum.deleteTrack(currentIndex, false)) {
            if (callbacks != null) callbacks.onTrackDelete(currentIndex);
            mAdapter.notifyItemRemoved(currentIndex);
            createAvailableArray();

            if (mPlayer != null && mPlayer.isPlaying()) stop();

            if (currentIndex >= mAlbum.getTracks().size()) {
                setCurrentIndex(0);
            }
            if (shuffleMode) createShuffleArray();

        } else {
            showDeleteDialog(currentIndex);
        }
    }

    public void playCurrent() {
        if (playerIsReleased()) return;

        // Tracks added outside addTrack or addTracks can leave the flags shorter than the list, so
        // they are rebuilt first.
        if (currentIndex >= mAvailable.length) {
            // the playlist was appended
            createAvailableArray();
        }

        if (mAvailable[currentIndex]) {
            if (mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.play();
            }
        } else {
            // No id yet: starts a lookup with no spinner, and it plays the track if one is found.
            onRefreshClick(currentIndex, null);
        }
    }

    @Override
    public void onTrackClick(int position, View v) {

        // The index is set before the lookup, so a failed lookup sees index == currentIndex and
        // skips ahead.
        setCurrentIndex(position);

        if (mAvailable[position]) {

            play(mAlbum.getTracks().get(position).getYTId());
        } else {
            onRefreshClick(position, null);
        }
    }

    @Override
    public void onAddToPlaylistClick(int position) {
        if (callbacks != null) callbacks.onAddToPlaylistClick(mAlbum.getTracks().get(position), mAlbum);
    }

    /**
     * Each successful start resets the failure count that bounds automatic skipping in getTrackId.
     */
    public void play(String id) {
        if (playerIsReleased()) return;

        if (id != null) {
            failedLookups = 0;
            mPlayer.loadVideo(id);

        }

    }

    public void stop() {
        if (playerIsReleased()) return;

        mPlayer.pause();

    }

    /**
     * cueVideo prepares the video without starting it, unlike loadVideo in play.
     */
    private void loadVideo() {
        if (playerIsReleased()) return;

        mPlayer.cueVideo(mAlbum.getTracks().get(currentIndex).getYTId());
    }

    /**
     * In shuffle mode the order is reshuffled after its last entry, so shuffle never stops. In
     * normal mode, going past the last track plays nothing and stays on it unless repeat is on.
     */
    public void playNext() {
        // Stays true unless normal mode runs off either end without repeat; then the index is put
        // back and nothing new plays.
        boolean play = true;
        if (shuffleMode) {
            //get the index of the array
            int current = shuffleArray.indexOf(currentIndex);
            //get the next
            current++;
            //if is beyond the array bounds, return to 0 and set the current index to the first element
            if (current < shuffleArray.size()) {
                currentIndex = shuffleArray.get(current);
            } else {
                //Reshuffle the array; it starts with the track just played
                createShuffleArray();
                // The new order starts with the track that just ended, so playback takes its
                // second entry to avoid playing that track twice. An album with one track takes
                // entry 0.
                currentIndex = shuffleArray.get(shuffleArray.size() > 1 ? 1 : 0);

            }
        } else {
            // With 5 tracks and current 4, the index becomes 5. Without repeat it is put back to 4
            // and nothing plays; with repeat it becomes 0.
            currentIndex++;
            if (currentIndex >= mAlbum.getTracks().size()) {
                if (!repeatMode) {
                    play = false;
                    currentIndex--;
                } else currentIndex = 0;
            }
        }

        if (play) {
            // The field was already changed above; this call publishes it to the adapter and the
            // callbacks.
            setCurrentIndex(currentIndex);
            if (!mAvailable[currentIndex]) {
                getTrackId(null, currentIndex);
            } else {
                play(mAlbum.getTracks().get(currentIndex).getYTId());
            }
        }
    }

    public void playPrev() {

        boolean play = true;
        // Unlike playNext, stepping back past the first entry wraps to the last entry of the same
        // order without reshuffling.
        if (shuffleMode) {
            //get the index of the array
            int current = shuffleArray.indexOf(currentIndex);
            //get the prev
            current--;
            //if the prev is before 0, go to the end of the array
            if (current >= 0) {
                currentIndex = shuffleArray.get(current);
            } else {
                //get the last index
                currentIndex = shuffleArray.get(shuffleArray.size()-1);
            }
        } else {
            currentIndex--;
            if (currentIndex < 0) {
                if (!repeatMode) {
                    play = false;
                    currentIndex++;
                } else currentIndex = mAlbum.getTracks().size()-1;
            }
        }
        if (play) {
            setCurrentIndex(currentIndex);

            if (!mAvailable[currentIndex]) {
                getTrackId(null, currentIndex);
            } else {
                play(mAlbum.getTracks().get(currentIndex).getYTId());
            }
        }
    }

    @Override
    public void onCurrentIndexChanged(int index) {
        setCurrentIndex(index);
    }

    /**
     * Every index change that the UI should show goes through here, so the adapter highlight and
     * the host stay in step.
     */
    private void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        if (mAdapter != null) mAdapter.setCurrentItem(currentIndex);
        if (callbacks != null) callbacks.onIndexChanged(currentIndex);

    }

    public int getCurrentIndex() {
        return currentIndex < 0 ? 0 : currentIndex;
    }

    public void setFavorite(boolean isFavorite) {
        mAlbum.setIsInFavorite(isFavorite);
        save();

    }

    public void save() {
        // Album.save runs off the UI thread; nothing waits for it to finish.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                mAlbum.save();
                return null;
            }
        }.execute();
    }

    /**
     * Looks up the track at position again and plays it when an id is found. When v is given, v
     * spins for at least REFRESH_ANIM_MIN_TIME. If the current track still has no id, playback
     * moves on. With 3 tracks and no ids, each failure raises failedLookups to 1, then 2, while
     * playNext moves on; the third failure reaches 3, which is not below 3, so the count resets
     * and skipping stops.
     */
    public void getTrackId(final View v, final int position) {

        AsyncTask<Integer, Void, Integer> t = new AsyncTask<Integer, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (v != null) {
                    Animation spin = AnimationUtils.loadAnimation(mContext, R.anim.spin);
                    v.startAnimation(spin);
                }
            }

            @Override
            protected Integer doInBackground(Integer... params) {
                long beginTime = System.currentTimeMillis();
                int index = params[0];
                // The lookup returns a replacement Track, which is put back into the album's list
                // in the same position.
                mAlbum.getTracks().set(index, YoutubeHelper.getTrackIdListFromYoutube(mAlbum.getTracks().get(index),
                        mContext.getString(R.string.google_api_browser_key)));
                if (mAlbum.getTracks().get(index).getYTId() == null
                        || mAlbum.getTracks().get(index).getYTId().matches("")) {
                    mAvailable[index] = false;
                } else mAvailable[index] = true;

                // Saves whether or not an id was found.
                mAlbum.save();

                if (v != null) {
                    long timeElapsed = System.currentTimeMillis() - beginTime;
                    // Sleeps only for the rest of the minimum: a lookup that takes 300 ms sleeps
                    // another 700 ms.
                    if (REFRESH_ANIM_MIN_TIME > timeElapsed) {
                        try {
                            //Let the spinning for a while, don't show sudden results
                            Thread.sleep(REFRESH_ANIM_MIN_TIME - timeElapsed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return index;
            }

            @Override
            protected void onPostExecute(Integer index) {
                super.onPostExecute(index);

                if (v != null) v.clearAnimation();

                // A found id plays that track even when the user has moved to another track in the
                // meantime.
                if (mAvailable[index]) {
                    setCurrentIndex(index);
                    play(mAlbum.getTracks().get(index).getYTId());
                } else if (index == currentIndex && ++failedLookups < mAlbum.getTracks().size()) {
                    // Still no id after the lookup, so the playing track is skipped.
                    playNext();
                } else {
                    failedLookups = 0;
                }
            }
        };

        t.execute(position);
    }

    public void onReloadAlbumClick() {

        showAlertDialog("Reload album?");
        Utils.log("reload");
    }

    /**
     * The OK button starts the reload; Cancel closes the dialog without reloading.
     */
    private void showAlertDialog(String msg) {
        new AlertDialog.Builder(mContext)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        reloadAlbum();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    private void reloadAlbum() {

        // Refetches the tracks into this same album object; setTracks ignores null, so a failed
        // fetch keeps the old ones. An exception or an empty result returns null, which shows a
        // failure toast instead of restarting playback.
        AsyncTask<String, Void, Album> task = new AsyncTask<String, Void, Album>() {
            @Override
            protected void onPreExecute() {
                mDialog.show();
            }

            @Override
            protected Album doInBackground(String... params) {
                try {
                    Album resAlbum = mAlbum;
                    resAlbum.setTracks(null);

                    resAlbum = YoutubeHelper.loadTracksIntoPlaylist(resAlbum,
                            mContext.getString(R.string.google_api_browser_key));

                    return resAlbum.getTracks() != null && resAlbum.getTracks().size() > 0 ? resAlbum : null;
                } catch (Exception e) {
                    Utils.log(e.getMessage());
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Album resAlbum) {
                // The progress dialog shown in onPreExecute is closed on success and on failure
                // alike.
                mDialog.dismiss();
                if (resAlbum != null) {
                    Utils.log("reloaded");
                    // The track list was replaced, so the flags and the shuffle order are rebuilt
                    // before playback restarts at the first track.
                    createAvailableArray();
                    currentIndex = 0;
                    setCurrentIndex(currentIndex);
                    if (shuffleMode) createShuffleArray();
                    play(mAlbum.getTracks().get(currentIndex).getYTId());
                } else {
                    Toast.makeText(mContext, "Reload album failed", Toast.LENGTH_SHORT).show();
                }


            }
        };

        task.execute();
    }

    @Override
    public void onPlaying() {
        if (callbacks != null) callbacks.onPlaying();

    }

    @Override
    public void onPaused() {
        if (callbacks != null) callbacks.onPaused();
    }

    @Override
    public void onStopped() {
        if (callbacks != null) callbacks.onStopped();
    }

    @Override
    public void onBuffering(boolean isBuffering) {

    }

    @Override
    public void onSeekTo(int newPositionMillis) {
        Log.i("GOMOSUX", "onSeekTo");
    }

    @Override
    public void onLoading() {
        if (callbacks != null) callbacks.onLoading();
    }

    @Override
    public void onLoaded(String videoId) {

        // Assumes the loaded video belongs to the current track, and stores the player's duration
        // on that track only when it differs.
        if (mAlbum.getTracks().get(currentIndex).getRealDuration() != mPlayer.getDurationMillis()) {
            mAlbum.getTracks().get(currentIndex).setRealDuration(mPlayer.getDurationMillis());
            mAlbum.getTracks().get(currentIndex).save();
        }

        if (callbacks != null) callbacks.onTrackLoaded(currentIndex);
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {
        if (callbacks != null) callbacks.onVideoStarted();

    }

    @Override
    public void onVideoEnded() {
        // Ending a video moves on through playNext, so the mode rules decide what plays next or
        // whether playback stops.
        playNext();
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        Utils.log("onError: " + errorReason);

        // Error reasons other than NOT_PLAYABLE are only logged.
        if (errorReason == YouTubePlayer.ErrorReason.NOT_PLAYABLE) {
            final Track track = mAlbum.getTracks().get(currentIndex);

            // The search is widened one step per failure: NORMAL to VEVO, then VEVO to SYNDICATED.
            // Each step fetches new candidate ids for the track's search term.
            if (track.getYouTubeIdType() != Track.YouTubeIdType.SYNDICATED) {
                new AsyncTask<Track, Void, Track>() {
                    @Override
                    protected Track doInBackground(Track... params) {
                        // The track object itself is changed on the background thread; play then
                        // uses whatever id its new candidates give.
                        Track track = params[0];
                        //try with another type
                        if (track.getYouTubeIdType() == Track.YouTubeIdType.NORMAL) {
                            track.setYouTubeIdType(Track.YouTubeIdType.VEVO);

                            track.setPossibleIds(YoutubeHelper.getTrackIdListWithVevo(track.getSearchTerm(),
                                    mContext.getString(R.string.google_api_browser_key)));


                        } else if (track.getYouTubeIdType() == Track.YouTubeIdType.VEVO) {
                            track.setYouTubeIdType(Track.YouTubeIdType.SYNDICATED);

                            track.setPossibleIds(YoutubeHelper.getTrackIdListWithSyndicated(track.getSearchTerm(),
                                    mContext.getString(R.string.google_api_browser_key)));


                        }

                        return track;
                    }

                    @Override
                    protected void onPostExecute(Track track) {
                        play(track.getYTId());
                    }
                }.execute(track);

            } else {
                // Once SYNDICATED, the remaining candidate ids are tried in turn; when none are
                // left, playNext moves on.
                if (track.tryNextId()) {
                    play(track.getYTId());
                } else {
                    playNext();
                }
            }
        }
    }

    /**
     * Both the availability flags and the shuffle order are rebuilt so they cover the new
     * positions.
     */
    public void addTrack(Track track) {

        mAlbum.addTrack(track);
        createAvailableArray();
        createShuffleArray();

    }

    public void addTracks(List<Track> tracks) {

        mAlbum.addTracks(tracks);
        createAvailableArray();
        createShuffleArray();
    }

    /**
     * Reports false when the player is released; that check also asks the host for a new player.
     */
    public boolean isPlaying() {
        if(playerIsReleased()) return false;

        Utils.log("playing? " + mPlayer.isPlaying());
        return mPlayer.isPlaying();
    }

    /**
     * Runs when deleteTrack with false refuses. Only the confirm button calls deleteTrack with
     * true.
     */
    private void showDeleteDialog(final int position) {

        new AlertDialog.Builder(mContext)
                .setTitle("Delete Collection")
                .setMessage("Are you sure you want to delete this collection?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mAlbum.deleteTrack(position, true);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void setShuffleMode(boolean shuffle) {
        // The order is built before the flag is set, so shuffle mode never starts without an
        // order. Turning shuffle off keeps the old order.
        if (shuffle) createShuffleArray();
        shuffleMode = shuffle;

    }

    /**
     * Drops the player reference, so later playback calls ask the host for a new player through
     * playerIsReleased.
     */
    public void destroy() {
        mPlayer = null;

    }

    public void setRepeatMode(boolean repeat) {
        repeatMode = repeat;
    }

    /**
     * Calls isPlaying as a probe: the YouTube player throws IllegalStateException once it has been
     * released. In either failure case the host is asked to set up a player again, and callers
     * return at once when this is true.
     */
    private boolean playerIsReleased() {
        boolean released = true;
        if(mPlayer != null) {

            try {
                mPlayer.isPlaying();
                released = false;
            } catch (IllegalStateException e) {
                if (callbacks != null) callbacks.initializePlayer();
            }

        } else {
            if (callbacks != null) callbacks.initializePlayer();
        }

        return released;
    }

    /**
     * Lets the host screen follow playback, index changes, deletions and menu requests, and
     * recreate the player when it is needed.
     */
    public interface ControllerCallbacks {

        public void onVideoStarted();
        public void onPaused();
        public void onStopped();
        public void onPlaying();
        public void onLoading();
        public void onTrackLoaded(int index);
        public void onTrackDelete(int index);
        public void onCollectionDelete();
        public void onSave();
        public void showTrackMenu(int position);
        public void onIndexChanged(int newIndex);
        public void onAddToPlaylistClick(Track track, Album album);
        public void initializePlayer();


    }
}
