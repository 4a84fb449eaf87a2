/*
 * Fills the shared album grid from YoutubeHelper.getPopularVideos under the tracks title; passing
 * false for showDialog sends a tap to the player.
 */
package com.go.musix.ui.fragment;

import com.go.musix.R;
import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.model.Album;

import java.util.List;

/**
 * The popular music videos. A tap plays the video.
 */
public class TracksFragment extends AlbumGridFragment {

    public TracksFragment() {
        super(R.string.nav_item_tracks, false);
    }

    @Override
    protected List<Album> load(String key) throws Exception {
        return YoutubeHelper.getPopularVideos(key);
    }
}
