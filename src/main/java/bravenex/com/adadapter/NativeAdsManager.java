/*
 * Keeps one process-wide loader that requests six native ads from StartApp and hands them to
 * callers through NativeAdsCallbacks. Creating the instance starts the first load, adding the
 * device's last known location to the request when location permission is granted. Callers that
 * arrive before ads exist are queued; onReceiveAd stores the ads, notifies each queued callback
 * once and empties the queue. A failed load does nothing, so queued callbacks wait until a later
 * load succeeds.
 */
package bravenex.com.adadapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;

public class NativeAdsManager implements AdEventListener {
    private static NativeAdsManager instance = null;
    private NativeAdPreferences nativePrefs;
    private StartAppNativeAd startAppNativeAd;
    private ArrayList<NativeAdDetails> ads;
    private ArrayList<NativeAdsCallbacks> listeners;


    /**
     * The first call's Context builds the instance; later calls get the same instance back and
     * their Context is not used.
     */
    public static NativeAdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new NativeAdsManager(context);
        }
        return instance;
    }

    private NativeAdsManager(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.listeners = new ArrayList<>();
        this.startAppNativeAd = new StartAppNativeAd(context);
        this.nativePrefs = new NativeAdPreferences()
                .setAdsNumber( 6 )                          // Load 6 Native Ads
                .setAutoBitmapDownload( false )
                .setImageSize( NativeAdPreferences.NativeAdBitmapSize.SIZE150X150 );   // 150x150 Image Size

        Location location = getLastKnownLocation(context);
        if (location != null) {
            nativePrefs.setLatitude(location.getLatitude());
            nativePrefs.setLongitude(location.getLongitude());
        }

        this.startAppNativeAd.loadAd(nativePrefs, this);
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // Replaces the cached ads with whatever the ad object now holds, then answers every
        // waiting callback with that list.
        ads = startAppNativeAd.getNativeAds();
        for (NativeAdsCallbacks listener : listeners) {
            listener.onAdsLoaded(ads);
        }

        listeners.clear();
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {

    }

    public ArrayList<NativeAdDetails> getAds() {
        return ads;
    }

    /**
     * With ads already cached, the new callback and any still queued are answered at once from the
     * cache; otherwise the callback waits and a fresh load starts, one load per waiting call.
     */
    public void askForAds(NativeAdsCallbacks l) {
        listeners.add(l);
        if(ads != null && ads.size() > 0) {
            for (NativeAdsCallbacks listener : listeners) {
                listener.onAdsLoaded(ads);
            }

            listeners.clear();
        }
        else {
            startAppNativeAd.loadAd(nativePrefs, this);
        }

    }

    private Location getLastKnownLocation(Context context){

        // Location is added only when fine or coarse permission is granted; the passive provider
        // returns a fix other apps already obtained, and may return null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

    }

    public interface NativeAdsCallbacks{
        void onAdsLoaded(ArrayList<NativeAdDetails> ads);
    }
}
