/*
 * One video of a videos reply, holding its id and its snippet part when that part was requested.
 */
package com.go.musix.api.youtube.videos;

import com.go.musix.api.youtube.Snippet;

public class VideoItem {
    private String id;
    private Snippet snippet;

    public String getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }
}
