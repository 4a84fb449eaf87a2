/*
 * Turns the raw suggestions reply text into search-box entries, all of which share a single search
 * icon.
 */
package com.go.musix.api.suggestions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.go.musix.R;
import com.quinny898.library.persistentsearch.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class SuggestionsParser {

    /**
     * Turns ["query", ["a", "b"]] into one SearchResult per suggestion, in the reply's order.
     */
    public static ArrayList<SearchResult> parse(String body, Context context) throws JSONException {
        // Element 1 of the top-level array is the suggestion list. A body that is not a JSON
        // array, or that lacks that element, throws JSONException to the caller.
        JSONArray suggestions = new JSONArray(body).getJSONArray(1);
        // The drawable is loaded once and the same instance is given to every result.
        Drawable icon = context.getResources().getDrawable(R.drawable.ic_search_yellow_24dp);

        ArrayList<SearchResult> results = new ArrayList<>();
        // An empty suggestion list yields an empty result list.
        for (int i = 0; i < suggestions.length(); i++) {
            results.add(new SearchResult(suggestions.getString(i), icon));
        }
        return results;
    }
}
