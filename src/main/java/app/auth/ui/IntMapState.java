/*
 * Parcelable holding two ints and a map from string keys to integers. writeToParcel writes
 * startIndex, then endIndex, then the map converted into a Bundle of ints, so a reader must take
 * them in that order.
 */
package app.auth.ui;

import app.parcel.IntMapStateCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Set;

public final class IntMapState implements Parcelable {
    public static final android.os.Parcelable.Creator<IntMapState> CREATOR = new IntMapStateCreator(8);
    public int startIndex;
    public int endIndex;
    public HashMap extras;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel output, int flags) {
        output.writeInt(startIndex);
        output.writeInt(this.endIndex);

        Bundle extraBundle = new Bundle();
        HashMap mapData = extras;

        // Each value is cast to Integer, so a value of any other type fails here, and a null map
        // fails before anything is written.
        for (String key : (Set<String>) mapData.keySet()) {
            Object value = mapData.get(key);
            extraBundle.putInt(key, (Integer) value);
        }

        output.writeBundle(extraBundle);
    }
}
