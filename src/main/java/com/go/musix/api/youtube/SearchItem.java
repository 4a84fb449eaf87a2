package com.go.musix.api.youtube;

public class SearchItem {
    private Id id;

    public Id getId() {
        return id;
    }

    /**
     * Holds videoId for a video result and playlistId for a playlist result.
     */
    public static class Id {
        private String videoId;
        private String playlistId;

        public String getVideoId() {
            return videoId;
        }

        public String getPlaylistId() {
            return playlistId;
        }
    }
}
