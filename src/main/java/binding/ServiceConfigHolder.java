/*
 * One class holds the views of either layout, so what each general field means depends on kind.
 * For kind 11, lottieView is the not-found animation, imageView the image and contentView the
 * text.
 */
package binding;

import android.view.View;

/**
 * The views of a screen with a progress bar, looked up once when the view is created. kind tells
 * the layout: 10 fragment_spotify_import (progress bar, import button, its frame, the playlist
 * list); 11 fragment_youtube_search (progress bar, not-found animation, image and text).
 */
public final class ServiceConfigHolder {
    public final View root;
    public final View progressBar;
    public final View lottieView;
    public final View imageView;
    public final View contentView;
    /**
     * Code should check kind before treating the other fields as a particular view.
     */
    public final int kind;

    public ServiceConfigHolder(View root, View progressBar, View lottieView, View imageView, View contentView, int kind) {
        this.root = root;
        this.progressBar = progressBar;
        this.lottieView = lottieView;
        this.imageView = imageView;
        this.contentView = contentView;
        this.kind = kind;
    }
}
