/*
 * Stores an artist's name and one image URL as a Sugar ORM record, built from a last.fm artist.
 */
package com.go.musix.data.model;

import com.orm.SugarRecord;

public class Artist extends SugarRecord<Artist> {
    private String image;
    private String name;

    public Artist() {
    }

    public Artist(com.go.musix.api.lastfm.Artist artist) {
        name = artist.name;

        // Uses image index 3 when there are more than three images, else the last one; with no
        // images it stores the literal string "null".
        if (artist.image != null && artist.image.size() > 0) {
            if (artist.image.size() > 3) {
                image = artist.image.get(3).Text;
            } else {
                image = artist.image.get(artist.image.size() - 1).Text;
            }
        } else {
            image = "null";
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String i) {
        image = i;
    }

    public void setName(String n) {
        name = n;
    }

    public String getName() {
        return name;
    }

}
