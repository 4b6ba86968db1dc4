/*
 * Provides the Coil ImageLoader for the views. It is built lazily with an OkHttp client that runs
 * the analytics and debug interceptors, an SVG decoder, and memory and disk caches. get returns
 * that loader only when PLYManager.safeContext is set, and otherwise falls back to Coil's
 * singleton. prefetchImageAssets enqueues downloads on the same loader so that later requests can
 * be served from its caches.
 */
package io.fenteno.views

import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.network.okhttp.OkHttpNetworkFetcher
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.svg.SvgDecoder
import io.fenteno.ext.PLYLogger
import io.fenteno.managers.PLYManager
import io.fenteno.network.DebugInterceptor
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient

object CoilImageLoader {

    /**
     * Built on first access using PLYManager.requireContext(), and every later read reuses the
     * same loader and caches.
     */
    private val instance: ImageLoader by lazy {
        ImageLoader.Builder(PLYManager.requireContext())
            .components {
                add(
                    OkHttpNetworkFetcher.factory {
                        OkHttpClient.Builder()
                            .addInterceptor(PLYManager.analyticsInterceptor)
                            .addInterceptor(DebugInterceptor().floconInterceptor())
                            .build()
                    }
                )
                add(SvgDecoder.Factory())
        }
            .memoryCache {
                MemoryCache.Builder()
                    .maxSizePercent(PLYManager.requireContext(), 0.25) // 25% of app memory
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(PLYManager.requireContext().cacheDir.resolve("fenteno_image_cache"))
                    .maxSizePercent(0.02) // 2% of disk space
                    .build()
            }
            .build()
    }

    internal fun get(from: Context): ImageLoader {
        return if (PLYManager.safeContext == null) {
            SingletonImageLoader.get(from)
        } else {
            instance
        }
    }

    suspend fun prefetchImageAssets(urls: List<String>) {
        PLYLogger.internalLog("Pre-fetching image assets: $urls")
        val context = PLYManager.requireContext()
        urls.forEach { url ->
            val request = ImageRequest.Builder(context)
                .data(url)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .build()
            // Enqueue for background download
            instance.enqueue(request)
            // Spaces the enqueued requests 100 ms apart, so 10 URLs suspend the caller for about
            // one second. The downloads themselves are not awaited.
            delay(100)
        }
    }
}
