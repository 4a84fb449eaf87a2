/*
 * Runs as a started service that turns a detected track into a suggested playlist. Each start
 * command carrying a show flag launches a background playlist search on its two string extras, and
 * a command without that flag stops the service. The first search result becomes mAlbum and its
 * artwork bitmap is fetched. A notification is then posted and, if preferences allow, an overlay
 * tray window is filled in and slid down from the top edge. The tray window is added once at
 * creation and removed on destroy; a timer task drives the slide by posting frame updates to a
 * main-thread handler, and a finished hide stops the service.
 */
package com.go.musix.detect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.model.Album;
import com.go.musix.ui.activity.MainActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusixService extends Service {

    /**
     * Tray height, converted to pixels by Utils.dpToPixels both for the window height and for the
     * off-screen y the tray hides at.
     */
    private static final int TRAY_HEIGHT_DP = 70;
    /**
     * Milliseconds between animation frames.
     */
    private static final int ANIMATION_FRAME_PERIOD = 30;

    private RelativeLayout mRootLayout;
    private WindowManager.LayoutParams mRootLayoutParams;
    private WindowManager mWindowManager;
    private TrayAnimationTimerTask mTrayTimerTask;
    private Timer mTrayAnimationTimer;
    /**
     * Becomes true only when a show animation settles; each new TrayAnimationTimerTask reads it to
     * choose between showing and hiding, and onDestroy resets it.
     */
    private boolean isShown = false;
    private DetectAlbum mDetectAlbum;
    /**
     * Created on the thread that constructs the service, so frames posted to it from the Timer
     * thread run there and may touch the window.
     */
    private Handler mAnimationHandler = new Handler();

    private ImageView ivArtwork;
    private TextView tvArtist;
    private TextView tvTitle;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Last values passed to getAlbumInfo, kept to skip a repeated search; onCreate sets both to
     * empty strings so the first comparison never sees null.
     */
    private String mTitle;
    private String mArtist;
    /**
     * First search result, written by DetectAlbum in the background and read by the notification
     * and tray code once onPostExecute runs.
     */
    private Album mAlbum;

    @Override
    public void onCreate() {
        mTitle = "";
        mArtist = "";
        init();
    }

    /**
     * Adds the overlay window at once, full width and one tray height tall, and not focusable so
     * it never takes key input; later code only moves or updates this window and never adds it
     * again.
     */
    private void init() {
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mRootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.service_player_new, null);
        // Layout params for the root container
        mRootLayoutParams = new WindowManager.LayoutParams(
                // Width
                WindowManager.LayoutParams.FILL_PARENT,
                // Height
                Utils.dpToPixels(TRAY_HEIGHT_DP, getResources()),
                // Type
                WindowManager.LayoutParams.TYPE_PHONE,
                // Flags
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                , PixelFormat.TRANSLUCENT);

        // Anchor the tray to the top centre of the screen
        mRootLayoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        mWindowManager.addView(mRootLayout, mRootLayoutParams);

        ivArtwork = (ImageView) mRootLayout.findViewById(R.id.ivArtwork);
        tvArtist = (TextView) mRootLayout.findViewById(R.id.tvArtist);
        tvTitle = (TextView) mRootLayout.findViewById(R.id.tvTitle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, which is
        // ignored here.
        if (intent != null) {
            boolean show = intent.getBooleanExtra("show", false);
            if (show) {
                String title = intent.getStringExtra("track");
                String artist = intent.getStringExtra("artist");
                getAlbumInfo(title, artist);
            } else {
                close();
            }
        }
        return START_STICKY;
    }

    private void close() {
        stopSelf();
    }

    /**
     * Starts a search only when either string differs from the previous call, so repeated commands
     * for the same track repeat neither the search nor the notification. The term joins the second
     * argument, a space and the first.
     */
    private void getAlbumInfo(String artist, String title) {
        if (!artist.equals(mArtist) || !title.equals(mTitle)) {
            mTitle = title;
            mArtist = artist;
            String term = title + " " + artist;
            if (term.length() > 0) {
                mDetectAlbum = new DetectAlbum();
                mDetectAlbum.execute(term);
            }
        }
    }

    private void notifyUser(Bitmap bitmap) {
        showNotification(bitmap);
        // 'showTray' defaults to true and 'nextTray' to 0, so with neither stored the tray appears
        // at once; the notification above is posted either way.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean showTray = sp.getBoolean("showTray", true);
        long nextTrayInMillis = sp.getLong("nextTray", 0);
        boolean nextTray = System.currentTimeMillis() >= nextTrayInMillis;
        if (showTray && nextTray) {
            // The first result builds the tray and slides it in; while the tray is already shown,
            // only its contents change.
            if (!isShown) {
                buildView();
            } else {
                refreshView();
            }
        }
    }

    private void showNotification(Bitmap bitmap) {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(this, MainActivity.class);
        Gson gson = new Gson();
        // The album travels to MainActivity as JSON; FLAG_UPDATE_CURRENT with request code 0 makes
        // later detections replace the extra in the existing pending intent.
        String json = gson.toJson(mAlbum);
        i.setAction("detected_playlist");
        i.putExtra("detected_playlist", json);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setContentIntent(pIntent)
                .setContentTitle(mAlbum.getArtistName() + " - " + mAlbum.getAlbumName())
                .setContentText("Tap to listen to the full playlist")
                .build();
        // A fixed id, so each detection replaces the previous notification rather than adding
        // another.
        notificationManager.notify(970970, notification);
    }

    private void buildView() {
        // Parks the tray one tray height above the top edge so the animation started below slides
        // it down into view.
        mRootLayoutParams.x = 0;
        mRootLayoutParams.y = -Utils.dpToPixels(TRAY_HEIGHT_DP, getResources());
        mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
        String url = mAlbum.getArtworkUrl();
        Picasso.with(this).load(url).into(ivArtwork);
        tvTitle.setText(mAlbum.getAlbumName());
        tvArtist.setText(mAlbum.getArtistName());
        mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
        mRootLayout.setVisibility(View.VISIBLE);
        mTrayTimerTask = new TrayAnimationTimerTask();
        mTrayAnimationTimer = new Timer();
        mTrayAnimationTimer.schedule(mTrayTimerTask, 0, ANIMATION_FRAME_PERIOD);
        // A tap starts a new task; once the show has settled isShown is true, so the task's
        // constructor picks the hide animation.
        mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrayTimerTask = new TrayAnimationTimerTask();
                mTrayAnimationTimer = new Timer();
                mTrayAnimationTimer.schedule(mTrayTimerTask, 0, ANIMATION_FRAME_PERIOD);
            }
        });
    }

    private void refreshView() {
        String url = mAlbum.getArtworkUrl();
        Picasso.with(this).load(url).into(ivArtwork);
        tvTitle.setText(mAlbum.getAlbumName());
        tvArtist.setText(mAlbum.getArtistName());
        mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
    }

    @Override
    public void onDestroy() {
        // The tray window was added in init, shown or not; nothing may update it once removed.
        if (mDetectAlbum != null) mDetectAlbum.cancel(false);
        // Cancelling the timer and clearing the handler stop any queued frame from updating the
        // view after removeView; the search task is cancelled without interrupting it, so its
        // onPostExecute is skipped.
        if (mTrayAnimationTimer != null) mTrayAnimationTimer.cancel();
        mAnimationHandler.removeCallbacksAndMessages(null);
        if (mRootLayout != null) {
            mWindowManager.removeView(mRootLayout);
            isShown = false;
        }
    }

    class DetectAlbum extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs off the main thread; only the first playlist found is used, and a null or empty
            // result leaves mAlbum unchanged and returns null.
            List<Album> result = YoutubeHelper.searchYoutubePlaylists(params[0], getString(R.string.google_api_browser_key));
            Bitmap bitmap = null;
            if (result != null && result.size() != 0) {
                mAlbum = result.get(0);
                bitmap = Utils.getBitmapFromURL(mAlbum.getArtworkUrl());
            }
            return bitmap;
        }

        /**
         * Called once the playlist artwork is retrieved. Notifies the user about the detected playlist.
         *
         * @param result artwork of the detected playlist, or null if none was found
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null bitmap posts nothing and leaves the tray as it is.
            if (result != null) {
                notifyUser(result);
            }
        }
    }

    /**
     * A timer used to animate the showing/hiding of the "detected playlist" tray.
     */
    private class TrayAnimationTimerTask extends TimerTask {
        /**
         * The destination position to animate the tray to
         */
        int mDestY, mDestX;
        /**
         * Target alpha is 1 for a show and 0 for a hide; the starting alpha is whatever the layout
         * params currently hold.
         */
        float mDestAlpha;
        /**
         * Set for hide tasks, so a finished hide stops the service instead of marking the tray
         * shown.
         */
        boolean kill;

        public TrayAnimationTimerTask() {
            if (!isShown) {
                // Show tray
                mDestY = 0;
                mDestX = 0;
                mDestAlpha = 1f;
                kill = false;
            } else {
                // Hide tray
                mDestY = -Utils.dpToPixels(TRAY_HEIGHT_DP, getResources());
                mDestX = 0;
                mDestAlpha = 0f;
                kill = true;
            }
        }

        @Override
        public void run() {
            // TimerTask.run executes on the Timer thread, so each frame is handed to the
            // main-thread handler before it touches the window params.
            mAnimationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each frame removes a third of the remaining distance, using integer
                    // division. Showing a tray 210 px tall takes y from -210 through -140, -93,
                    // -62, -41, -27, -18, -12, -8, -5, -3 and -2 to -1, which is twelve frames or
                    // about 360 ms, when the check below ends the animation.
                    mRootLayoutParams.x = (mRootLayoutParams.x - mDestX) * 2 / 3 + mDestX;
                    mRootLayoutParams.y = (mRootLayoutParams.y - mDestY) * 2 / 3 + mDestY;
                    mRootLayoutParams.alpha = 2 * (mRootLayoutParams.alpha - mDestAlpha) / 3 + mDestAlpha;

                    // A hide stops updating once the view is removed; a show must update to
                    // slide the tray in.
                    if (mRootLayout != null && (isShown || !kill)) {
                        mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
                    }

                    // Only x and y decide the end; alpha is not checked and may sit slightly off
                    // its target after the last frame.
                    if (Math.abs(mRootLayoutParams.x - mDestX) < 2
                            && Math.abs(mRootLayoutParams.y - mDestY) < 2) {
                        // Both the task and its Timer are cancelled so the Timer thread ends; the
                        // next show or hide creates a fresh pair.
                        TrayAnimationTimerTask.this.cancel();
                        mTrayAnimationTimer.cancel();
                        if (kill) {
                            // A finished hide stops the service, and onDestroy then removes the
                            // view.
                            close();
                        } else {
                            isShown = true;
                        }
                    }
                }
            });
        }
    }
}
