/*
 * Gson model of a videos reply, holding the returned videos in the reply's order.
 */
package com.go.musix.api.youtube.videos;

import java.util.List;

public class VideoResponse {
    private List<VideoItem> items;

    public List<VideoItem> getItems() {
        return items;
    }
}
