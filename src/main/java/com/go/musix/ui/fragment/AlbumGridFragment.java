/*
 * Shows a two-column grid of albums that a subclass supplies through load, which runs on an
 * AsyncTask background thread. Each onCreateView builds the grid with an empty adapter and starts
 * fetchData. The task reports onSearchStart and onSearchEnd to the host activity, and on success
 * swaps in a new AlbumAdapter over the result. Taps go to whichever adapter is current, together
 * with the host callbacks and the subclass's showDialog flag. The screen title is reported to the
 * host each time the options menu is built.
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
import com.go.musix.data.model.Album;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.adapter.AlbumAdapter;
import com.go.musix.ui.callbacks.RecyclerItemClickListener;
import com.go.musix.ui.callbacks.UICallbacks;
import com.go.musix.ui.views.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-column grid of albums loaded off the main thread, reporting the load and its title to the
 * host as its siblings do. A subclass says what it loads.
 */
public abstract class AlbumGridFragment extends Fragment {

    private final int titleRes;
    private final boolean showDialog;
    private UICallbacks mCallbacks;
    private RecyclerView mRecyclerView;
    private List<Album> data;
    private AlbumAdapter mAdapter;

    /**
     * showDialog: a tap opens the album's track dialog rather than the player.
     */
    protected AlbumGridFragment(int titleRes, boolean showDialog) {
        this.titleRes = titleRes;
        this.showDialog = showDialog;
    }

    /**
     * Runs off the main thread; any exception it throws is logged and treated as no result.
     */
    protected abstract List<Album> load(String key) throws Exception;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rec_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Utils.dpToPixels(6, getResources()), true));
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // An empty adapter is set at once, so the grid can lay out before the task finishes.
        data = new ArrayList<>();
        mAdapter = new AlbumAdapter(data, getActivity(), true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // mAdapter is read at tap time, so after fetchData replaces it the tap reaches the
                // adapter that holds the loaded albums.
                mAdapter.click(position, mCallbacks, showDialog);
            }
        }));

        fetchData();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be a MainActivity, which is also the UICallbacks this fragment reports
            // to; any other host fails here.
            mCallbacks = (MainActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the title is never reported.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mCallbacks.onFragmentViewCreated(this, getString(titleRes));
    }

    public void fetchData() {
        // The key is read on the main thread before the task starts, so doInBackground needs no
        // resources.
        final String key = getString(R.string.google_api_browser_key);
        new AsyncTask<Void, Void, List<Album>>() {
            @Override
            protected void onPreExecute() {
                if (mCallbacks != null) mCallbacks.onSearchStart();
            }

            @Override
            protected List<Album> doInBackground(Void... params) {
                try {
                    return load(key);
                } catch (Exception e) {
                    Utils.log(e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Album> albums) {
                // As in the siblings, no result is reported as onSearchEnd(true).
                if (mCallbacks != null) mCallbacks.onSearchEnd(albums == null || albums.size() == 0);
                // isAdded guards against a task that finishes after the fragment was detached. An
                // empty but non-null list still replaces the adapter, while null keeps the old
                // one.
                if (albums != null && isAdded()) {
                    data = albums;
                    mAdapter = new AlbumAdapter(data, getActivity(), true);
                    mRecyclerView.setAdapter(mAdapter);
                }
            }
        }.execute();
    }
}
