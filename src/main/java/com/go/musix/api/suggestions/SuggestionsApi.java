package com.go.musix.api.suggestions;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Search suggestions. The reply is the suggestion list in the OpenSearch form
 * ["query", ["suggestion", ...]], handed back unparsed for SuggestionsParser.
 */
public interface SuggestionsApi {

    @GET("/complete/search?client=firefox&ds=yt")
    String getSuggestions(@Query("q") String query, @Query("max") int max);
}
