/*
 * Immutable holder for one artist taken from search results: followers, genres, images,
 * identifiers and popularity, all set through the constructor and read back by getters. Gson fills
 * these fields by name when it decodes the search response, so each field name must match its JSON
 * key.
 */
package me.obratix.obratix.network.spotify;

import java.util.ArrayList;

public final class SpotifyArtist {

    /**
     * Non-static inner class, so constructing one directly needs an enclosing SpotifyArtist
     * instance; width and height are taken in that order, unlike the field layout.
     */
    public final class ArtistImage {
        private final int height;
        private final String url;
        private final int width;
        public ArtistImage(int height, int width, String url) {
            this.height = height;
            this.width = width;
            this.url = url;
        }

        public final int getHeight() {
            return this.height;
        }

        public final String getUrl() {
            return this.url;
        }

        public final int getWidth() {
            return this.width;
        }
    }

    /**
     * Also a non-static inner class; total is a long, so follower counts past the int range still
     * fit.
     */
    public final class Followers {
        private final String href;
        private final long total;
        public Followers(String href, long total) {
            this.href = href;
            this.total = total;
        }
        public final String getHref() {
            return this.href;
        }

        public final long getTotal() {
            return this.total;
        }
    }

    private final Followers followers;
    /**
     * getGenres is not provided; the genre list is only reachable through reflection or a decoder.
     */
    private final ArrayList<String> genres;
    private final String href;
    private final String id;
    /**
     * getImages returns this stored list itself, so a caller that changes it changes what this
     * artist reports.
     */
    private final ArrayList<ArtistImage> images;
    private final String name;
    private final int popularity;
    private final String type;
    private final String uri;

    public SpotifyArtist(Followers followers, ArrayList<String> genres, String href, String id, ArrayList<ArtistImage> images, String name, int popularity, String type, String uri) {
        this.followers = followers;
        this.genres = genres;
        this.href = href;
        this.id = id;
        this.images = images;
        this.name = name;
        this.popularity = popularity;
        this.type = type;
        this.uri = uri;
    }

    public final Followers getFollowers() {
        return this.followers;
    }

    public final String getHref() {
        return this.href;
    }

    public final String getId() {
        return this.id;
    }

    public final ArrayList<ArtistImage> getImages() {
        return this.images;
    }

    public final String getName() {
        return this.name;
    }

    public final int getPopularity() {
        return this.popularity;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUri() {
        return this.uri;
    }
}
