/*
 * Reacts to player broadcasts by checking, one second later, whether music is playing. If it is,
 * and the intent carries a usable artist and track, publishTune saves them to the default
 * preferences. It then starts MusixService with show=true or, when only the tray setting is off,
 * MusixIntentService. If no music is playing, stopNotifications starts MusixService with
 * show=false. isNew, publishTune and stopNotifications are protected hooks that a subclass can
 * replace.
 */
package com.go.musix.detect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.go.musix.Utils;

public class MusixReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		if (intent.getAction() == null) {
			return;
		}

		// The Handler binds to the looper of the thread running onReceive, so the check runs there
		// after the 1000 ms delay rather than at broadcast time.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {

				AudioManager am = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);

				boolean active = am.isMusicActive();
				if (active) {

					logIt(intent, context);

					String artist = intent.getStringExtra("artist");
					String track = intent.getStringExtra("track");

					if (stringIsNull(artist) || stringIsNull(track)) {
						return;
					}

					if (isNew(context, artist, track)) {

						Utils.log("NEW");

						publishTune(context, artist, track);

					} else {
						Utils.log("NOT NEW");
					}

				} else {
					stopNotifications(context);
				}
			}
		};

		handler.postDelayed(r, 1000);
	}

	private boolean stringIsNull(String st) {
		// matches compares the whole string as a regex, so only text that is exactly empty or
		// exactly "null" counts; "null" is rejected but "nullify" passes.
		if (st == null || st.matches("") || st.matches("null")) {
			return true;
		}
		return false;
	}

	protected boolean isNew(Context context, String artist, String track) {
		return true;
	}

	protected void publishTune(Context context, String artist, String track) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lastTrack", track);
		editor.putString("lastArtist", artist);
		// commit writes synchronously, so the saved track and artist are stored before either
		// service starts.
		editor.commit();

		boolean enabled = preferences.getBoolean("enable", true);
		boolean showNotification = preferences.getBoolean("showTray", true);

		// Missing keys default to true. With enable true and showTray false, MusixIntentService is
		// started; with enable false, nothing is started.
		if (enabled && showNotification) {
			Intent startIntent = new Intent(context, MusixService.class);
			startIntent.putExtra("artist", artist);
			startIntent.putExtra("track", track);

			startIntent.putExtra("show", true);
			context.startService(startIntent);

		} else if (enabled) {

			MusixIntentService.startAction(context, artist, track);
		}
	}

	protected void stopNotifications(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());

		// A missing showTray value defaults to true, as in publishTune and the preference itself.
		boolean showNotification = preferences.getBoolean("showTray", true);
		if (showNotification) {
			Intent startIntent = new Intent(context, MusixService.class);
			startIntent.putExtra("show", false);
			context.startService(startIntent);
		}
	}

	private void logIt(Intent intent, Context context) {

		String cmd = intent.getStringExtra("command");

		String action = intent.getAction();

		// Defaults to false when the broadcast has no playing extra; it is only logged and never
		// drives a decision.
		boolean isPlaying = intent.getBooleanExtra("playing", false);

		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		boolean active = am.isMusicActive();

		String artist = intent.getStringExtra("artist");
		String track = intent.getStringExtra("track");

		String log = "command = " + cmd + "\naction = " + action
				+ "\nisPlaying? " + isPlaying + "\nactive? " + active
				+ "\nartist = " + artist + "\ntrack = " + track;

		Log.i("GoMusix", log);
	}
}
