/*
 * Stores an album, a YouTube playlist, a single video or a user-made collection, together with its
 * tracks, as Sugar ORM records. Each track is linked to its album by a collection id equal to
 * mAlbumId, and ordered by its album index. save() writes every loaded track before the album row,
 * then stamps each track with the album's id and position. Any edit (move, add or delete a track,
 * rename) first turns a non-custom album into a user collection with a fresh time-based id, so the
 * next save re-keys all of its tracks. An optional listener is told after a save and before the
 * album row is deleted.
 */
package com.go.musix.data.model;

import com.go.musix.Utils;
import com.go.musix.api.youtube.playlists.PlaylistItem;
import com.go.musix.api.youtube.videos.VideoItem;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Album extends SugarRecord<Album> {
    /**
     * Key that tracks store as their collection id; for user collections it is the current time in
     * milliseconds, written as a decimal string.
     */
    private String mAlbumId;
    private String mAlbumName;
    private String mArtistName;
    private String mArtworkUrl;
    private String mYear;
    /**
     * Holds one of the TYPE_* constants below; any value other than TYPE_CUSTOM is replaced by
     * TYPE_CUSTOM on the first edit.
     */
    private int mType;
    /**
     * Can be set before any track is loaded (the last.fm listing size, or 1 for a video);
     * setTracks and save recompute it from the list.
     */
    private int mTrackCount;
    private boolean isFavorite;
    private long lastUsed;

    public static final int TYPE_ALBUM = 900;
    public static final int TYPE_PLAYLIST = 901;
    public static final int TYPE_CUSTOM = 902;
    public static final int TYPE_VIDEO = 903;

    /**
     * Ignored fields are not persisted: the listener and the track list live only in memory, while
     * tracks are stored as their own rows.
     */
    @Ignore
    private SaveListener listener;

    @Ignore
    private List<Track> mTracks;

    public Album() {
    }

    /**
     * Starts a favourite user collection that holds just the given track, with an id from the
     * clock and the current year; the track is tagged with that id and gets index 0.
     */
    public Album(Track track, String name, String artworkUrl) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        mAlbumName = name;
        mArtistName = "User Collection";
        mArtworkUrl = artworkUrl;
        mAlbumId = System.currentTimeMillis() + "";
        mYear = cal.get(Calendar.YEAR) + "";
        track.setCollectionId(mAlbumId);

        List<Track> tracks = new ArrayList<>();
        tracks.add(track);

        setTracks(tracks);
        isFavorite = true;
        mType = TYPE_CUSTOM;
    }

    /**
     * Tracks start empty and the count stays 0 until setTracks; the year is the first four
     * characters of the publish timestamp, or empty when that is missing or shorter.
     */
    public Album(PlaylistItem item) {
        mAlbumName = item.getSnippet().getTitle();
        mArtistName = item.getSnippet().getChannelTitle();
        mArtworkUrl = item.getSnippet().getThumbnails().getHigh().getUrl();
        mAlbumId = item.getId();
        mYear = "";
        String d = item.getSnippet().getPublishedAt();

        if (d != null && d.length() >= 4) {
            mYear = d.substring(0, 4);
        }
        mTracks = new ArrayList<>();
        mType = TYPE_PLAYLIST;

    }

    public Album(VideoItem item) {
        mAlbumName = item.getSnippet().getTitle();
        mArtistName = item.getSnippet().getChannelTitle();
        mArtworkUrl = item.getSnippet().getThumbnails().getHigh().getUrl();
        mAlbumId = item.getId();
        mYear = "";
        String d = item.getSnippet().getPublishedAt();

        if (d != null && d.length() >= 4) {
            mYear = d.substring(0, 4);
        }
        mTracks = new ArrayList<>();
        mTracks.add(new Track(item));
        mTrackCount = 1;
        mType = TYPE_VIDEO;

    }

    /**
     * Takes the last entry of the image list as artwork; a missing, empty or blank URL becomes the
     * literal "none".
     */
    public Album(com.go.musix.api.lastfm.Album album) {
        mAlbumName = album.getName();
        mArtistName = album.getArtist();

        if (album.getImage() != null && album.getImage().size() > 0) {
            int index = album.getImage().size() - 1;
            mArtworkUrl = album.getImage().get(index).Text;
        }
        if (mArtworkUrl == null || mArtworkUrl.matches("")) {
            mArtworkUrl = "none";
        }
        mAlbumId = album.getMbid();

        String year = "";
        if (album.getWiki() != null) {
            year = album.getWiki().published;

            // Takes the four characters before the last comma, so "12 Mar 2010, 14:00" gives
            // "2010"; a text whose last comma sits at index 4 or lower is kept whole.
            int last = year.lastIndexOf(",");
            if (last > 4) {
                year = year.substring(last - 4, last);
            }
        }
        mYear = year;
        mType = TYPE_ALBUM;

        mTracks = new ArrayList<>();
        // The count comes from the last.fm track listing, while the track list itself stays empty.
        if (album.getTracks() != null && album.getTracks().getTrack() != null) {
            mTrackCount = album.getTracks().getTrack().size();
        }
    }

    /**
     * Returns null when tracks are not loaded, unlike an empty list for an album that is loaded
     * but has no tracks.
     */
    public List<String> getIdList() {
        if (mTracks == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();

        for (Track track : mTracks) {
            ids.add(track.getYTId());
        }

        return ids;
    }

    public int getTrackCount() {
        return mTrackCount;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public List<Track> getTracks() {
        return mTracks;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public String getYear() {
        return mYear;
    }

    public String getArtworkUrl() {
        return mArtworkUrl;
    }

    public String getArtistName() {
        return mArtistName;
    }

    /**
     * A null list is ignored; otherwise the given list itself is adopted and its tracks are
     * renumbered 0..n-1 in list order.
     */
    public void setTracks(List<Track> tracks) {
        if (tracks != null) {
            mTracks = tracks;
            mTrackCount = tracks.size();

            for (int i = 0; i < tracks.size(); i++) {
                tracks.get(i).setAlbumIndex(i);
            }
        }
    }

    public void setIsInFavorite(boolean isInFavorite) {
        isFavorite = isInFavorite;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Stamps every loaded track with this album's id and position and saves it, so tracks added
     * without an id or moved get keyed correctly; with no loaded list, only the album row is
     * written.
     */
    @Override
    public void save() {
        if (mTracks != null) {
            for (int i = 0; i < mTracks.size(); i++) {
                mTracks.get(i).setCollectionId(mAlbumId);
                mTracks.get(i).setAlbumIndex(i);
                mTracks.get(i).save();
            }
            mTrackCount = mTracks.size();
        }
        super.save();
        if (listener != null) {
            listener.onSave();
        }
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    /**
     * When tracks are not loaded, they are fetched by COLLECTION_ID first, so stored tracks are
     * removed along with the album.
     */
    @Override
    public void delete() {
        if (mTracks == null) {
            mTracks = Select.from(Track.class).where(Condition.prop("COLLECTION_ID").eq(mAlbumId)).list();
        }

        for (Track track : mTracks) {
            track.delete();
        }

        // onDelete fires before the album row itself is removed.
        if (listener != null) {
            listener.onDelete();
        }
        super.delete();
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    /**
     * A non-custom album is converted and saved under a new id first; the move itself stays in
     * memory until the next save renumbers the indices. Both positions must be valid list indices.
     */
    public void moveItem(int from, int to) {
        generateCustomAttrIfNeeded(true);

        if (from != to) {
            Utils.log("from " + from + " to " + to);
            Track track = mTracks.remove(from);
            mTracks.add(to, track);
        }
    }

    /**
     * With one track or fewer: returns false without changes when ifEmptyDelete is false, or else
     * deletes the whole album. Otherwise it converts the album without saving, removes and deletes
     * the track at pos, and saves to renumber the rest. An out-of-range pos leaves the list
     * untouched but still returns true.
     */
    public boolean deleteTrack(int pos, boolean ifEmptyDelete) {
        if (!ifEmptyDelete && mTracks.size() <= 1) {
            return false;
        }

        if (mTracks.size() <= 1) {
            delete();
        } else {
            generateCustomAttrIfNeeded(false);

            if (pos < mTracks.size()) {
                mTracks.remove(pos).delete();
                save();
            }
        }
        return true;
    }

    /**
     * Converts to a custom collection if needed, then appends the track and saves; save recounts
     * mTrackCount from the list anyway.
     */
    public void addTrack(Track track) {
        generateCustomAttrIfNeeded(false);

        track.setCollectionId(mAlbumId);
        mTracks.add(track);
        mTrackCount++;
        save();
    }

    /**
     * The added tracks get their collection id and index from save.
     */
    public void addTracks(List<Track> tracks) {
        generateCustomAttrIfNeeded(false);

        mTracks.addAll(tracks);
        save();
    }

    // Turns this album into a user collection named after the current date and time
    private void generateCustomAttrIfNeeded(boolean toSave) {
        // Builds a name of day-month-year(hour:minute), with a 1-based month and a zero-padded
        // minute, so minute 7 shows as 07.
        if (mType != TYPE_CUSTOM) {
            mType = TYPE_CUSTOM;
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            mAlbumId = System.currentTimeMillis() + "";
            mArtistName = "User Collection";
            mYear = cal.get(Calendar.YEAR) + "";
            int m = cal.get(Calendar.MINUTE);
            String minute = m + "";
            if (m < 10) minute = "0" + minute;
            mAlbumName = cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + mYear + "(" + cal.get(Calendar.HOUR_OF_DAY) + ":" + minute + ")";
            isFavorite = true;
            if (toSave) save();
        }
    }

    /**
     * Renaming makes the album a user collection with a fresh id and saves, so the collection and
     * its tracks get re-keyed.
     */
    public void setAlbumName(String albumName) {
        // Stored tracks not loaded yet are loaded first, so they move to the new id with the album.
        if (mTracks == null) {
            // Loaded in stored index order, so setTracks keeps the existing order.
            setTracks(Select.from(Track.class).where(Condition.prop("COLLECTION_ID").eq(mAlbumId))
                    .orderBy("ALBUM_INDEX ASC").list());
        }
        mAlbumName = albumName;
        mType = TYPE_CUSTOM;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        mAlbumId = System.currentTimeMillis() + "";
        mArtistName = "User Collection";
        mYear = cal.get(Calendar.YEAR) + "";
        isFavorite = true;
        save();
    }

    /**
     * Callbacks that save() and delete() call on the registered listener.
     */
    public interface SaveListener {
        public void onSave();

        public void onDelete();
    }
}
