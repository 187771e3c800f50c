/*
 * Forwards a click to onVideoCheckedChanged with the Video and a flag, both fixed at construction,
 * so each checked state needs its own listener instance.
 */
package hk;

import android.view.View;

import me.obratix.obratix.models.Video;

public final class VideoCallbackClickListener implements View.OnClickListener {
    public final VideoActionListener callback;
    public final boolean flag;
    public final Video video;

    public VideoCallbackClickListener(VideoActionListener videoActionListener, Video video, boolean z) {
        this.callback = videoActionListener;
        this.video = video;
        this.flag = z;
    }

    @Override
    public void onClick(View view) {
        this.callback.onVideoCheckedChanged(this.video, this.flag);
    }
}
