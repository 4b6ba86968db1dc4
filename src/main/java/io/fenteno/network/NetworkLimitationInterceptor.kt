/*
 * Throws TooManyRequestException when a request to a configuration, presentation or user-transfer
 * URL repeats the same full URL within a threshold of milliseconds. The last restricted URL and
 * its send time are kept in a companion field shared by every instance. Requests marked no-cache
 * skip the check.
 */
package io.fenteno.network

import io.fenteno.common.ExcludeGenerated
import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYLogger
import io.fenteno.storage.PLYStorage
import okhttp3.Interceptor
import okhttp3.Response

@ExcludeGenerated
class NetworkLimitationInterceptor(
    private val storage: PLYStorage
) : Interceptor {
    companion object {
        const val DEFAULT_REQUEST_THRESHOLD = 1.0
        var lastRequest: Pair<String, Long>? = null
    }

    private var limitationThreshold = DEFAULT_REQUEST_THRESHOLD

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()

        if(limitationThreshold == DEFAULT_REQUEST_THRESHOLD) {
            // The stored threshold is re-read on every call while it still equals 1.0, including
            // when storage itself returns 1.0.
            limitationThreshold = storage.getConfiguration().requestLimitationThreshold
        }

        // The check and the record are one step, so concurrent calls see each other's request.
        synchronized(NetworkLimitationInterceptor) {
            if(blockRequest(chain)) {
                // The logged name is the matched target with its slashes removed, so
                // "/presentations/" is logged as "presentations".
                val url = urlWithRestriction(chain.request().url.toString())?.replace("/", "")
                PLYLogger.internalLog("Too many calls on $url", null, LogLevel.ERROR)
                throw TooManyRequestException("Too many calls on $url")
            }

            if(urlWithRestriction(chain.request().url.toString()) != null) {
                // Only restricted URLs overwrite lastRequest. In the sequence A, unrelated B, A
                // within the threshold, the second A is still blocked.
                NetworkLimitationInterceptor.lastRequest = Pair(chain.request().url.toString(), System.currentTimeMillis())
            }
        }

        return chain.proceed(request.build())
    }

    /**
     * On the first call lastRequest is null, so the URL check fails and the request passes.
     */
    private fun blockRequest(chain: Interceptor.Chain): Boolean {
        val hasNoCache = chain.request().header("Cache-Control")?.contains("no-cache") == true

        return !hasNoCache && // the request does not ask to bypass the cache
                lastRequest?.first == chain.request().url.toString() // the current url is the previous one
                && System.currentTimeMillis() - (lastRequest?.second ?: 0L) < limitationThreshold// the request is too recent
    }

    private fun urlWithRestriction(url: String): String? {
        val targets = arrayListOf("configuration", "/presentations/", "users/transfers")
        for (target in targets) {
            if (url.contains(target, true)) {
                return target
            }
        }

        return null
    }
}
