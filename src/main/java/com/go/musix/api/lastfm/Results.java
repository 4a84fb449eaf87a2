/*
 * Gson model for the album search reply, nesting three levels down to the album list. Any level
 * the reply omits stays null, so each getter's result needs a null check before the next one is
 * used.
 */
package com.go.musix.api.lastfm;

import java.util.List;

/**
 * Reply of album.search: results.albummatches.album.
 */
public class Results {
    private Matches results;

    public Matches getResults() {
        return results;
    }

    public static class Matches {
        private AlbumMatches albummatches;

        public AlbumMatches getAlbummatches() {
            return albummatches;
        }
    }

    public static class AlbumMatches {
        private List<Album> album;

        public List<Album> getAlbum() {
            return album;
        }
    }
}
