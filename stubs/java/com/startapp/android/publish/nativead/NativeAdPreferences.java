/*
 * Each setter stores its value and returns this so calls can chain, and nothing here reads the
 * stored fields.
 */
package com.startapp.android.publish.nativead;

/**
 * Stand-in for the StartApp SDK's native ad request settings; it only keeps them.
 */
public class NativeAdPreferences {
    private int adsNumber;
    private boolean autoBitmapDownload;
    private NativeAdBitmapSize imageSize;
    private double latitude;
    private double longitude;

    public enum NativeAdBitmapSize {
        SIZE150X150
    }

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        this.autoBitmapDownload = autoBitmapDownload;
        return this;
    }

    public NativeAdPreferences setImageSize(NativeAdBitmapSize imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public NativeAdPreferences setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public NativeAdPreferences setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }
}
