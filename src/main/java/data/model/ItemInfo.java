/*
 * Read access to an item's name, url and thumbnails. MultiExtractor.extract takes this as its
 * input type.
 */
package data.model;

import java.util.List;

public interface ItemInfo {
    String getName();

    String getUrl();

    List getThumbnails();
}
