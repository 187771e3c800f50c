/*
 * Carries one track through the Realtime Database, which fills the vars by key, and between
 * screens as a Parcelable or Serializable. writeToParcel writes the seven fields in declaration
 * order, and CREATOR reads them back in that order. position is the only Long; the rest are
 * non-null Strings, so the !! in createFromParcel holds for parcels this class wrote.
 */
package me.obratix.obratix.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One track of a playlist, a search result or a user list. The fields are named as the keys of
 * the video nodes in the Realtime Database (ordered by "position") and of the backend's JSON.
 */
data class Video(
    var id: String = "",
    var artist: String = "",
    var album: String = "",
    var position: Long = 0,
    var thumbnail: String = "",
    var track: String = "",
    var trackUri: String = "",
) : Parcelable, java.io.Serializable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(artist)
        dest.writeString(album)
        dest.writeLong(position)
        dest.writeString(thumbnail)
        dest.writeString(track)
        dest.writeString(trackUri)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Video> {
            // The reads must mirror writeToParcel exactly: the fourth value is the Long, and the
            // other six are Strings.
            override fun createFromParcel(source: Parcel) = Video(
                source.readString()!!, source.readString()!!, source.readString()!!, source.readLong(),
                source.readString()!!, source.readString()!!, source.readString()!!,
            )

            override fun newArray(size: Int) = arrayOfNulls<Video>(size)
        }
    }
}
