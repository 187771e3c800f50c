/*
 * Artist record in which every field has a default, which gives the no-argument constructor the
 * database mapper needs. It can also be written to and rebuilt from a Parcel.
 */
package me.obratix.obratix.models

import android.os.Parcel
import android.os.Parcelable

/**
 * An artist node of the Realtime Database (its top videos lie under artists-data/<artistId>), or
 * one made from a Spotify search result. url is its picture.
 */
data class Artist(
    var artistId: String = "",
    var artist: String = "",
    var artistUri: String = "",
    var category: String = "",
    var url: String = "",
    var position: Long = 0,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in declaration order, and CREATOR reads them back in the same order,
        // so a new field must go at the same place in both.
        dest.writeString(artistId)
        dest.writeString(artist)
        dest.writeString(artistUri)
        dest.writeString(category)
        dest.writeString(url)
        dest.writeLong(position)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Artist> {
            // The !! does not fail for parcels written by writeToParcel, since every string it
            // writes is non-null.
            override fun createFromParcel(source: Parcel) = Artist(
                source.readString()!!, source.readString()!!, source.readString()!!,
                source.readString()!!, source.readString()!!, source.readLong(),
            )

            override fun newArray(size: Int) = arrayOfNulls<Artist>(size)
        }
    }
}
