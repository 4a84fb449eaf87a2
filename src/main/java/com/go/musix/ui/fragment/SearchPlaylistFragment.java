/*
 * Searches playlists through YoutubeHelper on a background AsyncTask and shows them in a
 * two-column grid. search skips blank and repeated queries, cancels a task that is still running
 * and starts a new one on the serial executor, so tasks run one after another. Each task clears
 * the shared data list and the grid first, fetches results in doInBackground and then, in
 * onPostExecute, reports onSearchEnd and installs the results. data and lastQuery are the state
 * shared between the fragment and its task.
 */
package com.go.musix.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class SearchPlaylistFragment extends android.support.v4.app.Fragment {
    private RecyclerView mRecyclerView;
    private AlbumAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<Album> data;
    private UICallbacks mCallbacks;
    private String lastQuery = "";
    private SearchTask searchTask;

    public static SearchPlaylistFragment newInstance() {
        SearchPlaylistFragment f = new SearchPlaylistFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_playlist, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rec_view);
        mRecyclerView.setHasFixedSize(true);
        // Same grid as the album tab, but with 6dp of spacing.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Utils.dpToPixels(6, getResources()), true));

        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        if (data == null)
            data = new ArrayList<>();

        mAdapter = new AlbumAdapter(data, getActivity(), true);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mAdapter.click(position, mCallbacks, true);
            }
        }));

        return view;
    }

    public void search(String text) {

        if (! text.equals(lastQuery) && text.trim().length()>0) {
            // running turns false only after onPostExecute or onCancelled, so a task that has
            // finished is not cancelled again. cancel(true) may interrupt the worker, and a
            // cancelled task gets onCancelled instead of onPostExecute.
            if (searchTask != null && searchTask.running)
                searchTask.cancel(true);


            lastQuery = text;
            // The serial executor queues tasks, and a task cancelled before it starts never runs
            // doInBackground. The cast is needed because executeOnExecutor returns the base
            // AsyncTask type.
            searchTask = (SearchTask) new SearchTask()
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, text);
        }


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mCallbacks = (MainActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }


    class SearchTask extends AsyncTask<String, Album, Void> {

        /**
         * True from construction until the task finishes or is cancelled; search reads this to
         * decide whether to cancel.
         */
        private volatile boolean running = true;

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work. If the list already exists it is
            // cleared in place, so any adapter still holding it shows nothing.
            if (data == null) {
                data = new ArrayList<>();
            } else {
                data.clear();
            }

            mAdapter = new AlbumAdapter(data, getActivity(), true);
            mRecyclerView.setAdapter(mAdapter);

            if (mCallbacks != null) {
                mCallbacks.onSearchStart();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            String term = params[0];

            try {
                // If the fragment has been detached, getString throws here and the catch leaves
                // data as the cleared list.
                List<Album> albums = YoutubeHelper.searchYoutubePlaylists(term, getString(R.string.google_api_browser_key));
                // If the search throws, data keeps the cleared list, and onPostExecute reports an
                // error. A cancelled search leaves data to the newer one.
                if (!isCancelled()) data = albums;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            running = false;

            // Zero playlists and a failed fetch both report an error; for example, an empty result
            // gives onSearchEnd(true), and one or more results give onSearchEnd(false).
            if (data == null || data.size() == 0) {
                if (mCallbacks != null) {
                    mCallbacks.onSearchEnd(true);
                }
            } else if (mCallbacks != null) {
                mCallbacks.onSearchEnd(false);
            }

            // Unlike onPreExecute, this step checks that the fragment is attached and that the
            // view exists before installing the adapter.
            if (isAdded()) {
                mAdapter = new AlbumAdapter(data, getActivity(), true);

                if (mRecyclerView != null) {
                    mRecyclerView.setAdapter(mAdapter);
                }
            }

        }

    }
}
