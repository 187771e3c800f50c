package app.recentlyplayed

import app.dispatch2.ValueDispatcher
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import java.lang.reflect.Type
import java.util.ArrayList
import me.obratix.obratix.models.Video

class RecentlyPlayedRepository(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("recently_played_cache", Context.MODE_PRIVATE)
    val gson = Gson()
    val apiClient = FirebaseDatabase.getInstance()

    fun add(user: FirebaseUser?, video: Video) {
        var video = video
        // The play time is kept as the position the recent list is ordered by.
        video = video.copy(position = System.currentTimeMillis())
        // Copied into a mutable list, since loadVideos may return the shared empty list.
        val videos: MutableList<Video?> = ArrayList(loadVideos())
        val sameVideo = ValueDispatcher(video, 11)
        videos.removeAll { sameVideo(it) == true }
        videos.add(video)
        if (videos.size > 1) {
            // Most recently played first.
            videos.sortByDescending { it?.position }
        }
        // Keep at most the 50 most relevant entries
        if (videos.size > 50) {
            val trimmedList = videos.take(50)
            videos.clear()
            videos.addAll(trimmedList)
        }
        val json = gson.toJson(videos)
        prefs.edit().putString("cached_videos", json).apply()
        // Runs after the local save is queued, so a remote failure never loses the local entry.
        user?.let { saveRemote(it, video) }
    }

    fun loadVideos(): List<Video?> {
        // A missing or unparsable cache yields an empty list, so the next add overwrites it.
        val json = prefs.getString("cached_videos", null) ?: return emptyList()
        val type: Type = ListTypeToken().type
        try {
            return gson.fromJson<MutableList<Video?>?>(json, type)!!
        } catch (e: Exception) {
            Log.e("RecentlyPlayedRepository", "Error parsing local videos: " + e.message)
            return emptyList()
        }
    }

    fun saveRemote(user: FirebaseUser, video: Video) {
        try {
            // Keyed by video id, so replaying a video overwrites its remote entry; a failed
            // write is only logged.
            apiClient.reference.child("user-music").child(user.uid).child("recently-played").child(video.id)
                .setValue(video)
        } catch (e: Exception) {
            Log.e("RecentlyPlayedRepository", "Error saving to remote: " + e.message)
        }
    }
}
