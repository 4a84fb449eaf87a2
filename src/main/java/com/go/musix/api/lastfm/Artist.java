/*
 * A Last.fm artist parsed from replies, with its name and image list.
 */
package com.go.musix.api.lastfm;

import java.util.List;

public class Artist {
    public String name;
    public List<Image> image;

    public String getName() {
        return name;
    }
}
