/*
 * Persists one song as a Sugar ORM record, built from last.fm data or from a YouTube playlist item
 * or video. The track keeps a list of candidate YouTube video ids with an index to the current
 * one; tryNextId and setPossibleId move through that list. collectionId and albumIndex place it in
 * an Album. Static helpers build a search query, keeping only the higher code points of non-Latin
 * text, and a share link.
 */
package com.go.musix.data.model;

import com.go.musix.Utils;
import com.go.musix.api.youtube.playlists.PlaylistItem;
import com.go.musix.api.youtube.videos.VideoItem;
import com.go.musix.data.controller.YoutubeHelper;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

public class Track extends SugarRecord<Track> {
    private String title;
    private String artist;

    /**
     * Index into possibleIds of the candidate held in ytId.
     */
    private int possibleIdIndex = 0;
    /**
     * Both in milliseconds; realDuration is -1 for tracks built from YouTube items.
     */
    private int targetDuration;
    private int realDuration;

    private String ytId;
    /**
     * Matches the owning Album's mAlbumId.
     */
    private String collectionId;
    private int albumIndex;
    private YouTubeIdType youTubeIdType;

    @Ignore
    private List<Album> relatedTracks;

    private List<String> possibleIds;

    /**
     * The duration text is seconds, so "215" becomes 215000; a non-numeric value makes parseInt
     * throw NumberFormatException. ytId starts null.
     */
    public Track(com.go.musix.api.lastfm.Track t, String mbid) {
        title = t.getName();
        artist = t.getArtist().getName();

        targetDuration = Integer.parseInt(t.getDuration()) * 1000;
        realDuration = targetDuration;

        collectionId = mbid;
        ytId = null;
    }

    public Track() {
    }

    /**
     * The candidate list holds just the playlist entry's video id, at index 0.
     */
    public Track(PlaylistItem item) {
        title = item.getSnippet().getTitle();
        artist = item.getSnippet().getChannelTitle();
        collectionId = item.getSnippet().getPlaylistId();
        ytId = item.getSnippet().getResourceId().getVideoId();
        youTubeIdType = YouTubeIdType.NORMAL;
        realDuration = -1;

        possibleIds = new ArrayList<>();
        possibleIds.add(ytId);
        possibleIdIndex = 0;
    }

    public Track(VideoItem item) {
        title = item.getSnippet().getTitle();
        artist = item.getSnippet().getChannelTitle();
        // The collection id is the video id, the same id that Album(VideoItem) uses.
        collectionId = item.getId();
        ytId = item.getId();
        youTubeIdType = YouTubeIdType.NORMAL;
        realDuration = -1;

        possibleIds = new ArrayList<>();
        possibleIds.add(ytId);
        possibleIdIndex = 0;
    }

    /**
     * Shares the source's candidate list rather than copying it; collectionId and albumIndex are
     * not taken over.
     */
    public Track(Track track) {
        title = track.getTitle();
        artist = track.getArtist();
        targetDuration = track.getTargetDuration();
        ytId = track.getYTId();
        youTubeIdType = track.getYouTubeIdType();
        realDuration = track.getRealDuration();
        possibleIdIndex = track.getPossibleIdIndex();
        possibleIds = track.getPossibleIds();
    }

    /**
     * Joins artist and title with a space, reducing each part that has a code point of 896 or
     * above through trimLatin.
     */
    public String getSearchTerm() {
        String term = "";
        if (isNotLatin(artist))
            term += trimLatin(artist) + " ";
        else
            term += artist + " ";
        if (isNotLatin(title))
            term += trimLatin(title);
        else
            term += title;
        Utils.log("term = " + term);
        return term;
    }

    /**
     * Applies the same rules as the instance version to the given strings.
     */
    public static String getSearchTerm(String artist, String title) {
        String term = "";
        if (isNotLatin(artist))
            term += trimLatin(artist) + " ";
        else
            term += artist + " ";
        if (isNotLatin(title))
            term += trimLatin(title);
        else
            term += title;
        Utils.log("term = " + term);
        return term;
    }

