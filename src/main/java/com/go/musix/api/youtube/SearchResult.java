package com.go.musix.api.youtube;

import java.util.List;

/**
 * Reply of the search call: only ids, as the calls ask for part "id".
 */
public class SearchResult {
    private List<SearchItem> items;

    public List<SearchItem> getItems() {
        return items;
    }
}
