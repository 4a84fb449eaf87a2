/*
 * Holds a list of Artist records and a last-update time as one Sugar ORM record. The list itself
 * is not persisted, so when it is not set it is rebuilt from every stored Artist row. save() and
 * delete() cascade to the artists.
 */
package com.go.musix.data.model;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PopularArtists extends SugarRecord<PopularArtists> {

    @Ignore
    private List<Artist> artists;
    /**
     * Set to the current time in milliseconds when built from a list.
     */
    private long lastUpdate;

    public PopularArtists() {
    }

    public PopularArtists(List<Artist> artists) {
        this.artists = artists;
        lastUpdate = System.currentTimeMillis();
    }

    public void setArtists(List<Artist> newArtists) {
        artists = newArtists;
    }

    /**
     * A lazy load reads all Artist rows and shuffles them with a new nanoTime seed, so each fresh
     * load gives a different order; later calls return the same list.
     */
    public List<Artist> getArtists() {
        if (artists == null) {
            artists = Artist.listAll(Artist.class);

            long seed = System.nanoTime();
            Collections.shuffle(artists, new Random(seed));
        }
        return artists;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public void delete() {
        // With no list set, every stored Artist row is deleted, not only ones tied to this record.
        if (artists == null) {
            artists = Artist.listAll(Artist.class);
        }
        for (Artist artist : artists) {
            artist.delete();
        }
        super.delete();
    }

    @Override
    public void save() {
        if (artists != null) {
            for (Artist artist : artists) {
                artist.save();
            }
        }
        super.save();
    }

}
