package me.obratix.obratix.network.obratix;

import java.util.concurrent.TimeUnit;

import jg.g_2;
import jg.l_2;

import mn.d_2;
import mn.i_2;
import mn.p0_2;
import mn.r0_2;

import okhttp3.OkHttpClient;
import okhttp3.internal._UtilJvmKt;
import okhttp3.logging.HttpLoggingInterceptor;

import on.a_2;

import qn.f_2;
import qn.k;
import qn.t_2;

import rh.h;

import app.coroutine.c_2;

public interface ObratixApi {

    ObratixApiFactory Companion = ObratixApiFactory.$$INSTANCE;

    /**
     * Same search path as getSearchResult, with a different return form and no Content-Type
     * header.
     */
    @f_2("search")
    h<Object> search(@t_2("query") String query);

    @f_2("search")
    @k({"Content-Type: application/json"})
    Object getSearchResult(@t_2("query") String query,
                                      c_2<? super p0_2<l_2>> p1);

    @f_2("getArtistData")
    d_2<ObratixTopVideos> loadArtistTopVideos(@t_2("artistId") String artistId);

    @f_2("importSpotifyPlaylist")
    d_2<Object> importPlaylist(   @t_2("userId") String userId,
                                @t_2("spotifyUserId") String spotifyUserId,
                                @t_2("spotifyPlaylistId") String spotifyPlaylistId);

    final class ObratixApiFactory {
        static final ObratixApiFactory $$INSTANCE = new ObratixApiFactory();
        private ObratixApiFactory(){};
        /**
         * The trailing slash lets each relative path, such as getArtistData, append after it.
         */
        private final static String BASE_URL = "https://backend.example/";

        private static final HttpLoggingInterceptor httpLoggingInterceptor;
        private static final jg.f_2 gson;
        private static final a_2 gsonFactory;

        static {
            g_2 gsonBuilder = new g_2();
            gsonBuilder.k = 1;
            gson = gsonBuilder.a();
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.b = HttpLoggingInterceptor.Level.NONE;
            httpLoggingInterceptor = interceptor;
            gsonFactory = new a_2(gson);
        }

        /**
         * Builds a fresh OkHttpClient per call, so reuse the returned client.
         */
        public final ObratixApi createClient() {

            r0_2 retrofitBuilder = new r0_2();

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

            // One-minute timeouts
            TimeUnit unit = TimeUnit.MINUTES;
            // All three timeouts get the same minute, far above the OkHttp 10-second defaults that
            // the Spotify clients keep.
            okHttpClientBuilder.s = _UtilJvmKt.b(1L, unit);
            okHttpClientBuilder.u = _UtilJvmKt.b(1L, unit);
            okHttpClientBuilder.t = _UtilJvmKt.b(1L, unit);

            // Logs nothing, since the shared interceptor's level is NONE.
            okHttpClientBuilder.c.add(httpLoggingInterceptor);
            OkHttpClient okHttpClient = new OkHttpClient(okHttpClientBuilder);

            retrofitBuilder.b(BASE_URL);
            retrofitBuilder.a(gsonFactory);

            i_2 fcAdaperfactory = new i_2(1);
            retrofitBuilder.d.add(fcAdaperfactory);

            retrofitBuilder.a = okHttpClient;

            Object retro = retrofitBuilder.c()
                    .b(ObratixApi.class);
            ObratixApi retrofitObratixApi = (ObratixApi) retro;

            return retrofitObratixApi;
        }
    }
}
