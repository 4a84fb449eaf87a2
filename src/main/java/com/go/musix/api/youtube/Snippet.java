/*
 * Gson model for the snippet object in YouTube replies, with nested types for thumbnails and the
 * resource id. Fields the reply omits stay null.
 */
package com.go.musix.api.youtube;

/**
 * The snippet part shared by playlists, playlist items and videos. playlistId and resourceId are
 * only filled for playlist items.
 */
public class Snippet {
    private String title;
    private String channelTitle;
    /**
     * Kept as the raw text from the reply; it is not parsed into a date.
     */
    private String publishedAt;
    private String playlistId;
    private Thumbnails thumbnails;
    private ResourceId resourceId;

    public String getTitle() {
        return title;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    public static class Thumbnails {
        /**
         * Only the "high" thumbnail size is mapped; Gson skips any other sizes in the reply.
         */
        private Thumbnail high;

        public Thumbnail getHigh() {
            return high;
        }
    }

    public static class Thumbnail {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class ResourceId {
        /**
         * The id of the video that a playlist item points to.
         */
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }
}
