/*
 * A dialog that shows one album's name, artist, year, artwork and numbered track list. Tapping a
 * track reports the album and that track's index to the host through onAlbumDialogConfirmed and
 * then closes the dialog. Play reports index 0, and Cancel only closes. The album comes from
 * setAlbum, or, after the system recreates the dialog, from the JSON that newInstance stored in
 * the arguments. The nested adapter draws each track as a number and a title.
 */
package com.go.musix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.musix.R;
import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.callbacks.RecyclerItemClickListener;
import com.go.musix.ui.callbacks.UICallbacks;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class PlaylistDialogFragment extends DialogFragment {

    private View mRoot;
    /**
     * The album being shown. It is set through setAlbum in newInstance, or decoded from the
     * "album" argument when still null in onCreateView.
     */
    private Album mAlbum;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private TextView tvArtist, tvAlbum, tvYear;
    private ImageView ivArt;
    private Button btnPlay, btnCancel;
    private DialogTrackAdapter mAdapter;
    private UICallbacks mCallbacks;


    /**
     * The album also goes into the arguments as JSON, so a dialog the system recreates shows it
     * again.
     */
    public static PlaylistDialogFragment newInstance(Album album) {
        PlaylistDialogFragment f = new PlaylistDialogFragment();
        f.setAlbum(album);
        Bundle args = new Bundle();
        args.putString("album", new Gson().toJson(album));
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to come before the dialog's content is set, which DialogFragment does
        // after onCreateView returns. This removes the title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mRoot = inflater.inflate(R.layout.dialog_playlist, container, false);
        tvArtist = (TextView) mRoot.findViewById(R.id.tvArtist);
        tvAlbum = (TextView) mRoot.findViewById(R.id.tvAlbum);
        tvYear = (TextView) mRoot.findViewById(R.id.tvYear);
        ivArt = (ImageView) mRoot.findViewById(R.id.ivArt);
        btnPlay = (Button) mRoot.findViewById(R.id.btnPlay);
        btnCancel = (Button) mRoot.findViewById(R.id.btnCancel);

        mRecyclerView = (RecyclerView) mRoot.findViewById(R.id.rec_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // After recreation setAlbum has not been called, so mAlbum is null and is rebuilt from the
        // JSON argument.
        if (mAlbum == null && getArguments() != null) {
            mAlbum = new Gson().fromJson(getArguments().getString("album"), Album.class);
        }
        // With no album, the header and list stay empty and no button gets a listener.
        if(mAlbum != null) populateData();
        return mRoot;
    }

    protected void populateData(){
        // Needs the views found above and mAlbum set, which onCreateView ensures before calling.
        tvAlbum.setText(mAlbum.getAlbumName());
        tvArtist.setText(mAlbum.getArtistName());
        tvYear.setText(mAlbum.getYear());
        // Picasso loads the artwork into ivArt asynchronously.
        Picasso.with(getActivity()).load(mAlbum.getArtworkUrl()).into(ivArt);

        mAdapter = new DialogTrackAdapter(mAlbum.getTracks());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row's position becomes the starting track index for the host. The
                // dialog closes afterwards.
                mCallbacks.onAlbumDialogConfirmed(mAlbum, position);
                dismiss();
            }
        }));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play starts from index 0, the first track.
                mCallbacks.onAlbumDialogConfirmed(mAlbum, 0);
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host is stored as UICallbacks through a cast to MainActivity, so any other host
            // activity fails here.
            mCallbacks = (MainActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    public void setAlbum(Album album) {
        this.mAlbum = album;
    }


    /**
     * Adapter for the dialog's track list. Each row shows a one-based number and the title, with
     * the handle, duration and more icon hidden.
     */
    class DialogTrackAdapter extends RecyclerView.Adapter<DialogTrackAdapter.ViewHolder> {
        /**
         * Starts empty and is replaced by the list given to the constructor.
         */
        private List<Track> data = Collections.emptyList();

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View main, handle;
            public TextView title, index, duration;
            public ImageView more;

            public ViewHolder(View view) {
                super(view);
                main = view.findViewById(R.id.mainPanel);
                title = (TextView) view.findViewById(R.id.tvTitle);
                index = (TextView) view.findViewById(R.id.tvIndex);
                duration = (TextView) view.findViewById(R.id.tvDuration);
                more = (ImageView) view.findViewById(R.id.collectionRename);
                handle = view.findViewById(R.id.handle);
            }
        }

        public DialogTrackAdapter(List<Track> data) {
            this.data = data;
        }


        @Override
        public DialogTrackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.track_info, parent, false);

            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(DialogTrackAdapter.ViewHolder holder, int position) {
            Track track = data.get(position);
            // Numbers are one-based: position 0 shows "1.", position 4 shows "5.".
            int idx = position + 1;

            holder.handle.setVisibility(View.GONE);
            holder.index.setText(idx + ".");
            holder.title.setText(track.getTitle());
            holder.duration.setVisibility(View.GONE);
            holder.more.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public Track getItem(int position) {
            // Returns null for a null list or a position at or past the end. For example, size 3
            // with position 3 gives null.
            return data == null || position >= data.size() ? null : data.get(position);
        }
    }
}
