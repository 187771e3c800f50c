/*
 * Builds a Retrofit client for the current Spotify user's playlists. createQueryClient takes the
 * base URL from a system property, or Spotify's public API host when it is unset. Gson decodes
 * each page, and the RxJava2 adapter returns it as an Observable that runs the request on each
 * subscribe.
 */
package me.obratix.obratix.network.spotify

import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

/** Spotify's Web API as the standalone import screen calls it, with pages as Observables. */
interface SpotifyApiClient {

    @GET("v1/me/playlists")
    @Headers("Accept: application/json")
    fun getUserPlaylists(@Header("Authorization") bearer: String, @Query("limit") limit: Int): Observable<SpotifyPlaylistPage>

    companion object {
        fun createQueryClient(): SpotifyApiClient = Retrofit.Builder()
            .baseUrl(System.getProperty("obratix.spotify.api.url", "https://api.spotify.com/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(SpotifyApiClient::class.java)
    }
}
