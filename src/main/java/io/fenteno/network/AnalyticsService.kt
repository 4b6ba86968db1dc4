/*
 * Builds the analytics Retrofit client. A 50 MB disk Cache backs an OkHttp client with fixed
 * timeouts, an event listener and interceptors, and Retrofit wraps that client with the tracking
 * base URL and a JSON converter. reset() rebuilds everything and reads the environment URL again,
 * but keeps the same cache.
 */
package io.fenteno.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import io.fenteno.ext.Fenteno
import io.fenteno.managers.PLYManager
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class AnalyticsService(
    private val networkInterceptor: NetworkInterceptor,
    private val analyticsInterceptor: AnalyticsInterceptor
    ) {

    /**
     * One Cache owns the directory, shared by the clients that reset() builds.
     */
    private val cache = Cache(File(PLYManager.context.cacheDir, "fenteno_analytics_cache"),  50 * 1024 * 1024)

    /**
     * Must stay below cache, because property initializers run in declaration order and
     * buildRetrofit reads cache.
     */
    internal var retrofit = buildRetrofit()

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(provideOkHttpClient())
            .baseUrl(Fenteno.environment.trackingUrl)
            .addConverterFactory(
                PLYJsonProvider.json.asConverterFactory(
                    "application/json".toMediaType()
                )
            )
            .build()
    }

    private fun provideOkHttpClient(): OkHttpClient {

        // Network interceptors run only on requests that reach the network, after the cache.
        // Interceptors added with addInterceptor run once per call. Each group runs in the order
        // it was added.
        val builder = OkHttpClient.Builder()
            .cache(cache)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .eventListener(PLYHttpEventListener())
            .addNetworkInterceptor(networkInterceptor)
            .addNetworkInterceptor(analyticsInterceptor)

        builder.addNetworkInterceptor(DebugInterceptor())
        builder.addInterceptor(DebugInterceptor().httpLoggingInterceptor())
        builder.addInterceptor(AnalyticsServiceInterceptor())

        return builder.build()
    }

    fun reset() {
        // Anyone who kept the previous retrofit keeps its old client and URL.
        retrofit = buildRetrofit()
    }
}
