/*
 * Creates a web checkout receipt on the server, then polls its validation status until the receipt
 * completes, fails or times out. getClientReferenceId sends the receipt. For a supported provider
 * whose receipt is not already completed, it prepares a lazy polling job, which startPolling later
 * starts, so the order of those calls matters. Each poll waits the configured interval, waits
 * while the app is in the background, fetches the receipt and hands it to verifyReceiptStatus on
 * the main thread, where a final status updates store state, events and subscription storage and
 * ends the process through cancelProcess. The polling continuation and the process lifecycle
 * observer are shared between the polling coroutine, cancelProcess and onStart.
 */
package io.fenteno.billing.web_checkout

import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.fenteno.common.PLYCoroutineScope
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYReceiptStatus
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYApiErrorResponse
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPurchaseResponse
import io.fenteno.models.PLYReceipt
import io.fenteno.models.PLYReceiptResponse
import io.fenteno.models.PLYWebCheckoutProvider
import io.fenteno.models.PLYWebCheckoutReceiptBody
import io.fenteno.models.toExpiredSubscriptionData
import io.fenteno.models.toSubscriptionData
import io.fenteno.network.PLYApiRepository
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.storage.userSubscriptions.PLYUserSubscriptionsStorage
import io.fenteno.views.currentDate
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import retrofit2.Response

/**
 * Owns its coroutine scope through job and registers itself as a process lifecycle observer only
 * while a poll waits for the app to return to the foreground.
 */
