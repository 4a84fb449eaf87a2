/*
 * Shows a dialog that at once searches for a given term, shows the albums found in a two-column
 * grid, and on a tap returns the YouTube id of the album's first track, together with the position
 * given at creation, then closes. The user can open the search box and submit other queries.
 * search and showRelated share searchTask, lastQuery and the data list: a new query cancels the
 * running SearchTask, and a blank or cleared query shows the related list. SearchTask adds its
 * results to data one album at a time on the main thread.
 */
package com.go.musix.ui.dialog;

import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.history.HistoryManager;
import com.go.musix.data.model.Album;
import com.go.musix.ui.adapter.AlbumSelectionAdapter;
import com.go.musix.ui.callbacks.RecyclerItemClickListener;
import com.go.musix.ui.views.GridSpacingItemDecoration;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class TryDifferentDialog extends DialogFragment {

    /**
     * May be null; a tap then only closes the dialog.
     */
    private TryDifferentCallbacks mCallbacks;
    private EditText editText;

    private AlbumSelectionAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SmoothProgressBar smoothProgressBar;

    private List<Album> data;
    /**
     * Set to an empty list in onCreateView; it is the list shown for blank or cleared queries and
     * after a cancelled search that no newer search replaced.
     */
    private List<Album> related;
    private SearchTask searchTask;
    private String lastQuery = "";
    /**
     * Returned unchanged in onTryDifferentConfirmed; its meaning belongs to the caller.
     */
    private int mPosition;
    /**
     * Initial query: shown in the header, placed in the search field and searched when the view is
     * created.
     */
    private String term = "";

    private TextView tvSearch;
    private SearchBox mSearch;

    /**
     * Callback, term and position are held in fields only; nothing is written to the fragment
     * arguments.
     */
    public static TryDifferentDialog newInstance(String search, int pos,
                                                 TryDifferentCallbacks callback) {
        TryDifferentDialog tryDifferentDialog = new TryDifferentDialog();
        tryDifferentDialog.setCallbacks(callback);
        tryDifferentDialog.setTerm(search);
        tryDifferentDialog.setPosition(pos);
        return tryDifferentDialog;
    }

    public void setCallbacks(TryDifferentCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setPosition(int pos) {
        this.mPosition = pos;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dialog_try_different, container, false);

        tvSearch = (TextView) root.findViewById(R.id.tvSearch);
        tvSearch.setText(term);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        smoothProgressBar = (SmoothProgressBar) root
                .findViewById(R.id.smoothProgress);
        smoothProgressBar.setVisibility(View.INVISIBLE);

        mSearch = (SearchBox) root.findViewById(R.id.searchbox);
        mSearch.setLogoText("");
        mSearch.setInitialResults(HistoryManager.getInstance(getActivity())
                .getHistorySearchResults(getActivity()));
        editText = (EditText) mSearch.findViewById(R.id.search);
        // Pre-fills the field, so opening the search box shows the initial term ready to edit.
        editText.setText(term);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.rec_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2,
                Utils.dpToPixels(4, getResources()), true));
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        data = new ArrayList<>();

        // The first search is kept in searchTask, so a later search or showRelated can cancel it.
        if (related == null) {
            related = new ArrayList<>();
            searchTask = new SearchTask();
            searchTask.execute(term);
        }

        mAdapter = new AlbumSelectionAdapter(data, getActivity());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped album must have at least one track; the first track's id is the one
                // returned.
                String ytId = mAdapter.getItem(position).getTracks().get(0).getYTId();
                if (mCallbacks != null) {
                    mCallbacks.onTryDifferentConfirmed(mPosition, ytId);
                }
                // Closes the dialog whether or not a callback is set.
                dismiss();
            }
        }));

        return root;
    }

    public void showRelated() {
        // A search still running is cancelled, and the same query may then be searched again.
        lastQuery = "";
        if (searchTask != null && searchTask.running) {
            searchTask.cancel(true);
        }
        data.clear();
        data.addAll(related);
        mAdapter.notifyDataSetChanged();
    }

    public void openSearch() {
        // The header is emptied while the search box covers it; search writes the query back.
        tvSearch.setText("");
        mSearch.setVisibility(View.VISIBLE);
        mSearch.toggleSearch();

        mSearch.setSearchListener(new SearchBox.SearchListener(){

            @Override
            public void onSearchOpened() {
                if (mSearch.getSearchText() != null) {
                    // Places the cursor after the existing text.
                    editText.setSelection(mSearch.getSearchText().length());
                }
            }
            @Override
            public void onSearchClosed() {
                //Use this to un-tint the screen
                mSearch.hideCircularly(getActivity());
            }
            @Override
            public void onSearchTermChanged(String s) {
                // Non-blank typing only logs; erasing to blank returns the grid to the related
                // list.
                if (s.trim().length() > 0) {
                    Utils.log("looking for suggestions");
                } else {
                    showRelated();
                }
            }
            @Override
            public void onSearch(String searchTerm) {
                search(searchTerm);
            }
            @Override
            public void onResultClick(SearchResult searchResult) {
                //React to a result being selected
                search(searchResult.title);
            }
            @Override
            public void onSearchCleared() {
                //Called when the clear button is clicked
                Utils.log("cleared");
                mSearch.clearSearchable();
                showRelated();
            }

        });
    }

    public void search(String query) {
        // A repeated query is skipped until showRelated resets lastQuery to "".
        if (!query.equals(lastQuery)) {
            lastQuery = query;
            if (data != null && data.size() > 0) {
                data.clear();
                mAdapter.notifyDataSetChanged();
            }
            // Cancelling before searchTask is reassigned lets the old task's onCancelled see the
            // newer task and leave the related list out.
            if (searchTask != null && searchTask.running) {
                searchTask.cancel(true);
            }
            if (query.trim().length() > 0) {
                // SERIAL_EXECUTOR runs tasks one at a time, so this starts only after the
                // cancelled task's doInBackground returns.
                searchTask = (SearchTask) new SearchTask()
                        .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, query);
                tvSearch.setText(query);
            } else {
                // A blank query starts no task and shows the related list.
                data.addAll(related);
                mAdapter.notifyDataSetChanged();

                tvSearch.setText("Search");
            }
        }
    }

    /**
     * Searches for the given term and stores the whole list in related, filling the grid only if
     * it is still empty; on an exception related keeps its previous value.
     */
    class RelatedTask extends AsyncTask<String, Void, Void> {

        private volatile boolean running = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            smoothProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            data.clear();
            mAdapter.notifyDataSetChanged();
            running = false;
        }

        @Override
        protected Void doInBackground(String... params) {
            String term = params[0];
            try {
                related = YoutubeHelper.searchInVideos(term,
                        getString(R.string.google_api_browser_key));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            running = false;
            smoothProgressBar.setVisibility(View.INVISIBLE);
            if (data == null || data.size() == 0) {
                data.addAll(related);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs one search and adds the results to the grid one album every 100 ms.
     */
    class SearchTask extends AsyncTask<String, Album, Void> {

        private volatile boolean running = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            smoothProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            data.clear();
            // With no newer search, the grid goes back to the related list.
            if (searchTask == this) {
                data.addAll(related);
                smoothProgressBar.setVisibility(View.INVISIBLE);
            }
            mAdapter.notifyDataSetChanged();
            running = false;
        }

        @Override
        protected Void doInBackground(String... params) {
            String term = params[0];
            try {
                List<Album> albumList = YoutubeHelper.searchInVideos(term,
                        getString(R.string.google_api_browser_key));

                if (albumList != null) {
                    int size = albumList.size();
                    int count = 0;
                    // Checked before each item, so a cancelled task stops publishing after at most
                    // one more item.
                    while (running && count < size && !isCancelled()) {
                        Album item = albumList.get(count);
                        publishProgress(item);
                        // cancel(true) interrupts this sleep; the exception is caught below and
                        // the task ends.
                        Thread.sleep(100);
                        count++;
                    }
                }
            } catch (Exception e) {
                // Failures are only logged; the grid keeps the items already published.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Album... values) {
            Album info = values[0];
            data.add(info);
            // Appends at the end and inserts only that cell, for example index 4 for the fifth
            // result.
            mAdapter.notifyItemInserted(data.size() - 1);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            smoothProgressBar.setVisibility(View.INVISIBLE);
            running = false;
        }

    }

    /**
     * The position passed back is the one given to newInstance, and ytId is the first track's id
     * of the tapped album.
     */
    public interface TryDifferentCallbacks {
        void onTryDifferentConfirmed(int position, String ytId);
    }
}
