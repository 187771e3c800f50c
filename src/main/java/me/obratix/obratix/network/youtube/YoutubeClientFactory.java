package me.obratix.obratix.network.youtube;

import converter.JsonConverterFactory;

import json.JsonSerializer;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import rest.CallAdapterFactory;
import rest.RetrofitBuilder;
import rest.StringConverterFactory;

/**
 * Singleton with a private constructor; the one instance is reached through YoutubeApi.Companion.
 */
public final class YoutubeClientFactory {

    static final YoutubeClientFactory $$INSTANCE = new YoutubeClientFactory();

    private YoutubeClientFactory() {}

    /**
     * Each call builds a new serializer, HTTP client and builder; nothing is cached between calls.
     */
    public final YoutubeApi create() {

        CallAdapterFactory callAdapterFactory = new CallAdapterFactory(2);

        JsonSerializer jsonSerializer = new JsonSerializer();

        JsonConverterFactory jsonConverterFactory = new JsonConverterFactory(jsonSerializer);

        // With level NONE the interceptor is in the chain but logs no request or response data.
        HttpLoggingInterceptor.Level searchLevel = HttpLoggingInterceptor.Level.NONE;

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.level(searchLevel);

        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        RetrofitBuilder retrofit = new RetrofitBuilder();
        // Every relative path in YoutubeApi is resolved against this base.
        retrofit.baseUrl("https://www.googleapis.com/");

        StringConverterFactory stringConverterFactory = new StringConverterFactory(1);

        retrofit.callAdapterFactories.add(stringConverterFactory);
        // callAdapterFactory is added before jsonConverterFactory, so it sits first in the
        // converter list.
        retrofit.addConverterFactory(callAdapterFactory);
        retrofit.addConverterFactory(jsonConverterFactory);
        retrofit.callFactory = okClient;

        // The created service is never returned; this method always ends in a ClassCastException.
        retrofit.build().create(YoutubeApi.class).getClass();
        throw new ClassCastException();
    }

}
