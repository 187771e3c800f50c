/*
 * Carries a genre or mood between screens. writeToParcel writes the four fields in one fixed order
 * (id, title, thumbnail, position), and CREATOR reads them back in that order, so the two must
 * change together or every later field shifts.
 */
package me.obratix.obratix.models

import android.os.Parcel
import android.os.Parcelable

/** A genre or mood node of the Realtime Database; its playlists lie under its id. */
data class Genre(
    var id: String = "",
    var title: String = "",
    var thumbnail: String? = null,
    var position: Long = 0,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(thumbnail)
        dest.writeLong(position)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Genre> {
            // id and title are always written from non-null strings, so the !! holds for parcels
            // this class wrote; thumbnail is read as nullable.
            override fun createFromParcel(source: Parcel) =
                Genre(source.readString()!!, source.readString()!!, source.readString(), source.readLong())

            override fun newArray(size: Int) = arrayOfNulls<Genre>(size)
        }
    }
}
