package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity (not served by any
 * registry): a plain Activity that hosts YouTubePlayerViews.
 */
public class YouTubeBaseActivity extends Activity {
}
