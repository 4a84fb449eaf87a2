package com.go.musix.detect;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.NotificationCompat;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.model.Album;
import com.go.musix.ui.activity.MainActivity;
import com.google.gson.Gson;

import java.util.List;

/**
 * An {@link IntentService} subclass that looks up an album for the given
 * artist and track on a separate handler thread and shows a notification.
 */
public class MusixIntentService extends IntentService {

	private static final String EXTRA_ARTIST = "artist";
	private static final String EXTRA_TRACK = "track";

	/**
	 * Starts this service with the given artist and track. If the service is
	 * already performing a task this action will be queued.
	 * 
	 * @see IntentService
	 */
	public static void startAction(Context context, String artist, String track) {
		Intent intent = new Intent(context, MusixIntentService.class);
		intent.putExtra(EXTRA_ARTIST, artist);
		intent.putExtra(EXTRA_TRACK, track);
		context.startService(intent);
	}

	/**
	 * The name is given to the single worker thread, which handles queued intents one at a time.
	 */
	public MusixIntentService() {
		super("MusixIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The system can deliver a null intent; it is ignored.
		if (intent != null) {
			final String artist = intent.getStringExtra(EXTRA_ARTIST);
			final String track = intent.getStringExtra(EXTRA_TRACK);

			detect(artist, track);
		}
	}

	private boolean detect(String artist, String track) {

		boolean ret = false;

		// A null artist or track becomes the text "null" in the query.
		String query = artist + " " + track;
		List<Album> list = YoutubeHelper.searchYoutubePlaylists(query,
				getString(R.string.google_api_browser_key));

		// Only the first playlist is used. The result is true whenever one was found, even if the
		// artwork failed to load and no notification appeared.
		if (list != null && list.size() != 0) {

			Album album = list.get(0);
			Bitmap bmp = Utils.getBitmapFromURL(album.getArtworkUrl());
			if (bmp != null) {

				showNotification(bmp, album);

			}

			ret = true;
		}

		return ret;
	}

	private void showNotification(Bitmap bitmap, Album album) {

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// As in MusixService, a tap hands MainActivity the album as JSON to open in the player.
		Intent i = new Intent(this, MainActivity.class);
		i.setAction("detected_playlist");
		i.putExtra("detected_playlist", new Gson().toJson(album));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap always opens the latest album.
		PendingIntent p = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notification).setAutoCancel(true)
				.setLargeIcon(bitmap).setContentIntent(p)
				.setContentTitle(album.getArtistName() + " - " + album.getAlbumName())
				.setContentText("Tap to listen to the full album").build();

		// A fixed ID means each new album replaces the previous notification instead of adding
		// one.
		notificationManager.notify(970970, notification);
	}

}
