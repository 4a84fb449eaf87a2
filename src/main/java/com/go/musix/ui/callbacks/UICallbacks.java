package com.go.musix.ui.callbacks;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.go.musix.data.model.Album;
import com.go.musix.data.model.Artist;

/**
 * Callbacks from the UI fragments to the hosting screen for search, permission, album, artist and
 * fragment-view events.
 */
public interface UICallbacks {

    /**
     * Called when the search view closes
     */
    void onSearchFragmentClosed();


    /**
     * @return <code>true</code> if there is permission
     */
    boolean checkForPermission();

    /**
     * When the search starts
     */
    void onSearchStart();

    /**
     * When the search ends
     *
     * @param textFound <code>true</code> if there is text in search edittext
     */
    void onSearchEnd(boolean textFound);

    void onContactUsSent(Intent intent);

    /**
     * @param artist The artist click
     */
    void onArtistClick(Artist artist);

    /**
     * @param album The album
     */
    void onAlbumClick(Album album, boolean showDialog);

    /**
     * @param album The album
     */
    void onAlbumDialogConfirmed(Album album, int offset);

    /**
     * Invoked when a fragment's view is created
     */
    void onFragmentViewCreated(Fragment fragment, String title);

}
