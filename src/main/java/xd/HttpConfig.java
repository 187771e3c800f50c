/*
 * A single static slot: install stores the client that getDownloader returns, a later install
 * replaces it, and before any install getDownloader returns null.
 */
package xd;

import ed.ViewBindings;

/** Holds the downloader that the app installs at start and the extractor fetches through. */
public final class HttpConfig {
    private static ViewBindings downloader;

    private HttpConfig() {
    }

    public static void install(ViewBindings client) {
        downloader = client;
    }

    public static ViewBindings getDownloader() {
        return downloader;
    }
}
