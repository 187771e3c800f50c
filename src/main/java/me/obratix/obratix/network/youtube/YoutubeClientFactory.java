/*
 * Builds a Retrofit implementation of YoutubeApi rooted at the Google APIs host. It uses RxJava2
 * call adaptation, scalar and Gson body conversion, and an OkHttp client carrying a logging
 * interceptor. Each create call assembles fresh converters, a fresh client and a fresh Retrofit
 * instance, so a caller that wants one shared client must keep the result.
 */
package me.obratix.obratix.network.youtube;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class YoutubeClientFactory {

    /**
     * Single instance reached through YoutubeApi.Companion; the private constructor keeps it the
     * only one.
     */
    static final YoutubeClientFactory $$INSTANCE = new YoutubeClientFactory();

    private YoutubeClientFactory() {}

    public final YoutubeApi create() {

        ScalarsConverterFactory scalarsConverterFactory = ScalarsConverterFactory.create();

        Gson jsonSerializer = new Gson();

        GsonConverterFactory jsonConverterFactory = GsonConverterFactory.create(jsonSerializer);

        // At level NONE the interceptor logs nothing; raising the level here turns on request and
        // response logging.
        HttpLoggingInterceptor.Level searchLevel = HttpLoggingInterceptor.Level.NONE;

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(searchLevel);

        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        Retrofit.Builder retrofit = new Retrofit.Builder();
        // Relative endpoint paths resolve against this base, which needs its trailing slash for
        // Retrofit to accept it.
        retrofit.baseUrl("https://www.googleapis.com/");

        RxJava2CallAdapterFactory rxCallAdapterFactory = RxJava2CallAdapterFactory.create();

        retrofit.addCallAdapterFactory(rxCallAdapterFactory);
        // scalarsConverterFactory is added before jsonConverterFactory, so it sits first in the
        // converter list.
        retrofit.addConverterFactory(scalarsConverterFactory);
        retrofit.addConverterFactory(jsonConverterFactory);
        retrofit.client(okClient);

        return retrofit.build().create(YoutubeApi.class);
    }

}
