/*
 * Callbacks through which video rows report user actions on a Video, such as menu choices and
 * check changes, to the screen hosting them.
 */
package hk;

import me.obratix.obratix.models.Video;

public interface VideoActionListener {
    void onVideoAdded(Video video);

    void onVideoShare(Video video);

    void onVideoDetails(Video video);

    void onVideoRemoveFavorite(Video video);

    void onVideoCheckedChanged(Video video, boolean checked);

    void onVideoRemoved(Video video, int position);

    void onVideoPlay(Video video);

    void onVideoOptions(Video video);
}
