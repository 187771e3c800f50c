/*
 * Runs ObratixApi's client against a local backend: the search endpoint's JSON is read as the
 * search screen reads it, and the artist-top endpoint parses into videos, with a 404 for an
 * unknown artist.
 */
package me.obratix.obratix.network

import kotlinx.coroutines.runBlocking
import me.obratix.obratix.models.Video
import me.obratix.obratix.network.obratix.ObratixApi
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import servers.BackendServer

class ObratixApiTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The URL is set before any test calls createClient, and BeforeClass runs once, ahead
            // of every test here.
            System.setProperty("obratix.backend.url", BackendServer.start())
        }
    }

    @Test
    fun searchReturnsTheVideosMatchingTheQuery() {
        val api = ObratixApi.Companion.createClient()
        val response = runBlocking { api.getSearchResult("lights") }
        // Read as the search screen reads it: id, channel and title of each entry of "videos".
        val videos = response.body()!!.getAsJsonArray("videos").map {
            val item = it.asJsonObject
            val id = item["id"].asString
            // The thumbnail follows YouTube's img.youtube.com/vi/<id>/0.jpg pattern; only track
            // and artist are compared.
            Video(id, item["channel"].asString, "", 0, "https://img.youtube.com/vi/$id/0.jpg", item["title"].asString, "")
        }
        assertEquals(listOf("Northern Lights", "Harbour Lights", "City of Lights"), videos.map { it.track })
        assertEquals(listOf("Aster Lane", "The Low Tides", "Mira Okafor"), videos.map { it.artist })
    }

    @Test
    fun artistTopVideosParseIntoVideosInTheirOrder() {
        val top = ObratixApi.Companion.createClient().loadArtistTopVideos("aster-lane").execute().body()!!
        assertEquals(listOf("Paper Boats", "Northern Lights"), top.videos.map { it.track })
        // Positions arrive as longs, 1 and 2, in the order the backend sends them.
        assertEquals(listOf(1L, 2L), top.videos.map { it.position })
        assertEquals("https://www.youtube.com/watch?v=bk0000002", top.videos[0].trackUri)
        // For an unknown artist the call hands back the HTTP status instead of a parsed body.
        assertEquals(404, ObratixApi.Companion.createClient().loadArtistTopVideos("nobody").execute().code())
    }
}
