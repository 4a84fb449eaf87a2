/*
 * Shows a dialog that lets the user choose albums from a two-column grid, filled first with tracks
 * related to one given track and then with the results of text searches, and passes the first
 * track of each chosen album back through AddDialogCallbacks. onCreateView builds the grid and, on
 * the first call, starts RelatedTask, which fetches the related list in the background and puts it
 * in the grid if the grid is still empty. search and showRelated switch the shared data list
 * between search results and the related list, and both cancel any SearchTask still running.
 * SearchTask adds its results to data one at a time on the main thread. Every dismissal reports
 * onSelectionDismiss to the callback.
 */
package com.go.musix.ui.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.history.HistoryManager;
import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;
import com.go.musix.ui.adapter.AlbumSelectionAdapter;
import com.go.musix.ui.callbacks.RecyclerItemClickListener;
import com.go.musix.ui.views.GridSpacingItemDecoration;
import com.google.gson.Gson;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TrackSelectionDialog extends DialogFragment {

    /**
     * Receives the chosen tracks and the dismissal; while it is null, Done leaves the dialog open.
     */
    private AddDialogCallbacks mCallbacks;
    private EditText editText;

    private AlbumSelectionAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SmoothProgressBar smoothProgressBar;

    /**
     * Backing list of the adapter, changed in place by the tasks and the search methods, so each
     * change needs a notify call for the grid to show it.
     */
    private List<Album> data;
    /**
     * Null until the first onCreateView, which sets an empty list and starts RelatedTask to
     * replace it; it serves as the fallback list for blank or cleared searches.
     */
    private List<Album> related;
    /**
     * Latest search started; a cancelled task compares itself with this field to learn whether a
     * newer search has replaced it.
     */
    private SearchTask searchTask;
    /**
     * A query equal to this is ignored, so submitting "rock" twice starts only one search.
     */
    private String lastQuery = "";
    /**
     * Keyed by album id, so a second tap on the same album removes it; insertion order becomes the
     * order of the list given to onTracksSelected.
     */
    private LinkedHashMap<String, Track> selected;

    private TextView tvSearch;
    private SearchBox mSearch;

    private Track currentTrack;

    /**
     * The track also goes into the arguments as JSON, so a dialog the system recreates finds it
     * again; the callback is then the activity.
     */
    public static TrackSelectionDialog newInstance(Track currentTrack,
                                                   AddDialogCallbacks callback) {
        TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
        trackSelectionDialog.setCurrentTrack(currentTrack);
        trackSelectionDialog.setListener(callback);
        Bundle args = new Bundle();
        args.putString("track", new Gson().toJson(currentTrack));
        trackSelectionDialog.setArguments(args);
        return trackSelectionDialog;
    }

    private void setCurrentTrack(Track currentTrack) {
        this.currentTrack = currentTrack;
    }

    public void setListener(AddDialogCallbacks callback) {
        this.mCallbacks = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dialog_track_selection, container, false);
        // The field is null when the fragment was built without newInstance, as on recreation; the
        // track is then read back from the JSON argument and the activity must implement
        // AddDialogCallbacks, or the cast throws ClassCastException.
        if (currentTrack == null) {
            currentTrack = new Gson().fromJson(getArguments().getString("track"), Track.class);
            mCallbacks = (AddDialogCallbacks) getActivity();
        }

        selected = new LinkedHashMap<>();

        Button btnCancel = (Button) root.findViewById(R.id.btnCancel);
        final Button btnDone = (Button) root.findViewById(R.id.btnDone);
        tvSearch = (TextView) root.findViewById(R.id.tvSearch);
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

        mRecyclerView = (RecyclerView) root.findViewById(R.id.rec_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2,
                Utils.dpToPixels(4, getResources()), true));
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        data = new ArrayList<>();

        // Only the first creation of the view starts a fetch; a related list already loaded is
        // kept.
        if (related == null) {
            related = new ArrayList<>();
            RelatedTask relatedTask = new RelatedTask();
            relatedTask.execute(currentTrack);
        }

        mAdapter = new AlbumSelectionAdapter(data, getActivity());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Album info = mAdapter.getItem(position);
                Utils.log("item click");
                // Albums without tracks ignore taps, because the first track is what gets
                // returned.
                if (info.getTracks() != null && info.getTracks().size() > 0) {

                    // select reports whether the album is selected after the tap, and the map
                    // follows it; tapping album A twice puts and then removes its entry, size
                    // drops to 0 and Done turns grey.
                    boolean isSelected = mAdapter.select(position, info.getAlbumId());
                    if (isSelected) {
                        selected.put(info.getAlbumId(), info.getTracks().get(0));
                    } else {
                        selected.remove(info.getAlbumId());
                    }
                    // The colour only signals that something is chosen; Done stays clickable and
                    // would hand over an empty list.
                    if (selected.size() > 0) {
                        btnDone.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        btnDone.setBackgroundColor(getResources().getColor(R.color.grey));
                    }
                }
            }
        }));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    // A copy of the values in tap order, one track per selected album.
                    List<Track> tracks = new ArrayList<>(selected.values());
                    mCallbacks.onTracksSelected(tracks);
                    dismiss();
                }

            }
        });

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

    public void search(String query) {
        // Repeats are skipped until showRelated resets lastQuery to "".
        if (!query.equals(lastQuery)) {
            lastQuery = query;
            // Old results leave the grid before the new ones begin to arrive.
            if (data != null && data.size() > 0) {
                data.clear();
                mAdapter.notifyDataSetChanged();
            }
            // The cancel happens before searchTask is reassigned, so the old task's onCancelled
            // runs later on the main thread, finds a newer task in the field, and does not put the
            // related list back.
            if (searchTask != null && searchTask.running) {
                searchTask.cancel(true);
            }
            if (query.trim().length() > 0) {
                // SERIAL_EXECUTOR runs tasks one at a time in submit order, so the new search
                // starts only after the cancelled one's doInBackground returns.
                searchTask = (SearchTask) new SearchTask()
                        .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, query);
                tvSearch.setText(query);
            } else {
                // A blank query (for example "  ") starts no task and shows the related list
                // again.
                data.addAll(related);
                mAdapter.notifyDataSetChanged();

                tvSearch.setText("Search");
            }
        }
    }

    public void openSearch() {
        // The header is emptied while the search box covers it; search writes the query back into
        // it.
        tvSearch.setText("");
        mSearch.setVisibility(View.VISIBLE);
        mSearch.toggleSearch();

        mSearch.setSearchListener(new SearchBox.SearchListener(){

            @Override
            public void onSearchOpened() {
                if (mSearch.getSearchText() != null) {
                    // Places the cursor after the existing text, so typing continues it.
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
                // Typing non-blank text only logs; results come only when a search is submitted or
                // a history entry is picked, while erasing to blank returns the grid to the
                // related list.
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also runs after Done, so onSelectionDismiss follows onTracksSelected.
        if (mCallbacks != null) {
            mCallbacks.onSelectionDismiss();
        }
        super.onDismiss(dialog);
    }

    /**
     * Fetches the related tracks of the track passed to execute, once per dialog instance; if the
     * fetch throws, related keeps the empty list set in onCreateView.
     */
    class RelatedTask extends AsyncTask<Track, Void, Void> {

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
        protected Void doInBackground(Track... params) {
            Track track = params[0];
            try {
                // Runs on a worker thread; the new list is read on the main thread in
                // onPostExecute after this returns.
                related = track.getRelatedTracks(getString(R.string.google_api_browser_key));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            running = false;
            smoothProgressBar.setVisibility(View.INVISIBLE);
            // Fills the grid only if it is still empty, so results already placed by a search are
            // not replaced.
            if (data == null || data.size() == 0) {
                data.addAll(related);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs one search and adds the results to the grid one album every 100 ms on the main thread.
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
                        // cancel(true) interrupts this sleep; the InterruptedException is caught
                        // below and the task ends.
                        Thread.sleep(100);
                        count++;
                    }
                }
            } catch (Exception e) {
                // Network failures and interruption are only logged; the grid keeps whatever items
                // were already published.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Album... values) {
            Album info = values[0];
            data.add(info);
            // Items are appended at the end, so the third result has index 2 and only that cell is
            // inserted.
            mAdapter.notifyItemInserted(data.size() - 1);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            smoothProgressBar.setVisibility(View.INVISIBLE);
            running = false;
        }

    }


    /**
     * onTracksSelected gets one track per selected album; onSelectionDismiss is called on every
     * dismissal.
     */
    public interface AddDialogCallbacks {
        void onTracksSelected(List<Track> tracks);

        void onSelectionDismiss();
    }

}
