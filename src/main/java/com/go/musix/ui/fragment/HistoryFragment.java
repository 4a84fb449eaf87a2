/*
 * Lists recently used albums in a two-column grid. The view starts with an empty adapter. Each
 * onResume runs fetchData, which on a background thread reads all Album rows with the newest
 * LAST_USED first, keeps 25 and deletes the rest. It then swaps in a new adapter on the UI thread
 * if the fragment is still added. The data field is written in doInBackground and read in
 * onPostExecute, which AsyncTask runs afterwards.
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
import com.go.musix.ui.views.SpacesItemDecorationGrid;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

    private UICallbacks mCallbacks;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<Album> data;
    private AlbumAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_popular, container, false);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.rec_view);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addItemDecoration(new SpacesItemDecorationGrid(Utils.dpToPixels(6, getResources())));
        mLayoutManager = new GridLayoutManager(getActivity(), 2);

        mRecyclerView.setLayoutManager(mLayoutManager);




        // Empty placeholder, so the grid has an adapter before the first query finishes.
        data = new ArrayList<>();
        mAdapter = new AlbumAdapter(data, getActivity(), false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // mAdapter is read when the tap happens, so the adapter from the last fetch
                // handles it.
                mAdapter.click(position, mCallbacks, false);
            }
        }));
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mCallbacks.onFragmentViewCreated(this, getString(R.string.nav_item_history));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up albums that were used while this screen was away.
        fetchData();
    }


    public void fetchData(){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                // Sorting LAST_USED descending puts the most recent first, so the first 25 rows
                // are the ones kept.
                data = Select.from(Album.class).orderBy("LAST_USED DESC").list();
                // keep only the 25 most recently used albums
                if (data.size() > 25) {
                    // Worked example: 30 rows give toDelete at indexes 25 to 29, so five rows are
                    // deleted and data becomes indexes 0 to 24. Both are views of the query
                    // result, which is never changed structurally, so toDelete stays valid while
                    // its rows are deleted.
                    List<Album> toDelete = data.subList(25, data.size());
                    data = data.subList(0, 25);

                    for (int i = 0; i < toDelete.size(); i++) toDelete.get(i).delete();
                }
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
