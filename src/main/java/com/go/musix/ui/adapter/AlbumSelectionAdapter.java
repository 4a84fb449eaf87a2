/*
 * Shows a list of albums that the user can multi-select, without ads, so positions are indexes
 * into the data list. Selection state is a list of album ids. select toggles an id and calls
 * notifyItemChanged, which makes RecyclerView call onBindViewHolder again. There toggleSelected
 * fades the row's selectedTag view in or out to match the new state. Callers must pass both the
 * row position and the album id, because the position drives the redraw and the id drives
 * membership.
 */
package com.go.musix.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.musix.R;
import com.go.musix.data.model.Album;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumSelectionAdapter extends RecyclerView.Adapter<AlbumSelectionAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list. getItemCount and getItem
     * still guard against a null list.
     */
    private List<Album> originalData = Collections.emptyList();
    /**
     * select is the only place that adds ids, and it never adds an id already present, so each id
     * appears at most once.
     */
    private List<String> selectedIds;
    private Context context;

    public AlbumSelectionAdapter(List<Album> data, Context c) {
        originalData = data;
        selectedIds = new ArrayList<>();
        context = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_info, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Album info = originalData.get(position);
        holder.album.setText(info.getAlbumName());
        holder.artist.setText(info.getArtistName());

        holder.year.setText(info.getYear());
        // The YouTube marker is always shown here, whatever the album type.
        holder.ivYoutube.setVisibility(View.VISIBLE);

        int count = info.getTrackCount();
        String strTracks = " tracks";
        if (count == 1) strTracks = " track";
        // The track count shows only for TYPE_ALBUM, including "0 tracks". Other types hide it.
        if (info.getType() == Album.TYPE_ALBUM) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(count + strTracks);
        } else
            holder.count.setVisibility(View.GONE);

        Picasso.with(context)
                .load(info.getArtworkUrl())
                .placeholder(R.drawable.ic_3)
                .into(holder.artwork);

        // This runs on every bind, so a recycled view moves toward the selection state of the
        // album it now shows.
        toggleSelected(holder.selectedTag, info.getAlbumId());
    }

    /**
     * An animation starts only when the tag's visibility disagrees with the selection: selected
     * but GONE fades in, and unselected but VISIBLE fades out. A fade-in sets VISIBLE when it
     * starts so the rise in alpha can be seen. A fade-out sets GONE only after alpha reaches 0.
     * setListener replaces any earlier listener on the view's animator.
     */
    private void toggleSelected(final View v, String selectedId) {
        if (selectedIds.contains(selectedId)) {
            if (v.getVisibility() == View.GONE) {
                v.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        v.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            if (v.getVisibility() == View.VISIBLE) {
                v.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * The id is toggled, and the method returns true only when it was added. For example, the
     * first call with "42" adds it and returns true, and a second call removes it and returns
     * false. The redraw then runs toggleSelected for that row.
     */
    public boolean select(int position, String selectedId) {
        boolean selected = false;
        if (selectedIds.contains(selectedId))
            selectedIds.remove(selectedId);
        else {
            selectedIds.add(selectedId);
            selected = true;
        }

        notifyItemChanged(position);
        return selected;
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero rows.
        return originalData == null ? 0 : originalData.size();
    }

    // Returns the album at the given index, or null if out of range.
    public Album getItem(int index) {
        if (originalData != null && index < originalData.size())
            return originalData.get(index);
        else return null;
    }

    /**
     * This holder has no badge field, unlike the ad-mixing adapters' holders.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View selectedTag;
        public ImageView ivYoutube;
        public TextView count;
        public FrameLayout container;
        public ImageView artwork;
        public TextView artist;
        public TextView album;
        public TextView year;


        public ViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.container);
            artwork = (ImageView) itemView.findViewById(R.id.ivArt);
            artist = (TextView) itemView.findViewById(R.id.tvArtist);
            album = (TextView) itemView.findViewById(R.id.tvAlbum);
            year = (TextView) itemView.findViewById(R.id.tvYear);
            count = (TextView) itemView.findViewById(R.id.tvCount);
            ivYoutube = (ImageView) itemView.findViewById(R.id.ivYoutube);
            selectedTag = itemView.findViewById(R.id.selectedTag);
        }
    }
}
