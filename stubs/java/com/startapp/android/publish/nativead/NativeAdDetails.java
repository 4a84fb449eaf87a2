package com.startapp.android.publish.nativead;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK's native ad: a title, an image URL and a category. The stand-in
 * service serves none; impressions and clicks go nowhere.
 */
public class NativeAdDetails {
    private final String title;
    private final String imageUrl;
    private final String category;

    public NativeAdDetails(String title, String imageUrl, String category) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public void sendImpression(Context context) {
    }

    public void sendClick(Context context) {
    }
}
