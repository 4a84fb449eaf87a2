/*
 * Retrofit interface for YouTube Data API calls. Every method returns its parsed reply directly
 * and blocks the calling thread until it arrives, so calls belong off the main thread. The search
 * calls share SearchResult, the playlist calls share PlaylistsResponse and the video calls share
 * VideoResponse.
 */
package com.go.musix.api.youtube;

import com.go.musix.api.youtube.playlists.PlaylistsResponse;
import com.go.musix.api.youtube.videos.VideoResponse;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * YouTube Data API v3 calls, relative to Utils.getYoutubeRestAdapter's endpoint.
 */
public interface YouTubeAPI {

    /**
     * Plain search. The type value selects video or playlist results, which fill the matching
     * field of SearchItem.Id.
     */
    @GET("/search")
    SearchResult search(@Query("safeSearch") String safeSearch, @Query("part") String part,
                        @Query("maxResults") int maxResults, @Query("q") String q,
                        @Query("type") String type, @Query("key") String key);

    /**
     * Same search with the videoSyndicated filter added; Retrofit sends the boolean as "true" or
     * "false".
     */
    @GET("/search")
    SearchResult search(@Query("safeSearch") String safeSearch, @Query("part") String part,
                        @Query("maxResults") int maxResults, @Query("q") String q,
                        @Query("videoSyndicated") boolean videoSyndicated,
                        @Query("type") String type, @Query("key") String key);

    /**
     * Finds results related to one video, given by relatedToVideoId, instead of matching a text
     * query.
     */
    @GET("/search")
    SearchResult searchRelated(@Query("safeSearch") String safeSearch, @Query("part") String part,
                               @Query("maxResults") int maxResults,
                               @Query("relatedToVideoId") String relatedToVideoId,
                               @Query("type") String type, @Query("key") String key);

    /**
     * Looks up playlists by id; the id value can be a comma-separated list of playlist ids.
     */
    @GET("/playlists")
    PlaylistsResponse getPlaylist(@Query("part") String part, @Query("id") String id,
                                  @Query("maxResults") int maxResults, @Query("key") String key);

    /**
     * Lists the items of one playlist. There is no pageToken parameter, so only the first page of
     * up to maxResults items is reachable.
     */
    @GET("/playlistItems")
    PlaylistsResponse getPlaylistItems(@Query("part") String part, @Query("playlistId") String playlistId,
                                       @Query("maxResults") int maxResults, @Query("key") String key);

    /**
     * Fetches videos by id, where id can be a comma-separated list of video ids.
     */
    @GET("/videos")
    VideoResponse searchByIds(@Query("id") String id, @Query("part") String part,
                              @Query("maxResults") int maxResults, @Query("key") String key);

    /**
     * Fetches a video chart, narrowed by category and region.
     */
    @GET("/videos")
    VideoResponse getPopularVideos(@Query("part") String part, @Query("chart") String chart,
                                   @Query("videoCategoryId") String videoCategoryId,
                                   @Query("regionCode") String regionCode,
                                   @Query("maxResults") int maxResults, @Query("key") String key);
}
