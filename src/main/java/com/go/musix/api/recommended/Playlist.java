/*
 * One recommended playlist from the recommendations reply, holding only its id.
 */
package com.go.musix.api.recommended;

public class Playlist {
    private String id;

    public String getId() {
        return id;
    }
}
