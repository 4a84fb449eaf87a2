/*
 * Runs album searches through a Retrofit LastFmAPI client and shows the results in a two-column
 * grid. search filters out blank queries and repeats of the last one, then records the new query
 * in lastQuery. searchForAlbums empties the grid, signals onSearchStart and sends an asynchronous
 * request; its callbacks rebuild the adapter and call onSearchEnd with an error flag. lastQuery is
 * shared with those callbacks, so a reply to a query that has since been replaced is ignored. The
 * api client is created in onCreateView, so a search needs the view to exist first.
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
import com.go.musix.api.lastfm.LastFmAPI;
import com.go.musix.api.lastfm.Results;
import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.model.Album;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.adapter.AlbumAdapter;
import com.go.musix.ui.callbacks.RecyclerItemClickListener;
import com.go.musix.ui.callbacks.UICallbacks;
import com.go.musix.ui.views.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchAlbumFragment extends android.support.v4.app.Fragment {
    private RecyclerView mRecyclerView;
    private AlbumAdapter mAdapter;
    private List<Album> data;
    private LastFmAPI api;
    private UICallbacks mCallbacks;
    /**
     * Starts empty so that any first query that is not blank passes the check in search.
     */
    private String lastQuery = "";

    public static SearchAlbumFragment newInstance() {
        SearchAlbumFragment f = new SearchAlbumFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_playlist, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rec_view);
        mRecyclerView.setHasFixedSize(true);
        // Two columns with 4dp of spacing converted to pixels; the span of 2 matches the
        // GridLayoutManager's column count below.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Utils.dpToPixels(4, getResources()), true));

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(layoutManager);

        // If the fragment instance outlives its view, data keeps the earlier results and the new
        // adapter shows them again.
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


        // api is only assigned here, so searchForAlbums called before onCreateView would use a
        // null api.
        api = Utils.getLastFMRestAdapter().create(LastFmAPI.class);
        return view;
    }

    public void search(String query) {

        // The equality check is exact. If lastQuery is "abba", then search("abba") and search("
        // ") do nothing, while "abba " counts as new and starts a request. A null query throws
        // here.
        if (! query.equals(lastQuery) && query.trim().length()>0 ) {
            lastQuery = query;
            searchForAlbums(query);

        }

    }

    public void searchForAlbums(final String query) {

        // Clearing the list and installing a new adapter empties the grid right away while the
        // request is in flight.
        data.clear();
        mAdapter = new AlbumAdapter(data, getActivity(), true);
        mRecyclerView.setAdapter(mAdapter);

        if (mCallbacks != null) {
            mCallbacks.onSearchStart();
        }

        // The key is read from string resources; the other literal arguments are passed to
        // LastFmAPI unchanged, and the Callback receives either the parsed Results or the error.
        api.searchForAlbums("album.search", getString(R.string.last_fm_key), query, "json", "50",
                new Callback<Results>() {
                    @Override
                    public void success(Results results, Response response) {
                        // A reply to an older query is dropped.
                        if (!query.equals(lastQuery)) return;
                        List<com.go.musix.api.lastfm.Album> albums = results.getResults().getAlbummatches().getAlbum();
                        List<Album> list = new ArrayList<>();
                        for (com.go.musix.api.lastfm.Album album : albums) {
                            list.add(new Album(album));
                        }

                        // data is replaced rather than refilled, so the cleared list the earlier
                        // adapter held is dropped.
                        data = list;

                        // Once the fragment is detached getActivity returns null, so the grid is
                        // left alone; the results stay in data and are shown by the next
                        // onCreateView.
                        if (isAdded()) {
                            mAdapter = new AlbumAdapter(data, getActivity(), true);
                            mRecyclerView.setAdapter(mAdapter);

                            if (mCallbacks != null) {
                                mCallbacks.onSearchEnd(false);
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Utils.log("search for albums error : " + error.getMessage());
                        if (!query.equals(lastQuery)) return;

                        // On failure the grid is emptied and onSearchEnd(true) reports the error,
                        // so an error always leaves an empty grid.
                        data.clear();

                        if (isAdded()) {
                            mAdapter = new AlbumAdapter(data, getActivity(), true);
                            mRecyclerView.setAdapter(mAdapter);

                            if (mCallbacks != null) {
                                mCallbacks.onSearchEnd(true);
                            }
                        }
                    }
                });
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

        private volatile boolean running = true;

        @Override
        protected void onPreExecute() {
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
                data = albums;

            } catch (Exception e) {
                Utils.log(e.getMessage());
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            running = false;

            if (data == null || data.size() == 0) {
                if (mCallbacks != null) {
                    mCallbacks.onSearchEnd(true);
                }
            } else if (mCallbacks != null) {
                mCallbacks.onSearchEnd(false);
            }

            if (isAdded()) {
                mAdapter = new AlbumAdapter(data, getActivity(), true);

                if (mRecyclerView != null) {
                    mRecyclerView.setAdapter(mAdapter);
                }
            }

        }

    }
}
