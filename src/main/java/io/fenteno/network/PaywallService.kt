package io.fenteno.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import io.fenteno.ext.Fenteno
import io.fenteno.managers.PLYManager
import java.io.File
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class PaywallService(
    private val networkInterceptor: NetworkInterceptor,
    private val analyticsInterceptor: AnalyticsInterceptor
) {

    /**
     * Assigned inside provideOkHttpClient, which runs during the initializer of retrofit below, so
     * it is set before construction ends. Later clients reuse it, so one Cache owns the directory.
     */
    private lateinit var cache: Cache
    var retrofit = buildRetrofit()

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(provideOkHttpClient())
            .baseUrl(Fenteno.environment.paywallUrl)
            .addConverterFactory(
                PLYJsonProvider.json.asConverterFactory(
                    "application/json".toMediaType()
                )
            )
            .build()
    }

    private fun provideOkHttpClient(): OkHttpClient {

        if (!::cache.isInitialized) cache = Cache(
            File(PLYManager.context.cacheDir, "fenteno_http_cache"),
            20 * 1024 * 1024
        ) // 20 MB

        // No fixed timeouts here, unlike AnalyticsService; TimeoutInterceptor is added as an
        // application interceptor.
        val builder = OkHttpClient.Builder()
            .cache(cache)
            .eventListener(PLYHttpEventListener())
            .addNetworkInterceptor(networkInterceptor)
            .addNetworkInterceptor(analyticsInterceptor)
            .addInterceptor(TimeoutInterceptor())

        builder.addNetworkInterceptor(DebugInterceptor())
        builder.addInterceptor(DebugInterceptor().httpLoggingInterceptor())
        builder.addInterceptor(PaywallServiceInterceptor())

        return builder.build()
    }

    /**
     * Builds a new client and base URL over the same Cache.
     */
    fun reset() {
        retrofit = buildRetrofit()
    }
}
