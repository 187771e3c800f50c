/*
 * Retrofit description of Spotify's token, artist-search, related-artists and
 * current-user-playlists endpoints, with a factory reached through Companion. getToken's path
 * resolves only against the accounts host, so it must be called on a client from createAuthClient.
 * The other three target the Web API host and need createQueryClient. Both builders share one
 * lenient Gson converter and a silent logging interceptor, create a fresh OkHttp client per call,
 * let a system property replace the base URL and deliver callbacks on the main looper.
 */
package me.obratix.obratix.network.spotify;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SpotifyApi {

    SpotifyApiFactory Companion = SpotifyApiFactory.$$INSTANCE;

    /**
     * Sends grant_type as a form field; the caller supplies the whole Authorization header value,
     * so any scheme prefix must already be in the string.
     */
    @POST("api/token")
    @FormUrlEncoded
    Call<SpotifyToken> getToken(        @Header("Authorization") String bearer,
                                            @Field("grant_type") String grantType);

    /**
     * limit and offset select which slice of matches comes back; the body is decoded into
     * SpotifySearchResult, whose artists page holds them.
     */
    @GET("v1/search")
    @Headers("Accept: application/json")
    Call<SpotifySearchResult> searchArtists(@Header("Authorization") String bearer,
                                            @Query("q") String q,
                                            @Query("type") String type,
                                            @Query("limit") int limit,
                                            @Query("offset") int offset);

    /**
     * The artist id fills the {id} path segment, and Retrofit URL-encodes it; the body is decoded
     * into generic maps and lists.
     */
    @GET("v1/artists/{id}/related-artists")
    @Headers("Accept: application/json")
    Call<Object> getRelatedArtists(    @Header("Authorization") String bearer,
                                            @Path("id") String id);

    /**
     * Only a limit is sent, so no offset is requested; the returned page carries next, offset and
     * total for paging further.
     */
    @GET("v1/me/playlists")
    @Headers("Accept: application/json")
    Call<SpotifyPlaylistPage> getUserPlaylists( @Header("Authorization") String bearer,
                                                    @Query("limit") int limit);


    // Companion object
    final class SpotifyApiFactory {
        static final SpotifyApiFactory $$INSTANCE = new SpotifyApiFactory();
        private SpotifyApiFactory(){};

        /**
         * Both base URLs end in a slash, which Retrofit requires before resolving the relative
         * endpoint paths.
         */
        private static final String BASE_URL_AUTH = "https://accounts.spotify.com/";
        private static final String BASE_URL_QUERY = "https://api.spotify.com/";

        private static final Gson gson;
        private static final HttpLoggingInterceptor httpLoggingInterceptor;

        private static final GsonConverterFactory gsonFactory;

        static {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setLenient();
            gson = gsonBuilder.create();
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            httpLoggingInterceptor = interceptor;
            gsonFactory = GsonConverterFactory.create(gson);
        }


        /**
         * Callbacks run on the main thread, as Retrofit runs them on Android; on a JVM host such
         * as Robolectric it would otherwise call back on OkHttp's threads.
         */
        private static final java.util.concurrent.Executor MAIN_THREAD =
                command -> new android.os.Handler(android.os.Looper.getMainLooper()).post(command);

        /**
         * Unlike ObratixApi's client, no timeouts are set here, so OkHttp's defaults apply.
         */
        public final SpotifyApi createAuthClient(){

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
            OkHttpClient okHttpClient = okHttpClientBuilder.build();

            // The obratix.spotify.accounts.url system property, when set, replaces the accounts
            // host and must also end in a slash.
            retrofitBuilder.baseUrl(System.getProperty("obratix.spotify.accounts.url", BASE_URL_AUTH));
            retrofitBuilder.addConverterFactory(gsonFactory);
            retrofitBuilder.client(okHttpClient);
            retrofitBuilder.callbackExecutor(MAIN_THREAD);

            Object retro = retrofitBuilder
                    .build()
                    .create(SpotifyApi.class);
            return (SpotifyApi) retro;
        }



        /**
         * Same setup as createAuthClient except for the host; requests from this client go to the
         * Web API base URL.
         */
        public final SpotifyApi createQueryClient() {

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
            OkHttpClient okHttpClient = okHttpClientBuilder.build();

            // The obratix.spotify.api.url property overrides the Web API host under the same
            // trailing-slash rule.
            retrofitBuilder.baseUrl(System.getProperty("obratix.spotify.api.url", BASE_URL_QUERY));
            retrofitBuilder.addConverterFactory(gsonFactory);
            retrofitBuilder.client(okHttpClient);
            retrofitBuilder.callbackExecutor(MAIN_THREAD);

            Object retro = retrofitBuilder
                    .build()
                    .create(SpotifyApi.class);
            return (SpotifyApi) retro;
        }
    }
}
