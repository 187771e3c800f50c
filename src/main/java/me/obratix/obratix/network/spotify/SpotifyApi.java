package me.obratix.obratix.network.spotify;

import mn.d_2;
import mn.r0_2;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import jg.g_2;

import on.a_2;

import qn.c_2;
import qn.e_2;
import qn.f_2;
import qn.i_2;
import qn.k;
import qn.o_2;
import qn.s_2;
import qn.t_2;

public interface SpotifyApi {

    SpotifyApiFactory Companion = SpotifyApiFactory.$$INSTANCE;

    /**
     * This path exists only on the accounts host, so call it on a client from createAuthClient.
     */
    @o_2("api/token")
    @e_2
    d_2<SpotifyToken> getToken(        @i_2("Authorization") String bearer,
                                            @c_2("grant_type") String grantType);

    /**
     * The v1 paths exist only on the api host; use a client from createQueryClient.
     */
    @f_2("v1/search")
    @k("Accept: application/json")
    d_2<SpotifySearchResult> searchArtists(@i_2("Authorization") String bearer,
                                            @t_2("q") String q,
                                            @t_2("type") String type,
                                            @t_2("limit") int limit,
                                            @t_2("offset") int offset);

    @f_2("v1/artists/{id}/related-artists")
    @k("Accept: application/json")
    d_2<Object> getRelatedArtists(    @i_2("Authorization") String bearer,
                                            @s_2("id") String id);

    @f_2("v1/me/playlists")
    @k("Accept: application/json")
    d_2<SpotifyPlaylistPage> getUserPlaylists( @i_2("Authorization") String bearer,
                                                    @t_2("limit") int limit);


    // Companion object
    final class SpotifyApiFactory {
        static final SpotifyApiFactory $$INSTANCE = new SpotifyApiFactory();
        private SpotifyApiFactory(){};

        /**
         * Each relative path is appended to the host root, e.g. v1/search under the api host.
         */
        private static final String BASE_URL_AUTH = System.getProperty("obratix.spotify.accounts.url", "https://accounts.spotify.com/");
        private static final String BASE_URL_QUERY = System.getProperty("obratix.spotify.api.url", "https://api.spotify.com/");

        private static final jg.f_2 gson;
        private static final HttpLoggingInterceptor httpLoggingInterceptor;

        private static final a_2 gsonFactory;

        static {
            // Built once when the class loads and shared by both clients.
            g_2 gsonBuilder = new g_2();
            gsonBuilder.k = 1;
            gson = gsonBuilder.a();
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // Level NONE means the interceptor logs nothing, Authorization headers included.
            interceptor.b = HttpLoggingInterceptor.Level.NONE;
            httpLoggingInterceptor = interceptor;
            gsonFactory = new a_2(gson);
        }


        /**
         * Each call builds a new OkHttpClient with its own connection pool, so keep the returned
         * instance.
         */
        public final SpotifyApi createAuthClient(){

            r0_2 retrofitBuilder = new r0_2();

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            // Must be added before the client is constructed from this builder.
            okHttpClientBuilder.c.add(httpLoggingInterceptor);
            OkHttpClient okHttpClient = new OkHttpClient(okHttpClientBuilder);

            retrofitBuilder.b(BASE_URL_AUTH);
            retrofitBuilder.a(gsonFactory);
            retrofitBuilder.a = okHttpClient;

            Object retro = retrofitBuilder
                    .c()
                    .b(SpotifyApi.class);
            return (SpotifyApi) retro;
        }



        public final SpotifyApi createQueryClient() {

            r0_2 retrofitBuilder = new r0_2();

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.c.add(httpLoggingInterceptor);
            OkHttpClient okHttpClient = new OkHttpClient(okHttpClientBuilder);

            retrofitBuilder.b(BASE_URL_QUERY);
            retrofitBuilder.a(gsonFactory);
            retrofitBuilder.a = okHttpClient;

            Object retro = retrofitBuilder
                    .c()
                    .b(SpotifyApi.class);
            return (SpotifyApi) retro;
        }
    }
}
