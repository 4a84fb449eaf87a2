package com.go.musix.api.youtube.playlists;

import java.util.List;

/**
 * Reply of both the playlists and the playlistItems calls.
 */
public class PlaylistsResponse {
    private List<PlaylistItem> items;

    public List<PlaylistItem> getItems() {
        return items;
    }
}
