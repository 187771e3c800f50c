/*
 * Describes the backend to Retrofit. createClient builds a client whose relative paths resolve
 * against a base URL taken from a system property, or from a fixed default when the property is
 * absent. Gson turns response bodies into objects, and the RxJava2 adapter wraps the import call
 * in an Observable.
 */
package me.obratix.obratix.network.obratix

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * The backend as the standalone search and import screens call it: the paths of ObratixApi, with
 * a suspend search and imports as Observables.
 */
interface ObratixApiClient {

    /**
     * A non-2xx reply doesn't throw; it comes back as a Response with a null body, so callers
     * check isSuccessful. Network failures throw from the suspend call.
     */
    @GET("search")
    @Headers("Content-Type: application/json")
    suspend fun getSearchResult(@Query("query") query: String): Response<JsonObject>

    /**
     * The Observable is cold: the request runs on each subscribe, then emits one ImportResponse
     * and completes, or emits the error.
     */
    @GET("importSpotifyPlaylist")
    fun importPlaylist(
        @Query("userId") userId: String,
        @Query("spotifyUserId") spotifyUserId: String,
        @Query("spotifyPlaylistId") spotifyPlaylistId: String,
    ): Observable<ImportResponse>

    companion object {
        // Retrofit rejects a base URL that doesn't end in a slash, so a property value without one
        // fails here.
        fun createClient(): ObratixApiClient = Retrofit.Builder()
            .baseUrl(System.getProperty("obratix.backend.url", "https://backend.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ObratixApiClient::class.java)
    }
}
