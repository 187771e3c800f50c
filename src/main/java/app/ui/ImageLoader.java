/*
 * Loads a URL into an ImageView with Glide, using one of two option sets built once. One is
 * circle-cropped with a round placeholder and the other center-cropped with a horizontal
 * placeholder, and both cache all variants on disk.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;


import me.obratix.obratix.R;


public abstract class ImageLoader {

    public static final RequestOptions defaultOptions;
    public static final RequestOptions roundOptions;

    static {
        RequestOptions rOpts = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        roundOptions = rOpts.circleCrop().placeholder(R.drawable.round_icon_banner);

        RequestOptions dOpts = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        defaultOptions = dOpts.centerCrop().placeholder(R.drawable.default_dark_horizontal);
    }

    public static void loadImage(ImageView imageView, String url, boolean isRound) {
        try {
            final RequestOptions options = isRound ? roundOptions : defaultOptions;
            // The application context ties the request to the app's lifecycle rather than to the
            // view's activity; any exception thrown here is printed and swallowed.
            Glide.with(imageView.getContext().getApplicationContext()).load(url).apply(options).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
