/*
 * One Last.fm image entry, whose URL is read from the JSON key "#text".
 */
package com.go.musix.api.lastfm;

import com.google.gson.annotations.SerializedName;

public class Image {
    @SerializedName("#text")
    public String Text;
}
