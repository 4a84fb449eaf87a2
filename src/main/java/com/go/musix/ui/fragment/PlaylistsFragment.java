package com.go.musix.ui.fragment;

import com.go.musix.R;
import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.model.Album;

import java.util.List;

/**
 * The recommended playlists. A tap opens the playlist's track dialog.
 */
public class PlaylistsFragment extends AlbumGridFragment {

    public PlaylistsFragment() {
        super(R.string.nav_item_playlists, true);
    }

    @Override
    protected List<Album> load(String key) throws Exception {
        return YoutubeHelper.getRecommendations(key);
    }
}
