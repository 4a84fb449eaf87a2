/*
 * Fills a grid of artist cells mixed with native ads, working the same way as AlbumAdapter. An
 * AdController over the artist list resolves every position, type and count. The constructor
 * requests ads from NativeAdsManager, and onAdsLoaded merges them and redraws the list. Unlike the
 * album grid, the builder gets no showAds flag and has setShowWhenEmpty(true). Both kinds of cell
 * hide the year and badge, clear the album line, and show a single 14 sp title line.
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
import com.go.musix.data.model.Artist;
import com.go.musix.ui.callbacks.UICallbacks;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.nativead.NativeAdDetails;

import bravenex.com.adadapter.AdController;
import bravenex.com.adadapter.NativeAdsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ViewHolder>
        implements NativeAdsManager.NativeAdsCallbacks {
    private List<Artist> originalData = Collections.emptyList();
    private Context context;
    private AdController controller;

    private int itemWidth;

    /**
     * The stored list is not used for positions: all lookups go through controller, which holds
     * the same list.
     */
    public ArtistAdapter(List<Artist> data, Context c) {
        originalData = data;
        context = c;

        // The cell height is computed as in AlbumAdapter: (display width − Utils.dpToPixels(18)) /
        // 2.
        int displayWidth = Utils.getDisplayMetrics(context).widthPixels;
        itemWidth = displayWidth - Utils.dpToPixels(18, context.getResources());
        itemWidth /= 2;

        controller = new AdController.Builder()
                .setData(data)
                .setInterval(9)
                .setStartOffset(2)
                .setMinGap(3)
                .setMaxGap(8)
                .setRandomEnabled(true)
                .setShowWhenEmpty(true)
                .build();

        // Passing this registers onAdsLoaded as the callback for the requested ads.
        NativeAdsManager.getInstance(context)
                .askForAds(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_info, parent, false);
        view.getLayoutParams().height = itemWidth;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (controller.getItemViewType(position) == AdController.TYPE_OFFER) {
            NativeAdDetails ad = (NativeAdDetails) controller.getItem(position);
            // If the controller returns null for a position, binding is skipped and the recycled
            // holder keeps whatever it showed before.
            if (ad != null) {
                ad.sendImpression(context);
                holder.album.setText("");
                holder.artist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.artist.setText(ad.getTitle());
                holder.year.setVisibility(View.GONE);
                holder.flBadge.setVisibility(View.GONE);
                Picasso.with(context)
                        .load(ad.getImageUrl())
                        .into(holder.artwork);
            }
        } else {
            Artist info = (Artist) controller.getItem(position);
            if (info != null) {
                // Both branches set the same text size and hidden views, so a holder looks the
                // same whether it last showed an ad or an artist.
                holder.album.setText("");
                holder.artist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.artist.setText(info.getName());
                holder.year.setVisibility(View.GONE);
                holder.flBadge.setVisibility(View.GONE);
                // Artist images load with ic_2 as a placeholder, while ad images load with none.
                Picasso.with(context)
                        .load(info.getImage())
                        .placeholder(R.drawable.ic_2)
                        .into(holder.artwork);
            }
        }
    }

    /**
     * position is a controller position. Ad cells report a click to the ad, and every other cell
     * is cast to Artist and handed to the callback.
     */
    public void click(int position, UICallbacks callbacks) {
        if (controller.getItemViewType(position) == AdController.TYPE_OFFER) {
            NativeAdDetails ad = (NativeAdDetails) controller.getItem(position);
            ad.sendClick(context);
        } else {
            callbacks.onArtistClick((Artist) controller.getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        return controller.getItemCount();
    }

    /**
     * The ad insert moves later positions, so the whole data set is refreshed.
     */
    @Override
    public void onAdsLoaded(ArrayList<NativeAdDetails> nativeAds) {
        controller.insertAds(nativeAds);
        notifyDataSetChanged();
    }

    /**
     * The holder looks up the album_info views. The artist bind uses only the title, album line,
     * year, badge and artwork.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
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
        }
    }
}
