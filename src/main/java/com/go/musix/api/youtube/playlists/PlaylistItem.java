/*
 * One entry of a playlists or playlistItems reply, holding its id and its snippet part.
 */
package com.go.musix.api.youtube.playlists;

import com.go.musix.api.youtube.Snippet;

public class PlaylistItem {
    private String id;
    private Snippet snippet;

    public String getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }
}
