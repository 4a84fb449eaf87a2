/*
 * Retrofit interface for Last.fm; callers pass the method name, API key and reply format as plain
 * query values on every call.
 */
package com.go.musix.api.lastfm;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Last.fm 2.0 calls; every method goes to the root path and is told apart by "method".
 */
public interface LastFmAPI {

    /**
     * Synchronous: the call returns the parsed reply and blocks the calling thread until it
     * arrives.
     */
    @GET("/")
    AlbumInfo getAlbumInfo(@Query("method") String method, @Query("api_key") String apiKey,
                           @Query("mbid") String mbid, @Query("format") String format);

    /**
     * Asynchronous: Retrofit delivers the parsed Results, or the failure, to the callback. The
     * limit is sent as text.
     */
    @GET("/")
    void searchForAlbums(@Query("method") String method, @Query("api_key") String apiKey,
                         @Query("album") String album, @Query("format") String format,
                         @Query("limit") String limit, Callback<Results> callback);

    /**
     * Paged: page picks which block of limit artists comes back.
     */
    @GET("/")
    void getTopArtists(@Query("method") String method, @Query("api_key") String apiKey,
                       @Query("format") String format, @Query("limit") String limit,
                       @Query("page") String page, Callback<TopArtistsResponse> callback);
}
