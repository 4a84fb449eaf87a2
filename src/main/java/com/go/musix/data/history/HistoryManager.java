/*
 * Keeps a persisted, most-recent-first list of at most five search strings, stored through
 * TinyDB's list methods under one key. A single shared instance loads the list once when it is
 * created, and every change writes the whole list back through save. Adding first removes any
 * entry equal to the new text, ignoring case, then inserts the text at the front and drops the
 * oldest entry if the cap is exceeded. Readers get the items as the live list, as SearchResult
 * objects with a search icon, or as an array.
 */
package com.go.musix.data.history;

import android.content.Context;

import com.go.musix.R;
import com.go.musix.data.apprater.TinyDB;
import com.quinny898.library.persistentsearch.SearchResult;

import java.util.ArrayList;
import java.util.Iterator;

public class HistoryManager extends TinyDB {
    private static final int MAX_CACHE = 5;
    private static HistoryManager instance = null;
    private final static String HISTORY_LIST_KEY = "keyHistory";
    private ArrayList<String> historyItems;

    /**
     * Lazily creates the shared instance, so only the first call's context is used to build it.
     */
    public static HistoryManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new HistoryManager(appContext);
        }
        return instance;
    }

    protected HistoryManager(Context appContext) {
        super(appContext);
        historyItems = getListFromPrefs();
    }

    public void addToHistory(String data) {

        checkIfAlreadyExists(data);

        historyItems.add(0, data);
        if (historyItems.size() > MAX_CACHE) {
            // Removing index 5 drops the sixth and oldest entry: five saved items plus a new one
            // make six.
            historyItems.remove(MAX_CACHE);
        }
        save();
    }

    private void checkIfAlreadyExists(String newItem) {
        Iterator<String> it = historyItems.iterator();
        while (it.hasNext()) {
            String item = it.next();
            // The match ignores case, so adding "Rock" after "rock" removes the old entry and
            // keeps the new spelling at the front.
            if (item.toLowerCase().equals(newItem.toLowerCase())) {
                it.remove();
            }
        }
    }

    public void addToHistory(SearchResult data) {
        // Same steps as addToHistory(String), applied to the result's title.
        checkIfAlreadyExists(data.title);

        historyItems.add(0, data.title);
        if (historyItems.size() > MAX_CACHE) {
            historyItems.remove(MAX_CACHE);
        }
        save();
    }

    public void reset() {
        if (historyItems != null) {
            historyItems.clear();
        } else {
            historyItems = new ArrayList<>();
        }
        save();
    }

    /**
     * Returns the live list, so callers' changes alter the cached history but are not saved until
     * the next add or reset.
     */
    public ArrayList<String> getHistoryItems() {
        return historyItems;
    }

    public ArrayList<SearchResult> getHistorySearchResults(Context context) {
        ArrayList<SearchResult> historyResults = new ArrayList<>();
        for (String item : historyItems) {
            SearchResult searchResult = new SearchResult(item, context.getResources().getDrawable(R.drawable.ic_search_yellow_24dp));
            historyResults.add(searchResult);
        }

        return historyResults;
    }

    public String[] getHistoryArray(Context context) {
        String historyArray[] = null;
        // Returns null, not an empty array, when there is no history.
        if (historyItems != null && historyItems.size() != 0) {
            historyArray = new String[historyItems.size()];

            for (int i = 0; i < historyItems.size(); i++) {
                historyArray[i] = historyItems.get(i);
            }
        }
        return historyArray;
    }

    private ArrayList<String> getListFromPrefs() {
        ArrayList<String> result = getList(HISTORY_LIST_KEY);
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    private void save() {
        putList(HISTORY_LIST_KEY, historyItems);
    }
}
