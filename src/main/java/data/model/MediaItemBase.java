/*
 * Serializable base for named media items with a url, a size and a thumbnail list. The list starts
 * empty and can be replaced. The constructor takes url, height, width, then name. toString shows
 * the concrete class name with url and name.
 */
package data.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class MediaItemBase implements Serializable {
    public final int height;
    public final String name;
    public List thumbnails = Collections.EMPTY_LIST;
    public final String url;
    public final int width;

    public MediaItemBase(String url, int height, int width, String name) {
        this.height = height;
        this.width = width;
        this.url = url;
        this.name = name;
    }

    public String toString() {
        return getClass().getSimpleName() + "[url=\"" + url + "\", name=\"" + name + "\"]";
    }
}
