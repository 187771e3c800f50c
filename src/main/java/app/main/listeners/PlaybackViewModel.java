/*
 * View model holding the current playlist, the selected position and the selected item as
 * LiveData. playbackState and index are the same objects as tracks and currentIndex, so observers
 * of either name see the same updates.
 */
package app.main.listeners;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.List;

public final class PlaybackViewModel extends ViewModel {
    public final MutableLiveData playbackState;
    public final MutableLiveData tracks;
    public final MutableLiveData currentIndex;
    public final MutableLiveData index;
    public final MutableLiveData isPlaying;


    public PlaybackViewModel() {
        MutableLiveData mutableLiveData = new MutableLiveData();

        this.isPlaying = mutableLiveData;
        new MutableLiveData(false);

        this.tracks = new MutableLiveData(Collections.emptyList());
        this.playbackState = tracks;
        this.currentIndex = new MutableLiveData(0);
        this.index = currentIndex;

    }

    public final void setPlaylist(int index, List<?> items) {

        tracks.setValue(items);
        currentIndex.setValue(index);
        // The item is stored only when the index falls inside the list; for example, index 3 with
        // 3 items stores the list and index but leaves isPlaying unchanged.
        if (!items.isEmpty() && index >= 0 && index < items.size()) {
            isPlaying.setValue(items.get(index));
        }
    }

}
