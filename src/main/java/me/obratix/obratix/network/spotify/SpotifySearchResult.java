/*
 * Wraps the artists section of a search response. ArtistsPage holds the matched SpotifyArtist list
 * with the paging values limit, offset and total and the next and previous links; every field is
 * final and set through constructors.
 */
package me.obratix.obratix.network.spotify;

import java.util.ArrayList;

public final class SpotifySearchResult {

    /**
     * Non-static inner class, so building one directly needs an enclosing SpotifySearchResult.
     */
    public final class ArtistsPage {
        private final String href;
        /**
         * getItems hands back this stored list, not a copy.
         */
        private final ArrayList<SpotifyArtist> items;
        private final int limit;
        private final String next;
        private final int offset;
        private final String previous;
        private final int total;
        public ArtistsPage(String href, ArrayList<SpotifyArtist> items, int limit, String next, int offset, String previous, int total) {
            this.href = href;
            this.items = items;
            this.limit = limit;
            this.next = next;
            this.offset = offset;
            this.previous = previous;
            this.total = total;
        }

        public final String getHref() {
            return this.href;
        }

        public final ArrayList<SpotifyArtist> getItems() {
            return this.items;
        }

        public final int getLimit() {
            return this.limit;
        }

        public final String getNext() {
            return this.next;
        }

        public final int getOffset() {
            return this.offset;
        }

        public final String getPrevious() {
            return this.previous;
        }

        public final int getTotal() {
            return this.total;
        }
    }

    /**
     * May be null when the decoded JSON has no artists key, because Gson leaves missing fields
     * unset.
     */
    private final ArtistsPage artists;

    public SpotifySearchResult(ArtistsPage artists) {
        this.artists = artists;
    }

    public final ArtistsPage getArtists() {
        return this.artists;
    }
}
