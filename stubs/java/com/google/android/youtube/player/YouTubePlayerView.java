/*
 * Load calls queue their callbacks on one main-thread handler, so loadVideo reports loading,
 * loaded, started, then playing, all after it returns.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerView (not served by any registry).
 * It shows no video: its player reports to the listeners, on the main thread, what a real player
 * would report as the calls arrive.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This always passes false for wasRestored, unlike the real view, which passes
                // true when the player is restored from saved state.
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private PlaybackEventListener playback;
        private PlayerStateChangeListener state;
        private boolean playing;

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playback = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            state = listener;
        }

        @Override
        public void loadVideo(String videoId) {
            cue(videoId, true);
        }

        @Override
        public void cueVideo(String videoId) {
            cue(videoId, false);
        }

        private void cue(final String videoId, final boolean start) {
            playing = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != null) state.onLoading();
                    if (state != null) state.onLoaded(videoId);
                    if (start) {
                        if (state != null) state.onVideoStarted();
                        play();
                    }
                }
            });
        }

        @Override
        public void play() {
            playing = true;
            if (playback != null) playback.onPlaying();
        }

        @Override
        public void pause() {
            playing = false;
            if (playback != null) playback.onPaused();
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        /**
         * No video is played, so no length is known.
         */
        @Override
        public int getDurationMillis() {
            return 0;
        }
    }
}
