/*
 * Shows popular artists in a two-column grid and passes taps to the host activity through
 * UICallbacks. A list given to newInstance is shown at once. Otherwise fetchData reads the first
 * stored PopularArtists row on a background thread. getPopular asks Last.fm when nothing is stored
 * or the stored row is a week or more old. A Last.fm reply replaces the list, gets a new adapter
 * and is saved as PopularArtists for the next fetchData. mCallbacks is set only in onAttach, and
 * each use of it is null-checked or comes after attachment.
 */
package com.go.musix.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.api.lastfm.LastFmAPI;
import com.go.musix.api.lastfm.TopArtistsResponse;
import com.go.musix.api.youtube.YouTubeAPI;
import com.go.musix.data.model.Artist;
import com.go.musix.data.model.PopularArtists;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.adapter.ArtistAdapter;
import com.go.musix.ui.callbacks.RecyclerItemClickListener;
import com.go.musix.ui.callbacks.UICallbacks;
import com.go.musix.ui.views.SpacesItemDecorationGrid;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArtistsFragment extends Fragment {

    /**
     * Current artist list. It is null until one is handed in or loaded, and both loaders replace
     * it.
     */
    private List<Artist> data;
    /**
     * The host activity, set in onAttach. It receives search start and end, the screen title and
     * item taps.
     */
    private UICallbacks mCallbacks;
    private YouTubeAPI ytApi;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced whenever a new list arrives. The click listener reads this field when a tap
     * happens, so it always uses the latest adapter.
     */
    private ArtistAdapter mAdapter;


    /**
     * The list is kept only in a field, not in the arguments Bundle. A fragment recreated by the
     * system starts with data null, so onCreateView loads the list again; a list handed in is
     * shown as it is.
     */
    public static ArtistsFragment newInstance(List<Artist> data) {
        ArtistsFragment f = new ArtistsFragment();
        f.setData(data);
        return f;
    }

    /**
     * Only affects what is shown when it is called before onCreateView, which decides between
     * showing this list and loading one.
     */
    public void setData(List<Artist> data) {
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_popular, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rec_view);
        mRecyclerView.setHasFixedSize(true);
        // Spacing of 6 dp, converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new SpacesItemDecorationGrid(Utils.dpToPixels(6, getResources())));
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // load the data (and the adapter) when none was handed in
        if(data == null){
            fetchData();
        } else {
            mAdapter = new ArtistAdapter(data, getActivity());
            mRecyclerView.setAdapter(mAdapter);
        }

        ytApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);


        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // Passes the tapped position and the host callbacks to the adapter, which
                        // decides what the tap opens.
                        mAdapter.click(position, mCallbacks);
                    }

                }));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs only because onCreate enabled the options menu. Each time the menu is built, it
        // reports this fragment and its title string to the host.
        mCallbacks.onFragmentViewCreated(this, getString(R.string.nav_item_artists));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host is stored as UICallbacks through a cast to MainActivity, so any other host
            // activity fails here with ClassCastException.
            mCallbacks = (MainActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    /////////////////////////
    // GET POPULAR MUSIC   //
    /////////////////////////
    protected void getPopular() {
        // Skipped when detached, because getString and getActivity need an attached fragment. In
        // that case no search start is signalled either.
        if (isAdded()) {
            if (mCallbacks != null) mCallbacks.onSearchStart();

            LastFmAPI lastFmAPI = Utils.getLastFMRestAdapter().create(LastFmAPI.class);
            // Calls the Last.fm method chart.getTopArtists with the key from resources, the JSON
            // format and the string values 40 and 1. Retrofit reports the outcome to the callback
            // below.
            lastFmAPI.getTopArtists(
                    "chart.getTopArtists",
                    getString(R.string.last_fm_key),
                    "json",
                    "40",
                    "1",
                    new Callback<TopArtistsResponse>() {
                        @Override
                        public void success(TopArtistsResponse res, Response response) {
                            // Each Last.fm artist in the reply becomes a model Artist, in reply
                            // order. The field is replaced, not added to.
                            data = new ArrayList<>();
                            for (com.go.musix.api.lastfm.Artist in : res.artists.artist)
                                data.add(new Artist(in));

                            PopularArtists local = new PopularArtists(data);
                            if (mCallbacks != null) mCallbacks.onSearchEnd(false);

                            mAdapter = new ArtistAdapter(data, getActivity());
                            mRecyclerView.setAdapter(mAdapter);
                            // Saved after the adapter is set, so a later fetchData finds this list
                            // and its update time.
                            local.save();
                            if (mCallbacks != null) mCallbacks.onSearchEnd(false);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the list and adapter stay as they were, and the host gets
                            // onSearchEnd(true).
                            Utils.log("error: " + error.getMessage());
                            if (mCallbacks != null) mCallbacks.onSearchEnd(true);
                        }
                    }
            );
        }
    }

    protected void fetchData() {
        // Reads the stored list off the UI thread. A null result, meaning no stored row, falls
        // back to getPopular in onPostExecute.
        new AsyncTask<Void, Void, List<Artist>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (mCallbacks != null) {
                    mCallbacks.onSearchStart();
                }
            }

            @Override
            protected List<Artist> doInBackground(Void... params) {
                List<Artist> res = null;
                List<PopularArtists> data = PopularArtists.listAll(PopularArtists.class);

                if (data != null && data.size() > 0) {
                    // Only the first stored PopularArtists row is used.
                    PopularArtists local = data.get(0);

                    // Worked example: a row saved eight days ago gives a difference above
                    // 604800000 ms (7 × 24 × 60 × 60 × 1000). The row is deleted and
                    // publishProgress makes the UI thread call getPopular. Whatever getArtists
                    // returns for the deleted row still reaches onPostExecute.
                    if (System.currentTimeMillis() - local.getLastUpdate() >= 604800000L) { // more than 1 week old
                        local.delete();
                        publishProgress();
                    }
                    res = local.getArtists();
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                // Runs on the UI thread, where getPopular can touch views and start the request.
                getPopular();
            }

            @Override
            protected void onPostExecute(List<Artist> data) {
                // Null means there is no stored row, so the network is asked instead.
                if (data == null) {
                    getPopular();
                } else {
                    // The fragment may have been detached while the query ran. In that case
                    // nothing is shown.
                    if (isAdded()) {
                        ArtistsFragment.this.data = data;
                        mAdapter = new ArtistAdapter(ArtistsFragment.this.data, getActivity());
                        mRecyclerView.setAdapter(mAdapter);
                        if (mCallbacks != null) {
                            mCallbacks.onSearchEnd(false);
                        }
                    }
                }
            }
        }.execute();
    }

}
