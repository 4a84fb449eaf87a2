/*
 * Lets the user put a track into one of their favorite albums or into a new album named in a
 * prompt. newInstance hands over the track, the source album and the callbacks. onCreateView
 * builds a horizontal list that first shows nothing, then refills from a background query of
 * favorite albums, most recently used first. Picking an album sends a new Track from mTrack, with
 * that album's id as its collection id, to onCollectionSelected. A valid new name builds an Album
 * and sends it to onNewPlaylistConfirmed. The dialog only reports these choices; it saves nothing
 * itself.
 */
package com.go.musix.ui.dialog;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;
import com.go.musix.ui.adapter.AlbumSelectionAdapter;
import com.go.musix.ui.callbacks.RecyclerItemClickListener;
import com.go.musix.ui.views.SpacesItemDecorationGrid;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class AddTrackToCollectionDialog extends DialogFragment {
    private RecyclerView mRecyclerView;
    private AlbumSelectionAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<Album> data;
    private Track mTrack;
    private AddToPlaylistCallbacks mCallbacks;
    private Album mAlbum;

    public AddTrackToCollectionDialog() {
    }

    /**
     * The track, album and callbacks are kept in fields through the setters, not in the fragment
     * arguments.
     */
    public static AddTrackToCollectionDialog newInstance(Album album, Track track, AddToPlaylistCallbacks callbacks) {
        AddTrackToCollectionDialog f = new AddTrackToCollectionDialog();
        f.setTrack(track);
        f.setAlbum(album);
        f.setListener(callbacks);
        return f;
    }

    public void setListener(AddToPlaylistCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setAlbum(Album album) {
        mAlbum = album;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The no-title feature is requested before the inflated content reaches the dialog window,
        // which Android requires for window features.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dialog_add_track_to_collection, container, false);
        Button btnNew = (Button) root.findViewById(R.id.btnNew);
        Button btnCancel = (Button) root.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTrackToCollectionDialog.this.dismiss();
            }
        });
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog();
            }
        });

        mRecyclerView = (RecyclerView) root.findViewById(R.id.rec_view);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addItemDecoration(new SpacesItemDecorationGrid(Utils.dpToPixels(4, getResources())));
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts with an empty list so the dialog shows at once. fetchData later swaps in a new
        // adapter with the loaded albums.
        data = new ArrayList<>();
        mAdapter = new AlbumSelectionAdapter(data, getActivity());
        mRecyclerView.setAdapter(mAdapter);
        fetchData();
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Reads the mAdapter field on each tap, so it uses whichever adapter fetchData
                // installed last.
                Album info = mAdapter.getItem(position);
                if (mCallbacks != null) {
                    Utils.log("item click");
                    // The collection id is set on the new Track and not on mTrack.
                    Track track = new Track(mTrack);
                    track.setCollectionId(info.getAlbumId());
                    mCallbacks.onCollectionSelected(info,track);
                }
                // Closes the dialog whether or not callbacks are set.
                AddTrackToCollectionDialog.this.dismiss();
            }
        }));
        return root;
    }

    private void showNameDialog() {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.name_playlist, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.txtName);
        // Not cancelable, so the prompt closes only through its two buttons and not by back press
        // or outside touch.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // get user input
                                String result = userInput.getText().toString();
                                // A blank or whitespace-only name shows a toast and opens a fresh
                                // prompt, so the user keeps being asked until they give a name or
                                // press cancel.
                                if (result != null && result.trim().length() > 0) {
                                    createNewPlaylist(result);
                                } else {

                                    Toast.makeText(getActivity(), R.string.please_name_collection,
                                            Toast.LENGTH_SHORT).show();
                                    showNameDialog();
                                }
                            }
                        })
                .setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * The new album is built from a new Track made from mTrack, the typed name and the artwork URL
     * of mAlbum, so mAlbum must have been set.
     */
    private void createNewPlaylist(String result) {

        Track track = new Track(mTrack);
        Album album = new Album(track, result, mAlbum.getArtworkUrl());
        if (mCallbacks != null) {
            mCallbacks.onNewPlaylistConfirmed(album);
        }
        // Closes this dialog; the name prompt has already closed through its own button.
        dismiss();
    }

    public void setTrack(Track track) {
        mTrack = track;
    }

    public void fetchData() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a background thread and keeps only albums whose IS_FAVORITE is 1, newest
                // LAST_USED first. The result replaces the data field.
                data = Select.from(Album.class).where(Condition.prop("IS_FAVORITE").eq(1))
                        .orderBy("LAST_USED DESC").list();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread and installs a new adapter instead of refilling the
                // first one.
                mAdapter = new AlbumSelectionAdapter(data, getActivity());
                mRecyclerView.setAdapter(mAdapter);

            }
        }.execute();
    }

    /**
     * Receives the user's choice. Saving or adding the track is left to the implementer.
     */
    public interface AddToPlaylistCallbacks {
        void onCollectionSelected(Album album, Track track);

        void onNewPlaylistConfirmed(Album album);
    }
}
