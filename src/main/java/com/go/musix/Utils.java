/*
 * Static helpers for logging, reading the package version, dp-to-pixel conversion, time
 * formatting, hiding the keyboard, downloading images and building Retrofit RestAdapters. All four
 * adapter getters pass their endpoint through buildRestAdapter, which may swap the host for a base
 * URL taken from a system property. The suggestions adapter also replaces the converter, so its
 * calls return the raw reply text instead of parsed JSON.
 */
package com.go.musix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

public class Utils {

    private static final String TAG = "GoMusix";

    /**
     * When this system property holds a base URL (such as the API stand-in server's), every rest
     * adapter goes there instead of its real host, keeping the real endpoint's path.
     */
    public static final String API_BASE_PROPERTY = "musix.api.base";

    private static final String YOUTUBE_ENDPOINT = "https://www.googleapis.com/youtube/v3";
    private static final String LAST_FM_ENDPOINT = "http://ws.audioscrobbler.com/2.0";
    private static final String RECOMMENDED_ENDPOINT = "http://recommended.musix.example";
    private static final String SUGGESTIONS_ENDPOINT = "http://suggestqueries.google.com";

    public static void log(String message) {
        // Concatenating with "" turns a null message into the text "null", so a message string is
        // passed to Log.d in every case.
        Log.d(TAG, "" + message);
    }

    /**
     * The versionName of this package, or the text "null" when it is unknown.
     */
    public static String getVersion(Context context) {
        try {
            // The "" prefix likewise turns a null versionName into the text "null".
            return "" + context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "null";
        }
    }

    public static int dpToPixels(int dp, Resources resources) {
        // applyDimension returns a float and the cast truncates it: 5 dp at density 1.5 gives 7.5,
        // which becomes 7 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * "m:ss", for example 215000 gives "3:35".
     */
    public static String milliSecondsToTimer(int milliSeconds) {
        // Integer division drops leftover milliseconds, so 215999 also gives "3:35". Minutes never
        // roll over into hours, so 3725000 gives "62:05".
        int seconds = milliSeconds / 1000;
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // getCurrentFocus is null when no view in the window has focus, and then there is nothing
        // to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Downloads and decodes an image; null on any failure.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null when the bytes are not a decodable image, so null also
                // covers a successful download of unusable data.
                return BitmapFactory.decodeStream(input);
            } finally {
                // The finally block closes the stream whether decoding returns or throws.
                input.close();
            }
        } catch (Exception e) {
            log("getBitmapFromURL: " + e);
            return null;
        }
    }

    public static RestAdapter getYoutubeRestAdapter() {
        return buildRestAdapter(YOUTUBE_ENDPOINT).build();
    }

    public static RestAdapter getLastFMRestAdapter() {
        return buildRestAdapter(LAST_FM_ENDPOINT).build();
    }

    public static RestAdapter getRecommendedRestAdapter() {
        return buildRestAdapter(RECOMMENDED_ENDPOINT).build();
    }

    /**
     * Hands the reply body back as a String.
     */
    public static RestAdapter getSuggestionsRestAdapter() {
        // Replacing the default converter lets SuggestionsApi declare a String return type and
        // receive the body text unparsed.
        return buildRestAdapter(SUGGESTIONS_ENDPOINT).setConverter(new Converter() {
            @Override
            public Object fromBody(TypedInput body, Type type) throws ConversionException {
                try {
                    InputStream in = body.in();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                    // stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    // The bytes are decoded as UTF-8 regardless of any charset the reply declares.
                    return out.toString("UTF-8");
                } catch (IOException e) {
                    throw new ConversionException(e);
                }
            }

            @Override
            public TypedOutput toBody(Object object) {
                // String.valueOf turns a null object into the text "null" rather than throwing.
                return new TypedString(String.valueOf(object));
            }
        }).build();
    }

    private static RestAdapter.Builder buildRestAdapter(String endpoint) {
        // The property is read on every build, so setting it only affects adapters built
        // afterwards.
        String base = System.getProperty(API_BASE_PROPERTY);
        if (base != null && base.length() > 0) {
            endpoint = base + URI.create(endpoint).getPath();
        }
        return new RestAdapter.Builder().setEndpoint(endpoint);
    }
}
