/*
 * Turns three callback styles into the resumption of one cancellable continuation: a Play Services
 * task, a Retrofit call and a Firebase value listener. Each path ends by resuming, failing or
 * cancelling that continuation, and a continuation can only be resumed once, so an instance should
 * serve a single request. The database path converts artist records into at most 50 randomly
 * chosen browsable media items.
 */
package app.playback

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.CancellableContinuation
import me.obratix.obratix.models.Artist
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// Resumes the continuation from a database read, an HTTP call or a Play Services task
class MediaCallbackAdapter(val continuation: CancellableContinuation<Any?>) :
    ValueEventListener, Callback<Any?>,
    OnCompleteListener<Any?> {

    /**
     * The exception is checked before cancellation. Only a task that has no exception and is not
     * cancelled yields its result, and that result may be null.
     */
    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        if (exception != null) {
            continuation.resumeWithException(exception)
        } else if (task.isCanceled()) {
            // Cancels the waiting coroutine without a cause.
            continuation.cancel(null)
        } else {
            continuation.resume(task.result)
        }
    }

    /**
     * Failures that happen before any response is received are passed through unchanged.
     */
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        continuation.resumeWithException(t);
    }

    /**
     * A successful response with a body resumes with that body. A successful response with an
     * empty body fails with a KotlinNullPointerException that names the interface method, read
     * from the request's Invocation tag. Any other status fails with HttpException.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        if (response.isSuccessful) {
            response.body()?.let {
                continuation.resume(it)
            } ?: continuation.resumeWithException(
                call.request().tag(Invocation::class)!!.let { invocation ->
                    KotlinNullPointerException(
                        "Response from " + invocation.method().declaringClass.name + "." + invocation.method().name +
                            " was null but response body type was declared as non-null"
                    )
                }
            )
        } else {
            continuation.resumeWithException(
                HttpException(response)
            )
        }
    }

    /**
     * Each child is read as an Artist, and children that deserialize to null are skipped. A
     * missing snapshot leaves the list empty, so the coroutine resumes with an empty list.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        var list = arrayListOf<Artist>()

        if (snapshot.exists()) {
            snapshot.children.forEach { snap ->
                val song = snap.getValue(Artist::class.java)
                if (song != null) {
                    list.add(song)
                }
            }
        }

        // The copy is shuffled and then take(50) caps the result. With 120 artists, a random 50
        // are sent. With 30 artists, all 30 are sent in random order.
        val shuffled = list.toMutableList()
        shuffled.shuffle()
        val latest: List<MediaItemData> =
            shuffled.take(50).map { song ->

                val bundle = Bundle()
                bundle.putInt(
                    "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT",
                    1,
                )

                // The media id is "artist_" followed by the artistId, so artistId 7 gives
                // artist_7. The metadata repeats the same id, title and image, so both halves of
                // the pair describe the same artist.
                val mediaDescription = MediaDescriptionCompat.Builder()
                    .setMediaId("artist_${song.artistId}")
                    .setTitle(song.artist)
                    .setIconUri(Uri.parse(song.url))
                    .setExtras(bundle)
                    .build()

                return@map MediaItemData(
                    MediaItem(mediaDescription, MediaItem.FLAG_BROWSABLE),
                    MediaMetadataCompat.Builder().apply {
                        putString(
                            MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "artist_${song.artistId}"
                        )
                        putString(
                            MediaMetadataCompat.METADATA_KEY_TITLE, song.artist
                        )
                        putString(
                            MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                            song.url
                        )
                    }.build()
                )
            }
        // The continuation is typed Any?, so the awaiting side must cast this back to a list of
        // MediaItemData.
        continuation.resume(latest)
    }

    /**
     * A cancelled or denied read resumes normally with an empty list, so callers see no artists
     * instead of an exception.
     */
    override fun onCancelled(error: DatabaseError) {
        continuation.resume(emptyList<MediaItemData>())
    }
}
