/*
 * Searches videos through YoutubeHelper.searchInVideos on a background AsyncTask and shows the
 * resulting Album items in a two-column grid. search() ignores blank or repeated queries, cancels
 * a running task and starts a new one. onPreExecute clears the shown list and signals the start,
 * doInBackground fetches the results, and onPostExecute reports whether they were empty and binds
 * a fresh adapter. Taps on items are passed to the adapter's click method together with the
 * activity callbacks.
 */
package com.go.musix.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.model.Album;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.adapter.AlbumAdapter;
import com.go.musix.ui.callbacks.RecyclerItemClickListener;
import com.go.musix.ui.callbacks.UICallbacks;
import com.go.musix.ui.views.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SearchVideosFragment extends Fragment {

    private UICallbacks mCallbacks;
    private RecyclerView mRecyclerView;
    private AlbumAdapter mAdapter;
    /**
     * Backs the adapter and outlives the view; a successful search replaces the whole list instead
     * of filling it.
     */
    private List<Album> data;
    private SearchTask searchTask;
    /**
     * Starts empty, but blank queries are rejected anyway, so the first real query always runs.
     */
    private String lastQuery = "";

    public static SearchVideosFragment newInstance() {
        SearchVideosFragment f = new SearchVideosFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        final View view = inflater.inflate(R.layout.fragment_search_playlist, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rec_view);
        mRecyclerView.setHasFixedSize(true);

        // The span count of 2 must match the GridLayoutManager's; the 6dp spacing is turned into
        // pixels for the current screen.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Utils.dpToPixels(6, getResources()), true));

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(),2);
        mRecyclerView.setLayoutManager(layoutManager);

        // The list is only created when missing, so results survive a rebuild of the view while
        // the fragment instance lives.
        if (data == null)
            data = new ArrayList<>();

        mAdapter = new AlbumAdapter(data, getActivity(), true);
        mRecyclerView.setAdapter(mAdapter);


        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mAdapter.click(position, mCallbacks, false);
            }
        }));
        
        return view;
    }

    public void search(String query) {
        // For example, searching "rock" twice runs once, and "   " never runs; lastQuery updates
        // before the fetch, so a failed query is not retried with the same text.
        if(!query.equals(lastQuery) && query.trim().length()>0) {
            lastQuery = query;
            // The running flag is cleared by onCancelled or onPostExecute, so only an unfinished
            // task is cancelled; cancel(true) also interrupts its thread.
            if(searchTask!=null && searchTask.running)
                searchTask.cancel(true);
            
            // The serial executor runs one task at a time, so a new search starts only after the
            // previous doInBackground returns.
            searchTask = (SearchTask) new SearchTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, query);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be a MainActivity; any other host ends in a ClassCastException.
            mCallbacks = (MainActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    class SearchTask extends AsyncTask<String, Album, Void> {
        /**
         * True from creation until the task is cancelled or finishes.
         */
        private volatile boolean running = true;
        @Override
        protected void onPreExecute() {
            // Clearing the list and binding a new adapter removes old results at once, before the
            // fetch begins.
            data.clear();
            mAdapter = new AlbumAdapter(data, getActivity(), true);
            mRecyclerView.setAdapter(mAdapter);
            if (mCallbacks != null) {
                mCallbacks.onSearchStart();
            }
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected Void doInBackground(String... params) {

            String term = params[0];

            try {
                List<Album> albums = YoutubeHelper.searchInVideos(term, getString(R.string.google_api_browser_key));
                // This replaces the field rather than filling the bound list. The adapter set in
                // onPreExecute still holds the old list, which is why onPostExecute binds a new
                // adapter. A cancelled search leaves data to the newer one.
                if (!isCancelled()) data = albums;
            } catch (Exception e) {
                // On failure, data stays the list cleared in onPreExecute, so onPostExecute
                // reports an empty result.
                Utils.log(e.getMessage());
                e.printStackTrace();
            }
            
            return null;
        }

        /**
         * AsyncTask calls onCancelled instead of this for a cancelled task, so only an uncancelled
         * search reaches the callbacks.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            running = false;
            // Both a null and a zero-size list count as "no results", passing true to onSearchEnd.
            if (data == null || data.size() == 0) {
                if (mCallbacks != null) {
                    mCallbacks.onSearchEnd(true);
                }
            } else {
                if (mCallbacks != null) {
                    mCallbacks.onSearchEnd(false);
                }
            }
            // After the fragment is detached, getActivity would be null, so the adapter is only
            // rebuilt while it is added.
            if (isAdded()) {
                mAdapter = new AlbumAdapter(data, getActivity(), true);
                if (mRecyclerView != null) {
                    mRecyclerView.setAdapter(mAdapter);
                }
            }
        }
    }
}
