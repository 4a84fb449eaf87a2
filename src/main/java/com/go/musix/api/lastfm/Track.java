package com.go.musix.api.lastfm;

/**
 * A track of album.getInfo; the duration is in seconds.
 */
public class Track {
    private String name;
    private String duration;
    private Artist artist;

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public Artist getArtist() {
        return artist;
    }
}
