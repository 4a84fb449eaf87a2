package com.go.musix.api.lastfm;

/**
 * Reply of album.getInfo. An unknown album gives Last.fm's error reply, where album is null.
 */
public class AlbumInfo {
    private Album album;

    public Album getAlbum() {
        return album;
    }
}
