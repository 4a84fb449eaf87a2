/*
 * Gson model of the recommendations reply, holding the list under its playlists key.
 */
package com.go.musix.api.recommended;

import java.util.List;

public class Playlists {
    private List<Playlist> playlists;

    public List<Playlist> getPlaylists() {
        return playlists;
    }
}
