/*
 * Fills a grid of album cells mixed with native ads from StartApp. An AdController built over the
 * album list owns the positions: getItemCount, getItem and getItemViewType all go through it. The
 * constructor asks NativeAdsManager for ads. When onAdsLoaded arrives, the adapter inserts them
 * into the controller and redraws the whole list. Binding and clicks both branch on the
 * controller's view type. Ad positions report impressions or clicks to the ad, and album positions
 * bind album fields or forward the album to UICallbacks.
 */
package com.go.musix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.data.model.Album;
import com.go.musix.ui.callbacks.UICallbacks;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.nativead.NativeAdDetails;

import bravenex.com.adadapter.AdController;
import bravenex.com.adadapter.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder>
        implements NativeAdsManager.NativeAdsCallbacks {
    private static final String TAG = "AlbumAdapter";
    private Context context;
    private AdController controller;

    private int itemWidth;

    /**
     * Each cell's height is half the display width after subtracting Utils.dpToPixels(18). For
     * example, if that call returns 54 on a 1080 px wide display, the height is (1080 − 54) / 2 =
     * 513 px.
     */
    public AlbumAdapter(List<Album> data, Context context, boolean showAds) {
        this.context = context;
        int displayWidth = Utils.getDisplayMetrics(context).widthPixels;
        itemWidth = displayWidth - Utils.dpToPixels(18, context.getResources());
        itemWidth /= 2;

        // The showAds flag is passed to the builder, and setShowWhenEmpty is false here, unlike
        // ArtistAdapter.
        controller = new AdController.Builder()
                .setData(data)
                .setInterval(9)
                .setStartOffset(2)
                .setMinGap(3)
                .setMaxGap(8)
                .showAds(showAds)
                .setRandomEnabled(true)
                .setShowWhenEmpty(false)
                .build();

        // The adapter registers itself, and onAdsLoaded is the callback that later merges the
        // returned ads.
        NativeAdsManager.getInstance(context).askForAds(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_info, parent, false);
        // Every inflated cell gets the same fixed height computed in the constructor.
        view.getLayoutParams().height = itemWidth;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An impression is sent on every bind of an ad position, so scrolling an ad back into view
        // sends it again.
        if (controller.getItemViewType(position) == AdController.TYPE_OFFER) {
            NativeAdDetails ad = (NativeAdDetails) controller.getItem(position);
            ad.sendImpression(context);

            holder.album.setText(ad.getCategory());
            holder.artist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.artist.setText(ad.getTitle());
            holder.year.setVisibility(View.GONE);
            // The badge and year are hidden for ads. The album branch makes them visible again
            // because holders are recycled between ads and albums.
            holder.flBadge.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(ad.getImageUrl())
                    .into(holder.artwork);
        } else {
            Album info = (Album) controller.getItem(position);
            holder.album.setText(info.getAlbumName());
            holder.artist.setText(info.getArtistName());

            // The year is set to VISIBLE on each album bind because an ad may have hidden it on
            // this holder.
            holder.year.setVisibility(View.VISIBLE);
            holder.year.setText(info.getYear());

            // A Last.fm album hides the YouTube marker, and every other type shows it.
            if (info.getType() == Album.TYPE_ALBUM)
                holder.ivYoutube.setVisibility(View.GONE);
            else
                holder.ivYoutube.setVisibility(View.VISIBLE);

            // A count of zero or below shows the playlist string, 1 shows "1 track", and 7 shows
            // "7 tracks".
            int count = info.getTrackCount();
            if (count <= 0) {
                holder.count.setText(context.getString(R.string.playlist));
            } else {
                String strTracks = " tracks";
                if (count == 1) strTracks = " track";
                holder.count.setText(count + strTracks);
            }

            holder.flBadge.setVisibility(View.VISIBLE);
            // Album artwork uses ic_3 as a placeholder while loading, but ad images have none.
            Picasso.with(context)
                    .load(info.getArtworkUrl())
                    .placeholder(R.drawable.ic_3)
                    .into(holder.artwork);
        }
    }

    @Override
    public int getItemCount() {
        return controller.getItemCount();
    }

    /**
     * position must be a controller position, not an index into the album list, because ads shift
     * the albums. showDialog is passed through unchanged.
     */
    public void click(int position, UICallbacks callbacks, boolean showDialog) {
        if (controller.getItemViewType(position) == AdController.TYPE_OFFER) {
            NativeAdDetails ad = (NativeAdDetails) controller.getItem(position);
            ad.sendClick(context);
        } else {
            callbacks.onAlbumClick((Album) controller.getItem(position), showDialog);
        }
    }

    /**
     * Inserting ads moves the positions of the items that follow, so the whole data set is marked
     * changed instead of single items.
     */
    @Override
    public void onAdsLoaded(ArrayList<NativeAdDetails> nativeAds) {
        controller.insertAds(nativeAds);
        notifyDataSetChanged();
    }

    /**
     * The holder binds the shared album_info layout, which is also used by the other two adapters.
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
        public FrameLayout flBadge;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.container);
            artwork = (ImageView) itemView.findViewById(R.id.ivArt);
            artist = (TextView) itemView.findViewById(R.id.tvArtist);
            album = (TextView) itemView.findViewById(R.id.tvAlbum);
            year = (TextView) itemView.findViewById(R.id.tvYear);
            count = (TextView) itemView.findViewById(R.id.tvCount);
            ivYoutube = (ImageView) itemView.findViewById(R.id.ivYoutube);
            flBadge = (FrameLayout) itemView.findViewById(R.id.flBadge);
            selectedTag = itemView.findViewById(R.id.selectedTag);
        }
    }
}
