/*
 * Static helpers that call the Last.fm, YouTube and recommendation REST services and turn their
 * responses into Album and Track models. Each method builds its own API proxy from a Utils
 * adapter, so calls share no state beyond the two result-size constants. Many YouTube lookups take
 * two steps: a search that asks only for "id" returns ids, which convertListToString joins with
 * commas for a second call that asks for "snippet". Most methods throw on a null or empty
 * response. The others catch every exception, print it and return null, a possibly partial list,
 * or their input unchanged.
 */
package com.go.musix.data.controller;

import com.go.musix.Utils;
import com.go.musix.api.lastfm.AlbumInfo;
import com.go.musix.api.lastfm.LastFmAPI;
import com.go.musix.api.recommended.Playlist;
import com.go.musix.api.recommended.Playlists;
import com.go.musix.api.recommended.RecommendedAPI;
import com.go.musix.api.youtube.SearchItem;
import com.go.musix.api.youtube.SearchResult;
import com.go.musix.api.youtube.YouTubeAPI;
import com.go.musix.api.youtube.playlists.PlaylistItem;
import com.go.musix.api.youtube.playlists.PlaylistsResponse;
import com.go.musix.api.youtube.videos.VideoItem;
import com.go.musix.api.youtube.videos.VideoResponse;
import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class YoutubeHelper {

    /**
     * Maximum result count passed to the playlist, video, related, playlist-item and popular-video
     * requests.
     */
    public final static int MAX_PLAYLIST_RESULTS = 30;
    /**
     * Smaller cap used when collecting candidate video ids for one track or query.
     */
    public final static int MAX_IDS = 10;

    /**
     * Fetches an album from Last.fm by collection id and builds one Track per returned track.
     * Throws a bare Exception if the response, its album, the track container or the track list is
     * null. An empty track list still succeeds and yields an album with no tracks.
     */
    public static Album getAlbumInfoFromLastFM(String collectionId, String appId) throws Exception {

        LastFmAPI lastFmAPI = Utils.getLastFMRestAdapter().create(LastFmAPI.class);

        AlbumInfo albumInfo = lastFmAPI.getAlbumInfo("album.getInfo", appId, collectionId, "json");

        if (albumInfo != null) {
            if (albumInfo.getAlbum() != null) {
                if (albumInfo.getAlbum().getTracks() != null) {
                    if (albumInfo.getAlbum().getTracks().getTrack() != null) {
                        // The Album is built before the tracks so each Track can be created with
                        // the new album's id.
                        Album album = new Album(albumInfo.getAlbum());
                        List<Track> tracks = new ArrayList<>();
                        for (int i = 0; i < albumInfo.getAlbum().getTracks().getTrack().size(); i++) {
                            Track newTrack = new Track(albumInfo.getAlbum().getTracks().getTrack().get(i), album.getAlbumId());
                            tracks.add(newTrack);
                        }
                        album.setTracks(tracks);
                        return album;
                    }
                }
            }
        }
        throw new Exception();
    }

    /**
     * Searches videos by the track's search term and stores up to MAX_IDS (10) video ids on the
     * track as its possible ids, returning the same instance. Any exception, including one from a
     * null search result, is printed, and the track comes back without setPossibleIds being
     * called.
     */
    public static Track getTrackIdListFromYoutube(Track track, String appId) {

        List<String> result = new ArrayList<>();

        YouTubeAPI youtubeApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);

        try {
            SearchResult searchResult = youtubeApi.search("none", "id", MAX_IDS, track.getSearchTerm(), "video", appId);
            for (SearchItem item : searchResult.getItems()) {
                result.add(item.getId().getVideoId());
            }
            track.setPossibleIds(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return track;
    }

    /**
     * Searches for playlists matching the query, then requests snippets for all found playlist ids
     * in one call and wraps each returned playlist as an Album. Returns null when the search finds
     * no ids or the second response is null. It also returns null when any exception is caught and
     * printed.
     */
    public static List<Album> searchYoutubePlaylists(String query, String appId) {

        List<String> playlistIds = new ArrayList<>();

        YouTubeAPI youtubeApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);

        try {
            SearchResult searchResult = youtubeApi.search("none", "id", MAX_PLAYLIST_RESULTS, query, "playlist", appId);
            for (SearchItem item : searchResult.getItems()) {
                playlistIds.add(item.getId().getPlaylistId());
            }

            if (playlistIds.size() > 0) {
                // The ids go out as one comma-separated string; for example, ids p1 and p2 become
                // "p1,p2".
                PlaylistsResponse response = youtubeApi.getPlaylist("snippet", convertListToString(playlistIds), MAX_PLAYLIST_RESULTS, appId);
                if (response != null) {
                    List<Album> albums = new ArrayList<>();
                    for (PlaylistItem item : response.getItems()) {
                        Album newAlbum = new Album(item);
                        albums.add(newAlbum);
                    }
                    return albums;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads playlist ids from the recommendation service, fetches their YouTube snippets in one
     * request and returns them as Albums. Unlike searchYoutubePlaylists, it throws, with a
     * separate message for a null playlist set, an empty id list or a null YouTube response.
     */
    public static List<Album> getRecommendations(String appId) throws Exception {

        RecommendedAPI recommendedAPI = Utils.getRecommendedRestAdapter().create(RecommendedAPI.class);
        Playlists recommendations = recommendedAPI.getRecommendations();

        List<String> playlistIds = new ArrayList<>();

        YouTubeAPI youtubeApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);

        if (recommendations != null) {
            for (Playlist p : recommendations.getPlaylists()) {
                playlistIds.add(p.getId());
            }

            if (playlistIds.size() > 0) {
                PlaylistsResponse response = youtubeApi.getPlaylist("snippet", convertListToString(playlistIds), MAX_PLAYLIST_RESULTS, appId);
                if (response != null) {
                    List<Album> albums = new ArrayList<>();
                    for (PlaylistItem item : response.getItems()) {
                        Album newAlbum = new Album(item);
                        albums.add(newAlbum);
                    }
                    return albums;
                } else {
                    throw new Exception("result is null");
                }

            } else {
                throw new Exception("ids size is 0");
            }
        } else {
            throw new Exception("playlists is null");
        }
    }

    /**
     * Joins ids in list order with commas and no spaces; for example, [a, b, c] gives "a,b,c". One
     * id comes back as is, and an empty list gives an empty string.
     */
    private static String convertListToString(List<String> ids) throws UnsupportedEncodingException {
        String result = "";
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                result += ",";
            }
            result += ids.get(i);
        }
        return result;
    }

    /**
     * The tracks of album are replaced in place and the same instance is returned. An empty page
     * is treated as an error and thrown.
     */
    public static Album loadTracksIntoPlaylist(Album album, String youtubeApiKey) throws Exception {

        YouTubeAPI youtubeApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);

        // The album's id is used as the playlist id, and only one request for at most
        // MAX_PLAYLIST_RESULTS (30) items is made; no further pages are fetched.
        PlaylistsResponse response = youtubeApi.getPlaylistItems("snippet", album.getAlbumId(), MAX_PLAYLIST_RESULTS, youtubeApiKey);

        List<Track> tracks = new ArrayList<>();
        if (response != null) {
            if (response.getItems() != null && response.getItems().size() > 0) {
                for (PlaylistItem item : response.getItems()) {
                    tracks.add(new Track(item));
                }
                album.setTracks(tracks);
                return album;
            }
        }

        throw new Exception();
    }

    /**
     * Searches videos for the query, looks up snippets for the found ids and returns each video as
     * an Album. Throws a bare Exception when either response is null or has no items.
     */
    public static List<Album> searchInVideos(String newQuery, String keyApp) throws Exception {

        YouTubeAPI youtubeApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);

        SearchResult searchResult = youtubeApi.search("none", "id", MAX_PLAYLIST_RESULTS, newQuery, "video", keyApp);

        if (searchResult != null) {
            if (searchResult.getItems() != null && searchResult.getItems().size() > 0) {

                List<String> ids = new ArrayList<>();
                for (SearchItem item : searchResult.getItems()) {
                    ids.add(item.getId().getVideoId());
                }

                // The search asked only for ids, so this second call is what retrieves snippet
                // data for the found videos.
                VideoResponse videoResponse = youtubeApi.searchByIds(convertListToString(ids), "snippet", MAX_PLAYLIST_RESULTS, keyApp);
                if (videoResponse != null) {
                    if (videoResponse.getItems() != null && videoResponse.getItems().size() > 0) {
                        List<Album> albums = new ArrayList<>();
                        for (VideoItem video : videoResponse.getItems()) {
                            Album album = new Album(video);
                            albums.add(album);
                        }
                        return albums;
                    }
                }
            }
        }

        throw new Exception();
    }

    /**
     * Same id search as getTrackIdListFromYoutube, but on a raw query prefixed with "vevo "; for
     * example, "adele hello" becomes "vevo adele hello". Exceptions are printed, and the ids
     * gathered so far, possibly none, are returned.
     */
    public static List<String> getTrackIdListWithVevo(String querySearch, String youtubeApiKey) {

        List<String> results = new ArrayList<>();
        YouTubeAPI youtubeApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);

        try {
            SearchResult searchResult = youtubeApi.search("none", "id", MAX_IDS, "vevo " + querySearch, "video", youtubeApiKey);
            for (SearchItem item : searchResult.getItems()) {
                results.add(item.getId().getVideoId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Id search that passes "strict" instead of "none" along with an extra true argument, and logs
     * each id found. Failures are printed, and the ids gathered before the failure are returned.
     */
    public static List<String> getTrackIdListWithSyndicated(String querySearch, String youtubeApiKey) {

        List<String> results = new ArrayList<>();
        YouTubeAPI youtubeApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);

        try {
            SearchResult searchResult = youtubeApi.search("strict", "id", MAX_IDS, querySearch, true, "video", youtubeApiKey);
            for (SearchItem item : searchResult.getItems()) {
                results.add(item.getId().getVideoId());
                Utils.log("syndicated id = " + item.getId().getVideoId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Finds videos related to the selected track's YouTube id, then fetches their snippets the
     * same way as searchInVideos and returns them as Albums. Throws a bare Exception on any null
     * or empty response.
     */
    public static List<Album> getRelatedTracks(Track selectedTrack, String youtubeApiKey) throws Exception {

        YouTubeAPI youtubeApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);

        SearchResult searchResult = youtubeApi.searchRelated("none", "id", MAX_PLAYLIST_RESULTS, selectedTrack.getYTId(), "video", youtubeApiKey);

        if (searchResult != null) {
            if (searchResult.getItems() != null && searchResult.getItems().size() > 0) {

                List<String> ids = new ArrayList<>();
                for (SearchItem item : searchResult.getItems()) {
                    ids.add(item.getId().getVideoId());
                }

                VideoResponse videoResponse = youtubeApi.searchByIds(convertListToString(ids), "snippet", MAX_PLAYLIST_RESULTS, youtubeApiKey);
                if (videoResponse != null) {
                    if (videoResponse.getItems() != null && videoResponse.getItems().size() > 0) {
                        List<Album> albums = new ArrayList<>();
                        for (VideoItem video : videoResponse.getItems()) {
                            Album album = new Album(video);
                            albums.add(album);
                        }
                        return albums;
                    }
                }
            }
        }


        throw new Exception();
    }

    /**
     * videoId is sent unchanged as the id argument. Only the first returned item is used, and
     * null or empty responses throw.
     */
    public static Album findVideoById(String videoId, String youtubeApiKey) throws Exception {

        YouTubeAPI youtubeApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);

        // A limit of 1 matches the single id being looked up.
        VideoResponse videoResponse = youtubeApi.searchByIds(videoId, "snippet", 1, youtubeApiKey);

        if (videoResponse != null) {
            if (videoResponse.getItems() != null && videoResponse.getItems().size() > 0) {
                return new Album(videoResponse.getItems().get(0));
            } else {
                throw new Exception("youtube response error");
            }
        } else {
            throw new Exception("youtube response error");
        }
    }

    /**
     * playlistId is sent unchanged as the playlist id argument. Only the first returned item is
     * used.
     */
    public static Album findPlaylistById(String playlistId, String youtubeApiKey) throws Exception {

        YouTubeAPI youtubeApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);

        PlaylistsResponse response = youtubeApi.getPlaylist("snippet", playlistId, 1, youtubeApiKey);

        if (response != null) {
            if (response.getItems() != null && response.getItems().size() > 0) {
                return new Album(response.getItems().get(0));

            } else {
                throw new Exception("youtube response error");
            }
        } else {
            throw new Exception("youtube response error");
        }
    }

    /**
     * Requests popular videos with fixed chart, category and region arguments and returns each as
     * an Album. A null or empty response throws a bare Exception.
     */
    public static List<Album> getPopularVideos(String youtubeApiKey) throws Exception {

        YouTubeAPI youtubeApi = Utils.getYoutubeRestAdapter().create(YouTubeAPI.class);

        VideoResponse response = youtubeApi.getPopularVideos("snippet", "mostPopular", "10", "GB", MAX_PLAYLIST_RESULTS, youtubeApiKey);

        if (response != null) {
            if (response.getItems() != null && response.getItems().size() > 0) {

                List<Album> albums = new ArrayList<>();
                for (VideoItem item : response.getItems()) {
                    Album newAlbum = new Album(item);
                    albums.add(newAlbum);
                }
                return albums;
            }
        }

        throw new Exception();

    }
}
