/*
 * Gson fills these public fields directly; a reply without the artists object leaves artists null.
 */
package com.go.musix.api.lastfm;

import java.util.List;

/**
 * Reply of chart.getTopArtists: artists.artist.
 */
public class TopArtistsResponse {
    public Artists artists;

    public static class Artists {
        public List<Artist> artist;
    }
}
