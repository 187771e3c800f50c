/*
 * Serializable record of one image: its url, pixel size and a resolution level. toString shows the
 * level by name through Helpers.
 */
package data.model;

import support.Helpers;
import java.util.Objects;

import java.io.Serializable;

public final class Image implements Serializable {

    public final int height;
    public final String url;
    public final int width;

    /**
     * A priority code shown through Helpers.getPriorityName. The constructor accepts any int.
     */
    public final int resolutionLevel;

    public Image(final int height, final String url, final int width, final int resolutionLevel) {
        this.url = url;
        this.height = height;
        this.width = width;
        Objects.requireNonNull(resolutionLevel, "estimatedResolutionLevel is null");
        this.resolutionLevel = resolutionLevel;
    }

    @Override
    public String toString() {
        return "Image {url=" + url + ", height=" + height + ", width=" + width
                + ", estimatedResolutionLevel=" + Helpers.getPriorityName(resolutionLevel) + "}";
    }
}
