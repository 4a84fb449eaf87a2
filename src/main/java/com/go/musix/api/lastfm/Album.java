package com.go.musix.api.lastfm;

import java.util.List;

/**
 * An album of album.getInfo or album.search. Here the artist is a plain name; tracks and wiki come
 * only with album.getInfo.
 */
public class Album {
    private String name;
    private String artist;
    private String mbid;
    private List<Image> image;
    private Wiki wiki;
    private Tracks tracks;

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getMbid() {
        return mbid;
    }

    public List<Image> getImage() {
        return image;
    }

    public Wiki getWiki() {
        return wiki;
    }

    public Tracks getTracks() {
        return tracks;
    }

    public static class Wiki {
        public String published;
    }

    public static class Tracks {
        private List<Track> track;

        public List<Track> getTrack() {
            return track;
        }
    }
}
