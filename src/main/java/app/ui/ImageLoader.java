package app.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.m_2;
import com.bumptech.glide.o_2;

import g7.k;

import me.obratix.obratix.R;

import n7.a0_2;
import n7.n_2;

/**
 * Request options are built once and shared by every load.
 */
public abstract class ImageLoader {

    public static final w7.g_2 defaultOptions;
    public static final w7.g_2 roundOptions;

    static {
        w7.g_2 rOpts = ((w7.g_2) new w7.g_2().e(k.b));
        roundOptions = (w7.g_2) (rOpts.t(new n7.i_2()).r(new a0_2(), true).l(R.drawable.round_icon_banner));

        w7.g_2 dOpts = ((w7.g_2) new w7.g_2().e(k.b));
        defaultOptions = (w7.g_2) (dOpts.i(n_2.d, new n7.g_2()).r(new a0_2(), true).l(R.drawable.default_dark_horizontal));
    }

    public static void loadImage(ImageView imageView, String url, boolean isRound) {
        try {
            final w7.g_2 options = isRound ? roundOptions : defaultOptions;
            // Uses the application context, so a load is not tied to the lifetime of the view's
            // activity.
            o_2 requestManager = com.bumptech.glide.b_2.c(imageView.getContext().getApplicationContext());
            new m_2(requestManager.a, requestManager, Drawable.class, requestManager.b).B(url).a(options).z(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
