/*
 * Access-token response from the accounts host; the snake_case field names match the JSON keys
 * Gson decodes by name, and expires_in is a lifetime in seconds.
 */
package me.obratix.obratix.network.spotify;

public final class SpotifyToken {

    private final String access_token;
    private final int expires_in;
    private final String token_type;

    /**
     * Argument order differs from the field layout: the token type comes before the expiry.
     */
    public SpotifyToken(String accessToken,
                        String tokenType,
                        int expiresIn) {
        this.access_token = accessToken;
        this.token_type = tokenType;
        this.expires_in = expiresIn;
    }

    public final String getAccess_token() {
        return this.access_token;
    }

    public final int getExpires_in() {
        return this.expires_in;
    }

    public final String getToken_type() {
        return this.token_type;
    }
}