    /**
     * indexOf gives -1 when the id is not in possibleIds, and the call throws if the list is null.
     */
    public void setPossibleId(String id) {
        ytId = id;
        possibleIdIndex = possibleIds.indexOf(id);
    }

    public String getTitle() {
        return title;
    }

    public List<String> getPossibleIds() {
        if (possibleIds == null)
            possibleIds = new ArrayList<>();
        return possibleIds;
    }

    /**
     * A null or empty list is ignored; otherwise its first entry becomes the current id.
     */
    public void setPossibleIds(List<String> newPossibleIds) {
        if (newPossibleIds != null && newPossibleIds.size() > 0) {
            possibleIds = newPossibleIds;
            setPossibleId(newPossibleIds.get(0));
        }
    }

    public int getPossibleIdIndex() {
        return possibleIdIndex;
    }

    public void setPossibleIdIndex(int possibleIdIndex) {
        this.possibleIdIndex = possibleIdIndex;
    }

    public int getTargetDuration() {
        return targetDuration;
    }

    public int getRealDuration() {
        return realDuration;
    }

    public String getArtist() {
        return artist;
    }

    public String getYTId() {
        return ytId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String id) {
        collectionId = id;
    }

    /**
     * Advances to the next candidate and returns true, or returns false at the end of the list or
     * when there is no list.
     */
    public boolean tryNextId() {
        if (possibleIds != null && (possibleIdIndex + 1 < possibleIds.size())) {
            possibleIdIndex += 1;
            ytId = possibleIds.get(possibleIdIndex);
            return true;
        } else return false;
    }

    private static boolean isNotLatin(String text) {
        int count = text.length();
        int i;
        int codePoint;
        // Steps by whole code points, so surrogate pairs are read as one character.
        for (i = 0; i < count; i += Character.charCount(codePoint)) {
            codePoint = text.codePointAt(i);
            if (codePoint >= 896) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only spaces and code points above 896; when fewer than two characters remain, the
     * input comes back unchanged, so "ab cd" keeps just one space and is returned whole.
     */
    private static String trimLatin(String text) {
        int count = text.length();
        int i;
        int codePointAt;
        String trimmed = "";
        for (i = 0; i < count; i += Character.charCount(codePointAt)) {
            codePointAt = text.codePointAt(i);
            String ch = new String(Character.toChars(codePointAt));
            if (ch.matches(" ") || (codePointAt > 896)) {
                trimmed += ch;
            }
        }
        if (trimmed.length() < 2) {
            trimmed = text;
        }
        return trimmed;
    }

    /**
     * Fetched once through YoutubeHelper and cached in memory; a failure propagates and leaves the
     * cache empty for a retry.
     */
    public List<Album> getRelatedTracks(String apiKey) throws Exception {
        if (relatedTracks != null) {
            return relatedTracks;
        }
        relatedTracks = YoutubeHelper.getRelatedTracks(this, apiKey);
        return relatedTracks;
    }

    public void setAlbumIndex(int index) {
        albumIndex = index;
    }

    public int getAlbumIndex() {
        return albumIndex;
    }

    public YouTubeIdType getYouTubeIdType() {
        // An unset type reads as NORMAL.
        return youTubeIdType == null ? YouTubeIdType.NORMAL : youTubeIdType;
    }

    public void setYouTubeIdType(YouTubeIdType youTubeIdType) {
        this.youTubeIdType = youTubeIdType;
    }

    public void setRealDuration(int duration) {
        realDuration = duration;
    }

    public enum YouTubeIdType {
        NORMAL(0), VEVO(1), SYNDICATED(2);

        private int type;

        YouTubeIdType(int type) {
            this.type = type;
        }
    }

    /**
     * Puts the current YouTube id into the id query parameter of a fixed share address.
     */
    public static String getShareString(Track track) {
        String id = "?id=" + track.getYTId();
        return "http://share.musix.example/share/" + id;
    }
}
