/*
 * Checks now-playing detection. MusixReceiver takes a "com.android.music.metachanged" broadcast
 * and, depending on whether music is active and on the "enable" and "showTray" preferences, starts
 * MusixService, starts MusixIntentService or starts nothing. receive() sends such a broadcast and
 * returns the service start it produced. The two services are then driven directly through
 * ServiceController and checked for the notification they post, the intent behind it, and the tray
 * view MusixService adds to the window manager. The test class that stops the tray early also
 * checks that a search still running shows nothing afterwards.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.go.musix.data.model.Album;
import com.go.musix.detect.MusixIntentService;
import com.go.musix.detect.MusixReceiver;
import com.go.musix.detect.MusixService;
import com.go.musix.ui.activity.MainActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * Now-playing detection: MusixReceiver's branches, then MusixService and MusixIntentService
 * against the API stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectionTest extends TestSupport {

    /**
     * The Robolectric application whose broadcasts, system services and default preferences every
     * test uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A music player's metadata-change broadcast, carrying the artist and track as string extras.
     */
    private Intent broadcast(String artist, String track) {
        return new Intent("com.android.music.metachanged").putExtra("artist", artist).putExtra("track", track);
    }

    /**
     * Delivers the broadcast as a music player would send it and lets its one-second wait pass.
     */
    private Intent receive(boolean musicActive, Intent broadcast) {
        // The receiver checks the audio manager, so the shadow decides whether music counts as
        // playing.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(musicActive);
        app.sendBroadcast(broadcast);
        // Idling 1100 ms runs the receiver's delayed work with 100 ms to spare. The next started
        // service is then taken from the shadow, or null when nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return shadowOf(app).getNextStartedService();
    }

    /**
     * commit() writes at once, so the very next broadcast sees the new switches.
     */
    private void prefs(boolean enable, boolean showTray) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("enable", enable).putBoolean("showTray", showTray).commit();
    }

    @Test
    public void theReceiverStartsTheServiceThatTheSettingsAsk() {
        // With no preferences written yet, no music gives a start intent with "show" false.
        Intent started = receive(false, broadcast("Queen", "Bohemian Rhapsody"));
        assertFalse("fresh install, no music: the tray is asked to close", started.getBooleanExtra("show", true));
        // With music playing, MusixService is started with "show" true and the artist, and the
        // track is stored as "lastTrack".
        started = receive(true, broadcast("Queen", "Bohemian Rhapsody"));
        assertEquals(MusixService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("show", false));
        assertEquals("Queen", started.getStringExtra("artist"));
        assertEquals("Bohemian Rhapsody", PreferenceManager.getDefaultSharedPreferences(app).getString("lastTrack", ""));

        // Detection on with the tray off sends the track to MusixIntentService instead.
        prefs(true, false);
        started = receive(true, broadcast("Adele", "Hello"));
        assertEquals(MusixIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("Hello", started.getStringExtra("track"));

        // With detection off nothing is started, but the artist is still stored as "lastArtist".
        prefs(false, true);
        assertNull(receive(true, broadcast("Adele", "Hello")));
        assertEquals("Adele", PreferenceManager.getDefaultSharedPreferences(app).getString("lastArtist", ""));

        // With the tray on and no music a close request is still sent. With the tray off and no
        // music nothing is started.
        started = receive(false, broadcast("Adele", "Hello"));
        assertFalse("no music: the tray is asked to close", started.getBooleanExtra("show", true));
        prefs(true, false);
        assertNull(receive(false, broadcast("Adele", "Hello")));

        // An artist of the text "null", an empty track or a missing track each start nothing, even
        // with both switches on.
        prefs(true, true);
        assertNull(receive(true, broadcast("null", "Hello")));
        assertNull(receive(true, broadcast("Adele", "")));
        assertNull(receive(true, new Intent("com.android.music.metachanged").putExtra("artist", "Adele")));
    }

    @Test
    public void theServiceNotifiesAndShowsTheTrayUntilItIsTapped() throws Exception {
        Intent start = new Intent(app, MusixService.class).putExtra("show", true)
                .putExtra("artist", "Queen").putExtra("track", "Bohemian Rhapsody");
        // create() alone adds the tray view to the window manager, hidden until a playlist is
        // found.
        ServiceController<MusixService> controller = Robolectric.buildService(MusixService.class, start).create();
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The tray is the only view added, so it is the first in the shadow's list.
        final View tray = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0);
        assertEquals("no tray before a playlist is found", View.GONE, tray.getVisibility());
        controller.startCommand(0, 1);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification comes after the playlist search finishes, so the test polls for it.
        waitFor(() -> shadowOf(notifications).getNotification(970970) != null);
        Notification notification = shadowOf(notifications).getNotification(970970);
        // The notification title is the found playlist's channel and name, joined by " - ".
        assertEquals("Queen Official - Queen Essentials", shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("detected_playlist", tap.getAction());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The "detected_playlist" extra carries the found album as Gson JSON, so it is parsed back
        // to read the id.
        assertEquals("PLqueenBest01", new Gson().fromJson(tap.getStringExtra("detected_playlist"), Album.class).getAlbumId());

        // where the window manager has the tray: it slides in from above the screen
        waitFor(() -> Math.abs(tray.getViewRootImpl().mWindowAttributes.y) < 2);
        assertEquals(View.VISIBLE, tray.getVisibility());
        assertEquals("Queen Essentials", ((TextView) tray.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Queen Official", ((TextView) tray.findViewById(R.id.tvArtist)).getText().toString());

        // Tapping the tray makes the service stop itself. Destroying it then removes the tray
        // view.
        tray.performClick();
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().isEmpty());
    }

    @Test
    public void aTrayStoppedBeforeItShowsLeavesNoWindow() throws Exception {
        Intent start = new Intent(app, MusixService.class).putExtra("show", true)
                .putExtra("artist", "Queen").putExtra("track", "Bohemian Rhapsody");
        // The first start asks to show the tray, so its playlist search begins.
        ServiceController<MusixService> controller = Robolectric.buildService(MusixService.class, start).create().startCommand(0, 1);
        // A second start with no "show" extra stops the service at once, before the tray is shown.
        controller.withIntent(new Intent(app, MusixService.class)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().isEmpty());
        // Letting background tasks and one more second of main-looper work run gives the search
        // started earlier time to finish.
        drainAsyncTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("the search running at the stop shows nothing",
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(970970));
    }

    /**
     * MusixIntentService posts under the same notification id, and tapping it opens MainActivity
     * with the found album.
     */
    @Test
    public void theIntentServiceNotificationOpensTheAlbum() throws Exception {
        Intent start = new Intent(app, MusixIntentService.class).putExtra("artist", "Adele").putExtra("track", "Hello");
        Robolectric.buildService(MusixIntentService.class, start).create().startCommand(0, 1);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(970970) != null);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(970970).contentIntent).getSavedIntent();
        assertEquals("detected_playlist", tap.getAction());
        assertEquals("PLadeleBest01", new Gson().fromJson(tap.getStringExtra("detected_playlist"), Album.class).getAlbumId());
    }
}
