package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's initialization result. The stand-in player always
 * initializes, so no failure is ever reported.
 */
public enum YouTubeInitializationResult {
}
