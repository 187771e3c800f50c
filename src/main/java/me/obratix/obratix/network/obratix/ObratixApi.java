/*
 * Retrofit description of the backend's search, artist-video and playlist-import endpoints, plus a
 * factory reached through Companion that builds the client. The factory's static block sets up one
 * lenient Gson converter and a logging interceptor at level NONE, shared by every client it
 * creates. createClient builds a fresh OkHttp client with one-minute timeouts and takes the base
 * URL from a system property or the default. It adds the RxJava2 adapter so search can return an
 * Observable, and posts callbacks through the main looper.
 */
package me.obratix.obratix.network.obratix;

import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import kotlin.coroutines.Continuation;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface ObratixApi {

    ObratixApiFactory Companion = ObratixApiFactory.$$INSTANCE;

    /**
     * Relies on the RxJava2 call adapter added in createClient; without it Retrofit cannot build a
     * call for this return type.
     */
    @GET("search")
    Observable<Object> search(@Query("query") String query);

    /**
     * The trailing Continuation parameter and Object return let Retrofit treat this as a
     * suspending call that resumes with the full Response, status and headers included.
     */
    @GET("search")
    @Headers({"Content-Type: application/json"})
    Object getSearchResult(@Query("query") String query,
                                      Continuation<? super Response<JsonObject>> p1);

    @GET("getArtistData")
    Call<ObratixTopVideos> loadArtistTopVideos(@Query("artistId") String artistId);

    /**
     * All three identifiers go out as query parameters on a GET; with Object as the body type,
     * Gson decodes the reply into generic maps and lists.
     */
    @GET("importSpotifyPlaylist")
    Call<Object> importPlaylist(   @Query("userId") String userId,
                                @Query("spotifyUserId") String spotifyUserId,
                                @Query("spotifyPlaylistId") String spotifyPlaylistId);

    final class ObratixApiFactory {
        static final ObratixApiFactory $$INSTANCE = new ObratixApiFactory();
        private ObratixApiFactory(){};
        private final static String BASE_URL = "https://backend.example/";

        private static final HttpLoggingInterceptor httpLoggingInterceptor;
        private static final Gson gson;
        private static final GsonConverterFactory gsonFactory;

        static {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Lenient parsing lets Gson accept JSON that strict mode would reject.
            gsonBuilder.setLenient();
            gson = gsonBuilder.create();
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // Level NONE keeps the shared interceptor silent for every client built from this
            // factory.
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
         * Each call builds a new OkHttp client and Retrofit instance, so repeated calls do not
         * share a connection pool.
         */
        public final ObratixApi createClient() {

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

            // One-minute timeouts
            TimeUnit unit = TimeUnit.MINUTES;
            okHttpClientBuilder.connectTimeout(1L, unit);
            okHttpClientBuilder.readTimeout(1L, unit);
            okHttpClientBuilder.writeTimeout(1L, unit);

            okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
            OkHttpClient okHttpClient = okHttpClientBuilder.build();

            // When the obratix.backend.url system property is set it replaces BASE_URL; Retrofit
            // requires either value to end in a slash.
            retrofitBuilder.baseUrl(System.getProperty("obratix.backend.url", BASE_URL));
            retrofitBuilder.addConverterFactory(gsonFactory);

            RxJava2CallAdapterFactory fcAdaperfactory = RxJava2CallAdapterFactory.create();
            retrofitBuilder.addCallAdapterFactory(fcAdaperfactory);

            retrofitBuilder.client(okHttpClient);
            retrofitBuilder.callbackExecutor(MAIN_THREAD);

            Object retro = retrofitBuilder.build()
                    .create(ObratixApi.class);
            ObratixApi retrofitObratixApi = (ObratixApi) retro;

            return retrofitObratixApi;
        }
    }
}
