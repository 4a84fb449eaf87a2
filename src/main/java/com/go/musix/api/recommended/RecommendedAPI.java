package com.go.musix.api.recommended;

import retrofit.http.GET;

/**
 * The app's own recommendations server: the ids of the recommended YouTube playlists.
 */
public interface RecommendedAPI {

    @GET("/recommended")
    Playlists getRecommendations();
}
