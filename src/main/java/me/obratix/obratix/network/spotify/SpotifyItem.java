/*
 * Mutable id, type and uri for one Spotify object, left null until the $app setters or a JSON
 * decoder fill them.
 */
package me.obratix.obratix.network.spotify;

public final class SpotifyItem {
  private String id;
  private String type;
  private String uri;

  public final String getId() {
    return this.id;
  }

  public final void setId$app(String p) {
    this.id = p;
  }

  public final String getType() {
    return this.type;
  }

  public final void setType$app(String p) {
    this.type = p;
  }

  public final String getUri() {
    return this.uri;
  }

  public final void setUri$app(String p) {
    this.uri = p;
  }
}
