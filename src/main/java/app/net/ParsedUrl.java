package app.net;

import com.google.android.gms.common.api.internal.b1_2;

/**
 * Default HTTP ports for schemes that need one; unknown schemes have no default port. Equality, hashing and
 * toString use the full URL string (urlString).
 */
public final class ParsedUrl {

    public final int port;

    public final String userInfo;

    public final String urlString;

    public ParsedUrl(b1_2 builtUrl) {
        // Scheme matching below is exact and case-sensitive, so "HTTP" gets no default port; a
        // null scheme throws when checked.
        String scheme = (String) builtUrl.c;
        this.userInfo = (String) builtUrl.d;

        int port = builtUrl.b;
        // A port of -1 is replaced by 80 or 443 for http or https; it stays -1 for any other
        // scheme.
        if (port == -1) {
            // Default ports for http and https; other schemes have none
            if (scheme.equals("http")) {
                port = 80;
            } else if (scheme.equals("https")) {
                port = 443;
            } else {
                port = -1;
            }
        }

        this.port = port;
        // equals, hashCode and toString use only this string, so port and userInfo play no part in
        // equality.
        this.urlString = builtUrl.toString();
    }

    /**
     * Accepts both letter cases: 'b' and 'B' both give 11, '7' gives 7, 'g' gives -1.
     */
    public static int hexDigitValue(char c) {
        // Value of a hexadecimal digit, or -1 if c is not one
        if (c >= '0' && c <= '9') {
            return (c - '0');
        } else if (c >= 'a' && c <= 'f') {
            return (c - 'a' + 10);
        } else if (c >= 'A' && c <= 'F') {
            return (c - 'A' + 10);
        } else {
            return -1;
        }
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof ParsedUrl
                && ((ParsedUrl) other).urlString.equals(this.urlString);
    }

    @Override
    public final int hashCode() {
        return urlString.hashCode();
    }

    @Override
    public final String toString() {
        return urlString;
    }
}