class WebCheckoutManager(private val apiService: PLYApiRepository) :
    PLYCoroutineScope,
    DefaultLifecycleObserver {

    /**
     * A SupervisorJob, so a failing child such as the polling job or a subscription refresh does
     * not cancel the scope or its other children.
     */
    override val job: CompletableJob = SupervisorJob()

    /**
     * Holds at most one polling job: preparing a new one cancels the previous one, and
     * cancelProcess clears the reference.
     */
    private var pollingJob: Job? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by the polling coroutine on an IO thread and taken on the main thread by onStart or
     * cancelProcess; getAndSet(null) lets the stored continuation be resumed or cancelled at most
     * once.
     */
    private val pollingContinuation = AtomicReference<CancellableContinuation<Unit>?>(null)

    /**
     * Returns the server receipt id, or null when the URL is blank, when the request fails for an
     * unsupported provider or when the response holds no receipt. A failed request for a supported
     * provider reports the failure and throws the network error; an already completed receipt sets
     * PurchaseComplete and throws IllegalStateException.
     */
    suspend fun getClientReferenceId(
        provider: PLYWebCheckoutProvider,
        url: String?
    ): String? {
        // A blank URL fails the purchase before any request is sent.
        if (url.isNullOrBlank()) {
            PLYStoreManager.updateState(
                State.PurchaseFailed.apply { error = PLYError.Unknown().apply { message = "Web URL is null or blank" } }
            )
            return null
        }

        val response = sendReceipt(provider)
        val receipt = if (response.isSuccessful) {
            response.body()?.receipt
        } else {
            PLYLogger.d("Network Error $response")
            val errorMessage = getErrorMessage(response)
            val error = PLYApiErrorResponse.parseError(errorMessage)
            val plyError = PLYError.Network(
                response.code(),
                error?.format()
            )
            PLYLogger.w("Send receipt error $plyError")
            // An unsupported web checkout provider is not handled as an error here
            if (provider.isSupported()) {
                // The failure state and WebCheckoutError event are emitted before the exception
                // reaches the caller.
                webCheckoutFailed(provider, url)
                throw plyError
            }
            null
        }

        // A receipt that is already completed is not polled again
        if (receipt != null && receipt.validationStatus == PLYReceiptStatus.COMPLETED) {
            PLYStoreManager.updateState(State.PurchaseComplete())
            throw IllegalStateException("Web checkout receipt ${receipt.id} is already completed with (status=${receipt.validationStatus})")
        }

        val receiptId = receipt?.id

        // Polling is only prepared here, not started, and when this is skipped any earlier
        // prepared job stays in place.
        if (receipt != null && provider.isSupported()) {
            prepareReceiptPolling(receipt, provider, url)
        }

        return receiptId
    }

    /**
     * Does nothing when no job is prepared, and has no effect on a job that is already running.
     */
    fun startPolling() {
        pollingJob?.start()
    }

    /**
     * Prepares a lazy job that polls for the receipt status and verifies it
     */
    private fun prepareReceiptPolling(
        receipt: PLYReceipt,
        provider: PLYWebCheckoutProvider,
        url: String
    ) {
        // Cancels a previous polling job so an earlier receipt is no longer polled once a new one
        // is prepared.
        pollingJob?.cancel()
        pollingJob = launch(context = Dispatchers.IO, start = CoroutineStart.LAZY) {
            PLYEventManager.newEvent(PLYEvent.ReceiptCreated(presentation = PLYSessionManager.getLastPurchasedActionPresentation()))

            val interval = PLYManager.storage.configuration.webCheckoutReceiptStatusPollingFrequency
            // The timer counts polls, not seconds: with a frequency of 5 and a timeout of 60 the
            // loop makes up to 60 checks, about 300 seconds of delays.
            var timer = PLYManager.storage.configuration.webCheckoutReceiptValidationTimeout
            val delayMs = TimeUnit.SECONDS.toMillis(interval.toLong())

            // The delay comes first, so the first check happens one interval after the job starts;
            // the loop also stops when cancelProcess cancels the job on a final status.
            while (isActive && timer > 0) {
                delay(delayMs)
                --timer

                // In the background, the poll waits here for the app to return, for up to 20
                // minutes.
                awaitForegroundIfNeeded()

                // Uses PLYManager.apiService, not the apiService passed to this manager.
                val response = PLYManager.network { PLYManager.apiService.checkReceipt(receipt.id, provider.value) }

                withContext(Dispatchers.Main) {
                    val receiptResponse = response.body()
                    val latestReceipt = receiptResponse?.receipt

                    // An unsuccessful response or a missing receipt skips this round and polling
                    // continues.
                    if (response.isSuccessful && latestReceipt != null) {
                        verifyReceiptStatus(latestReceipt, receiptResponse?.purchases, provider, url)
                    }
                }
            }

            // Taken when the polls ran out; a timeout configured as 0 reaches it without a single
            // check.
            if (timer == 0L) {
                withContext(Dispatchers.Main) {
                    PLYLogger.w("Receipt validation timeout")
                    PLYEventManager.newEvent(
                        PLYEvent.ReceiptFailed(
                            PLYError.ReceiptValidationTimeOut,
                            presentation = PLYSessionManager.getLastPurchasedActionPresentation()
                        )
                    )

                    PLYStoreManager.updateState(State.PurchaseFailed.apply { error = PLYError.ReceiptValidationTimeOut })

                    PLYEventManager.newEvent(
                        PLYEvent.WebCheckoutTimedOut(
                            provider = provider.name,
                            userAccountUrl = url,
                            message = "Receipt validation timeout"
                        )
                    )
                }
                // Cancels the polling job itself, while pollingJob keeps referring to it until
                // cancelProcess runs.
                cancel()
            }
        }
    }

    /**
     * Builds the receipt body from the last purchased presentation; with none, every field but
     * contentId is null, and contentId falls back to PLYEvent.contentId.
     */
    private suspend fun sendReceipt(webCheckoutProvider: PLYWebCheckoutProvider): Response<PLYReceiptResponse> {
        val lastPurchasedPresentation = PLYSessionManager.getLastPurchasedActionPresentation()

        val abTestId = lastPurchasedPresentation?.internalAbTestId
        val abTestVariantId = lastPurchasedPresentation?.internalAbTestVariantId
        val presentationId = lastPurchasedPresentation?.internalId
        val placementId = lastPurchasedPresentation?.internalPlacementId
        val campaignId = lastPurchasedPresentation?.internalCampaignId
        val flowId = lastPurchasedPresentation?.flow?.id
        val stepId = lastPurchasedPresentation?.flow?.stepId
        val contentId = lastPurchasedPresentation?.contentId ?: PLYEvent.contentId
        val audienceId = lastPurchasedPresentation?.internalAudienceId

        val webReceiptBody = PLYWebCheckoutReceiptBody(
            abTestId = abTestId,
            abTestVariantId = abTestVariantId,
            presentationId = presentationId,
            placementId = placementId,
            campaignId = campaignId,
            flowId = flowId,
            stepId = stepId,
            contentId = contentId,
            audienceId = audienceId
        )

        return PLYManager.network {
            apiService.verifyWebCheckout(webCheckoutProvider.value, webReceiptBody)
        }
    }

    /**
     * Applies one polled status on the main thread: COMPLETED, FAILED, PENDING and any other
     * status end the process through cancelProcess, while VERIFYING and TRANSMITTING leave polling
     * running, TRANSMITTING also setting the WebCheckoutTransmitting state.
     */
    @VisibleForTesting
    internal suspend fun verifyReceiptStatus(
        receipt: PLYReceipt,
        purchaseResponse: PLYPurchaseResponse?,
        provider: PLYWebCheckoutProvider,
        url: String
    ) = withContext(Dispatchers.Main) {
        when (receipt.validationStatus) {
            PLYReceiptStatus.COMPLETED -> {
                // Any throwable in the completion steps, storage writes included, turns the result
                // into a failure and still ends the process.
                try {
                    Fenteno.mutableDataPurchase.postValue(null)
                    PLYStoreManager.purchaseResultHandler?.invoke(null)
                    PLYManager.storage.hasPurchased = true
                    PLYSessionManager.clearStorage()

                    // && binds tighter than ||. Subscriptions are refreshed from the server when
                    // the response is null or when all three lists are empty. Otherwise the
                    // returned lists are stored directly. The refresh runs in the manager's scope,
                    // so cancelProcess below does not cancel it with the polling job.
                    if (purchaseResponse == null
                        || purchaseResponse.subscriptions.isEmpty()
                        && purchaseResponse.nonConsumables.isEmpty()
                        && purchaseResponse.expiredSubscriptions.isEmpty()
                    ) {
                        this@WebCheckoutManager.launch {
                            Fenteno.userSubscriptions(refresh = true)
                        }
                    } else {
                        val activePlySubscriptions = purchaseResponse.toSubscriptionData()
                        val expiredPlySubscriptions = purchaseResponse.toExpiredSubscriptionData()

                        PLYUserSubscriptionsStorage.setActiveSubscriptions(activePlySubscriptions)
                        PLYUserSubscriptionsStorage.setExpiredSubscriptions(expiredPlySubscriptions)
                    }

                    // Trigger the receipt validated event
                    PLYEventManager.newEvent(PLYEvent.ReceiptValidated(presentation =  PLYSessionManager.getLastPurchasedActionPresentation()))

                    // Only update local conversion storage if the presentation id is not null
                    PLYSessionManager.getLastPurchasedActionPresentation()?.let { pres ->
                        pres.internalId?.let {
                            PLYUserDataStorage.updateConvertedScreenEntity(it, pres.internalPlacementId, currentDate())
                        }
                    }
                    // PurchaseComplete is set only after events and storage are written, and the
                    // presentation is cleared only after its ids were used above.
                    PLYStoreManager.updateState(State.PurchaseComplete())
                    PLYEvent.contentId = null
                    PLYSessionManager.clearLastPurchasedActionPresentation()
                    // Called from the polling coroutine, this cancels the job running this very
                    // call, so the polling loop stops afterwards.
                    cancelProcess()
                } catch (e: Throwable) {
                    webCheckoutFailed(provider, url)
                    cancelProcess()
                }
            }
            PLYReceiptStatus.FAILED -> {
                val error = PLYError.ValidationFailed().apply {
                    // Keeps the default ValidationFailed message when the server sends none.
                    message = receipt.errorMessage ?: message
                }

                PLYEventManager.newEvent(PLYEvent.ReceiptFailed(error, presentation = PLYSessionManager.getLastPurchasedActionPresentation()))
                PLYSessionManager.clearLastPurchasedActionPresentation()
                PLYLogger.w("Receipt verification failed ${error.message}")
                webCheckoutFailed(provider, url)
                cancelProcess()
            }
            PLYReceiptStatus.VERIFYING -> { /* let the polling continue */ }
            PLYReceiptStatus.TRANSMITTING -> PLYStoreManager.updateState(State.WebCheckoutTransmitting)
            // During polling a PENDING status fails the purchase the same way an unknown status
            // does.
            PLYReceiptStatus.PENDING -> {
                webCheckoutFailed(provider, url)
                cancelProcess()
            }
            else -> {
                PLYSessionManager.clearLastPurchasedActionPresentation()
                PLYLogger.w("No receipt found")
                webCheckoutFailed(provider, url)
                cancelProcess()
            }
        }
    }

    /**
     * Cancelling the stored continuation makes a suspended awaitForegroundIfNeeded throw
     * CancellationException. Observer removal is posted to the main looper because lifecycle
     * observers are added and removed on the main thread.
     */
    fun cancelProcess() {
        pollingJob?.cancel()
        pollingJob = null

        pollingContinuation.getAndSet(null)?.cancel()
        mainHandler.post {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        }
    }

    /**
     * Reads the error body off the main thread; an IOException while reading yields null, which is
     * then passed on to parseError.
     */
    private suspend fun getErrorMessage(response: Response<PLYReceiptResponse>): String? {
        return try {
            withContext(Dispatchers.Default) {
                val errorMsg = response.errorBody()?.string()
                PLYLogger.d("Network Error $errorMsg")
                errorMsg
            }
        } catch (e: IOException) {
            // Handle response errors
            PLYLogger.d("Error parsing error", e)
            null
        }
    }

    /**
     * Sets the error on State.PurchaseFailed itself rather than on a new instance, then emits
     * WebCheckoutError with the AbsentReceipt message whatever the cause.
     */
    @VisibleForTesting
    internal fun webCheckoutFailed(provider: PLYWebCheckoutProvider, url: String) {
        PLYStoreManager.updateState(
            State.PurchaseFailed.apply { error = PLYError.ValidationFailed() }
        )
        PLYEventManager.newEvent(PLYEvent.WebCheckoutError(
            provider = provider.name,
            userAccountUrl = url,
            message = PLYError.AbsentReceipt.message
        ))
    }

    private fun isAppInForeground(): Boolean {
        // Visibility comes from the session manager, not from this class's lifecycle observer.
        return PLYSessionManager.isApplicationVisible()
    }

    /**
     * Lifecycle method, called by ProcessLifecycleOwner when the app goes to the foreground
     * @param owner the lifecycle owner
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Resumes a waiting poll only if its continuation is still active; with no wait pending
        // this does nothing.
        pollingContinuation.getAndSet(null)?.let { cont ->
            if (cont.isActive) cont.resume(Unit)
        }
        // The wait is over, so the observer is removed here as well, not only on cancellation.
        owner.lifecycle.removeObserver(this)
    }

    /**
     * Returns at once when the app is visible; otherwise suspends until onStart resumes it,
     * cancelProcess cancels it or 20 minutes pass.
     */
    private suspend fun awaitForegroundIfNeeded() {
        if (isAppInForeground()) return
        try {
            withTimeout(20.minutes) {
                suspendCancellableCoroutine<Unit> { cont ->
                    pollingContinuation.set(cont)
                    // Adding an observer while the process is already started delivers onStart
                    // right away, and the continuation is stored first, so a return to the
                    // foreground between the visibility check and this post still resumes the
                    // wait.
                    mainHandler.post {
                        ProcessLifecycleOwner.get().lifecycle.addObserver(this@WebCheckoutManager)
                    }
                    // The observer is removed on timeout and cancellation, and by onStart when
                    // the app comes back, so it does not outlive the wait.
                    cont.invokeOnCancellation {
                        mainHandler.post {
                            ProcessLifecycleOwner.get().lifecycle.removeObserver(this@WebCheckoutManager)
                        }
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            // A 20-minute background wait ends the whole polling process, not just this wait.
            cancelProcess()
        }
    }
}
