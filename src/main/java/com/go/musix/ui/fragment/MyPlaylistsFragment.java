/*
 * Lists the albums marked as favorites in a two-column grid. The view starts with an empty
 * adapter. Each onResume runs fetchData, which on a background thread reads every Album whose
 * IS_FAVORITE column is 1, newest LAST_USED first. It then swaps in a new adapter on the UI thread
 * if the fragment is still added. Unlike the history list, no rows are trimmed or deleted.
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
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class MyPlaylistsFragment extends Fragment {

    private UICallbacks mCallbacks;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<Album> data;
    private AlbumAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_popular, container, false);
        Utils.log("favs");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rec_view);
        mRecyclerView.setHasFixedSize(true);
        // The spacing decoration gets 6 and a 4 dp gap converted to pixels.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(6, Utils.dpToPixels(4, getResources()), true));
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // Empty placeholder, so the grid has an adapter before the first query returns.
        data = new ArrayList<>();
        mAdapter = new AlbumAdapter(data, getActivity(), false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // mAdapter is read when the tap happens, so the adapter from the latest fetch
                // handles it.
                mAdapter.click(position, mCallbacks, false);
            }
        }));
        Utils.log("onCreateView");
        return view;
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

    ////////////////////////////////////////////
    // Callbacks                              //
    ////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows favorites that changed while this screen was away.
        fetchData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reports this fragment and its navigation title to the host when the options menu is
        // built.
        mCallbacks.onFragmentViewCreated(this, getString(R.string.nav_item_my_playlists));
    }

    public void fetchData(){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                // All rows with IS_FAVORITE equal to 1 are kept, newest LAST_USED first. This runs
                // off the UI thread, and onPostExecute reads the result afterwards.
                data = Select.from(Album.class).where(Condition.prop("IS_FAVORITE").eq(1)).orderBy("LAST_USED DESC").list();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Skips the view update if the fragment was detached while the query ran.
                if(isAdded()){
                    mAdapter = new AlbumAdapter(data, getActivity(), false);
                    mRecyclerView.setAdapter(mAdapter);
                }
            }
        }.execute();


    }
}
