/*
 * One page of the user's playlists as decoded from the playlists endpoint: the items plus limit,
 * offset, total and the next and previous links. Fields start null or zero until decoding or the
 * setters fill them; next and previous have plain setters while the rest carry the $app suffix.
 */
package me.obratix.obratix.network.spotify;

import java.util.ArrayList;

public final class SpotifyPlaylistPage {
  private ArrayList<SpotifyPlaylist> items;
  private long limit;
  private String next;
  private long offset;
  private String previous;
  private long total;

  public final ArrayList<SpotifyPlaylist> getItems() {
    return this.items;
  }

  public final void setItems$app(ArrayList<SpotifyPlaylist> p) {
    this.items = p;
  }

  public final long getLimit() {
    return this.limit;
  }

  public final void setLimit$app(long p) {
    this.limit = p;
  }

  public final String getNext() {
    return this.next;
  }

  public final void setNext(String p) {
    this.next = p;
  }

  public final long getOffset() {
    return this.offset;
  }

  public final void setOffset$app(long p) {
    this.offset = p;
  }

  public final String getPrevious() {
    return this.previous;
  }

  public final void setPrevious(String p) {
    this.previous = p;
  }

  public final long getTotal() {
    return this.total;
  }

  public final void setTotal$app(long p) {
    this.total = p;
  }
}
