/*
 * Holds one playlist for two uses: the Realtime Database fills it through the no-argument
 * constructor that the defaults provide, and screens pass it between each other as a Parcelable or
 * Serializable. writeToParcel writes the eleven fields in declaration order, and createFromParcel
 * reads them back in that same order.
 */
package me.obratix.obratix.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A playlist node of the Realtime Database, or one the app builds for a list of videos (search
 * results, favorites, recently played). category tells where it comes from: "user", "youtube",
 * "recent", "recommendation", ...
 */
data class Playlist @JvmOverloads constructor(
    var id: String = "",
    var name: String = "",
    var info: String = "",
    var playlistUri: String = "",
    var thumbnail: String = "",
    var category: String = "",
    var author: String = "",
    var position: Long = 0,
    var videoCount: Int = 0,
    var youtubePlaylistId: String? = null,
    // When the user followed the playlist, negated so that later follows sort first.
    var timestamp: Long = 0,
) : Parcelable, java.io.Serializable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(info)
        dest.writeString(playlistUri)
        dest.writeString(thumbnail)
        dest.writeString(category)
        dest.writeString(author)
        dest.writeLong(position)
        dest.writeInt(videoCount)
        dest.writeString(youtubePlaylistId)
        dest.writeLong(timestamp)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Playlist> {
            // Every String except youtubePlaylistId is read with !!, which holds because
            // writeToParcel wrote non-null values for them. Reordering either side shifts every
            // later field, such as position being read where videoCount was written.
            override fun createFromParcel(source: Parcel) = Playlist(
                source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!,
                source.readString()!!, source.readString()!!, source.readString()!!, source.readLong(),
                source.readInt(), source.readString(), source.readLong(),
            )

            override fun newArray(size: Int) = arrayOfNulls<Playlist>(size)
        }
    }
}
