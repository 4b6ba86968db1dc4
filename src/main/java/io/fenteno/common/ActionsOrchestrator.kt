/*
 * Runs paywall presentation actions one after another through a single queue. Callers post or
 * enqueue a Job into an unlimited channel, and one loop on the main dispatcher takes each job in
 * turn. The loop asks the installed action handler, if any, whether the job may run, then
 * dispatches it by action kind. Purchase, restore and web checkout return a deferred signal that
 * the loop waits on, so the next job cannot start until that flow reports its end; every other
 * action finishes at once. Navigation and display use the current activity when there is one and
 * the application context otherwise.
 */
package io.fenteno.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentationAction
import io.fenteno.ext.PLYPresentationActionParameters
import io.fenteno.ext.PLYPresentationInfo
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.ext.display
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.PLYWebCheckoutProvider
import io.fenteno.views.PLYTVLinkActivity
import io.fenteno.views.PLYWebViewActivity
import io.fenteno.views.presentation.PLYPresentationViewController
import io.fenteno.views.presentation.PresentationProperties
import io.fenteno.views.presentation.models.PLYTransition
import io.fenteno.views.presentation.models.PLYTransitionType
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object ActionsOrchestrator {

    /**
     * One queued action. The loop settles completion when the job ends: it completes normally
     * after processing, is cancelled if the loop is cancelled, and fails with whatever error
     * processing threw; enqueue waits on it.
     */
    data class Job(
        val action: PLYPresentationAction,
        val parameters: PLYPresentationActionParameters,
        val required: Boolean,
        val properties: PresentationProperties?,
        val skipInterceptor: Boolean = false,
        val completion: CompletableDeferred<Unit> = CompletableDeferred()
    )

    /**
     * With unlimited capacity, trySend in post is never refused because the buffer is full, and
     * send in enqueue never suspends for space.
     */
    val actionQueue = Channel<Job>(Channel.UNLIMITED)

    /**
     * In Kotlin an object's init block runs on first access, so the loop starts the first time
     * anything touches ActionsOrchestrator.
     */
    init {
        // Queued actions are processed one at a time on the main thread
        fentenoScope.launch(Dispatchers.Main.immediate) {
            // Each job is fully processed, including any awaited deferred signal, before the loop
            // takes the next one, so two actions never run at the same time.
            for (job in actionQueue) {
                try {
                    process(job)
                    job.completion.complete(Unit)
                } catch (e: CancellationException) {
                    job.completion.cancel()
                    throw e
                } catch (t: Throwable) {
                    // Any other error fails only this job and is rethrown to its enqueue caller;
                    // the loop carries on with the next job.
                    job.completion.completeExceptionally(t)
                }
            }
        }
    }

    /**
     * Fire and forget: the trySend result is ignored, the caller never learns when the action
     * ends, and the interceptor is always consulted.
     */
    internal fun post(
        action: PLYPresentationAction,
        parameters: PLYPresentationActionParameters,
        required: Boolean = false,
        properties: PresentationProperties?
    ) {
        actionQueue.trySend(
            Job(
                action = action,
                parameters = parameters,
                required = required,
                properties = properties
            )
        )
    }

    /**
     * Suspends until the loop has finished this job, including any purchase, restore or checkout
     * signal, and rethrows from await any error the processing raised.
     */
    internal suspend fun enqueue(
        action: PLYPresentationAction,
        parameters: PLYPresentationActionParameters,
        required: Boolean = false,
        properties: PresentationProperties?,
        skipInterceptor: Boolean = false
    ) {
        val job = Job(
            action = action,
            parameters = parameters,
            required = required,
            properties = properties,
            skipInterceptor = skipInterceptor
        )
        actionQueue.send(job)
        job.completion.await()
    }

    suspend fun process(job: Job) {
        // With skipInterceptor set, the handler is not consulted and the action always runs.
        val isAllowed = job.skipInterceptor || runInterceptor(
            job.action,
            job.parameters,
            job.required,
            job.properties
        )

        if (!isAllowed) {
            // A refused action only hides the progress indicator; execute is not called.
            PLYPresentationViewController.hideProgress()
        } else {
            // Waiting on the deferred signal here is what holds the queue until a purchase,
            // restore or checkout finishes.
            when (val completion = execute(job.action, job.parameters, job.properties)) {
                is ActionCompletion.Deferred -> completion.signal.await()
                else -> Unit
            }
        }
    }

    /**
     * Resolves to true only when the action may run; see the required rule below for when no
     * handler is installed.
     */
    suspend fun runInterceptor(
        action: PLYPresentationAction,
        parameters: PLYPresentationActionParameters,
        required: Boolean,
        properties: PresentationProperties?
    ): Boolean = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            // Only logs; the loop treats the resulting cancellation like any other cancelled job.
            PLYLogger.internalLog("Interceptor continuation cancelled for action ${action.value}")
        }

        // May be null; the handler receives it as is.
        val activity = PLYPresentationViewController.getCurrentActivity()
        val presentationInfo = PLYPresentationInfo(
            activity = activity,
            contentId = PLYStoreManager.getContentId(),
            presentationVendorId = properties?.presentation?.vendorId,
            placementVendorId = properties?.presentation?.placementVendorId,
            audienceVendorId = properties?.presentation?.audienceVendorId,
            abTestVendorId = properties?.presentation?.abTestVendorId,
            abTestVariantVendorId = properties?.presentation?.abTestVariantVendorId,
            vendorCampaignId = properties?.presentation?.campaignVendorId
        )
        val paywallActionHandler = PLYPresentationViewController.paywallActionHandler
        if (paywallActionHandler === null) {
            // With no handler installed, optional actions run and required ones are refused:
            // required = true gives isAllowed = false, and process then only hides progress.
            val isAllowed = !required
            continuation.resume(isAllowed)
        } else {
            // The coroutine stays suspended until the handler calls back, so the whole queue waits
            // on it, whichever thread the callback comes from.
            paywallActionHandler.invoke(presentationInfo, action, parameters) { isAllowed ->
                if (!continuation.isCompleted) {
                    // The handler's answer decides, required or not; the completion check ignores
                    // a handler that calls back more than once, since resuming twice would throw.
                    continuation.resume(isAllowed)
                }
            }
        }
    }

    /**
     * Because the when is used as a value with no else branch, every action constant needs a
     * branch here. Only PURCHASE, RESTORE and WEB_CHECKOUT can return a Deferred; all others
     * return Immediate.
     */
    suspend fun execute(
        action: PLYPresentationAction,
        parameters: PLYPresentationActionParameters,
        properties: PresentationProperties?
    ): ActionCompletion = withContext(Dispatchers.Main) {
        when (action) {
            PLYPresentationAction.CLOSE -> {
                // CLOSE follows the closeAll parameter, while CLOSE_ALL below always passes true.
                PLYPresentationViewController.selfClose(parameters.closeAll)
                ActionCompletion.Immediate
            }

            PLYPresentationAction.CLOSE_ALL -> {
                PLYPresentationViewController.selfClose(true)
                ActionCompletion.Immediate
            }

            PLYPresentationAction.LOGIN -> {
                login()
                ActionCompletion.Immediate
            }

            PLYPresentationAction.NAVIGATE -> {
                navigate(parameters.title, parameters.url)
                ActionCompletion.Immediate
            }

            PLYPresentationAction.OPEN_PRESENTATION -> {
                PLYPresentationViewController.notifyOpenPresentation()
                openPresentation(parameters.presentation, parameters.flowTransition?.type, parameters.flowTransition?.heightPercentage, properties)
                ActionCompletion.Immediate
            }

            PLYPresentationAction.OPEN_PLACEMENT -> {
                PLYPresentationViewController.notifyOpenPlacement()
                openPlacement(parameters.placement, parameters.flowTransition?.type, parameters.flowTransition?.heightPercentage, properties)
                ActionCompletion.Immediate
            }

            PLYPresentationAction.PROMO_CODE -> {
                openPromoCode()
                ActionCompletion.Immediate
            }

            PLYPresentationAction.PURCHASE -> {
                purchase(parameters.plan, parameters.offer, properties)
            }

            PLYPresentationAction.RESTORE -> {
                restore(properties)
            }

            PLYPresentationAction.WEB_CHECKOUT -> {
                openWebCheckout(
                    url = parameters.url,
                    clientReferenceId = parameters.clientReferenceId,
                    provider = parameters.webCheckoutProvider
                )
            }

            PLYPresentationAction.OPEN_FLOW_STEP -> {
                openNextFlowStep(parameters.flowActionId, parameters.isConditionalFlowAction, parameters.flowTransition)
                ActionCompletion.Immediate
            }
        }
    }

    /**
     * Runs after the host's login handler. It only refreshes the screen when the SDK is no longer
     * anonymous; otherwise it logs the error and the screen stays as it is.
     */
    fun login() {
        if (Fenteno.isAnonymous()) {
            PLYLogger.e(
                "Your loginTappedHandler returned that you loggedIn your user but Fenteno is still in anonymous mode. Make sure you called `Fenteno.userLogin()` before calling back the handler."
            )
        } else {
            PLYPresentationViewController.refreshScreen()
        }
    }

    fun navigate(
        title: String?,
        url: Uri?
    ) {
        val context = PLYPresentationViewController.getCurrentActivity() ?: PLYManager.requireContext()
        // Order matters: a URL ending in "pdf", such as one for a document.pdf page over https,
        // goes to the PDF viewer before the http check can send it to the web view.
        when {
            url?.toString()?.endsWith("pdf", ignoreCase = true) == true -> {
                openPDFUrl(context, url.toString())
            }
            // Matches "http" anywhere in the string, not only in the scheme.
            url?.toString()?.contains("http") == true -> {
                openWebView(context, title, url.toString())
            }
            else -> {
                // Covers other schemes as a plain view intent; for a null url nothing is launched,
                // because the let is skipped.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
                url?.let {
                    launchIntent(intent, it.toString())
                }
            }
        }
    }

    fun openWebView(
        context: Context,
        title: String?,
        url: String
    ) {
        try {
            // Falls back to the URL's host, or to an empty title when the URL has none.
            var usedTitle = title ?: Uri.parse(url).host.orEmpty()
            // Play Store links go to an external handler; if none exists they fall back to the
            // in-app web view. That handler is started here, not through launchIntent, which
            // swallows the ActivityNotFoundException the fallback needs.
            if (url.startsWith("https://play.google.com") == false) {
                // TV devices get the link activity and others the in-app web view; both go through
                // launchIntent, which logs rather than throws on failure.
                val intent = if (context.isTV()) {
                    PLYTVLinkActivity.newIntent(context, url, usedTitle)
                } else {
                    PLYWebViewActivity.newIntent(context, url, usedTitle)
                }

                launchIntent(intent, url)
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(url)
                        // Starting an activity from a non-activity context needs
                        // FLAG_ACTIVITY_NEW_TASK on Android.
                        if (context !is Activity) flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    try {
                        PLYLogger.e("No activity found to handle url: $url", e)
                        val intent = PLYWebViewActivity.newIntent(context, url, usedTitle)
                        launchIntent(intent, url)
                    } catch (e: ActivityNotFoundException) {
                        PLYLogger.e("Unable to display $url", e)
                    }
                }
            }
        } catch (e: ActivityNotFoundException) {
            PLYLogger.e("Unable to display $url", e)
        }
    }

    /**
     * Prefers the current activity. Without one it uses the application context and sets NEW_TASK,
     * replacing any flags the intent already had. Every failure is logged and swallowed, so
     * callers cannot tell that nothing opened.
     */
    fun launchIntent(intent: Intent, errorInfo: String? = null) {
        try {
            val activity = PLYPresentationViewController.getCurrentActivity()
            if(activity != null) {
                activity.startActivity(intent)
            } else {
                val context = PLYManager.requireContext()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        } catch (t: Throwable) {
            PLYLogger.e("Unable to open ${errorInfo}", t)
        }
    }

    fun openPromoCode() {
        // Sends a view intent for the store's promo code URL; the error label passed on only names
        // the store.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(PLYStoreManager.getPromoCodeUrl()))
        launchIntent(intent, "store for promo code")
    }

    fun openPresentation(
        id: String?,
        transitionType: PLYTransitionType?,
        transitionHeight: Float?,
        properties: PresentationProperties?
    ) {
        // Uses the explicit id first and the properties' selected presentation second; with
        // neither, it returns before logging any event.
        val presentationId = id ?: properties?.selectedPresentationId ?: return
        PLYEventManager.newEvent(PLYEvent.PresentationOpened(presentationId))
        PLYPresentationViewController.notifyOpenPresentation()
        // Display runs in a separate coroutine, so the queue treats this action as finished before
        // the new presentation appears.
        fentenoScope.launch {
            Fenteno.display(
                activity = PLYManager.requireContext(),
                presentationProperties = PLYPresentationProperties(
                    presentationId = presentationId,
                    backgroundColor = properties?.presentation?.backgroundColor(),
                    closeButtonColor = properties?.presentation?.closeButtonColor(),
                    presentation = properties?.presentation?.toPublic(),
                ),
                transitionType = transitionType ?: PLYTransitionType.FULLSCREEN,
                transitionDargStartY = transitionHeight
            )
        }
    }

    fun openPlacement(
        id: String?,
        transitionType: PLYTransitionType? = null,
        transitionHeight: Float? = null,
        properties: PresentationProperties?
    ) {
        // A null placement id is ignored silently, with no event and no log.
        if(id == null) return
        PLYEventManager.newEvent(PLYEvent.PlacementOpened(id))
        PLYPresentationViewController.notifyOpenPlacement()
        fentenoScope.launch {
            Fenteno.fetchPresentation(
                placementId = id,
                presentationProperties = PLYPresentationProperties(
                    backgroundColor = properties?.presentation?.backgroundColor(),
                    closeButtonColor = properties?.presentation?.closeButtonColor(),
                    presentation = properties?.presentation?.toPublic(),
                )
            ) { presentation, error ->
                PLYPresentationViewController.resetToNormalState(properties)
                if (error != null) {
                    PLYLogger.e("Error fetching presentation for openPlacement action", error)
                    return@fetchPresentation
                }

                if (presentation == null) {
                    PLYLogger.e("Presentation is null for openPlacement action")
                    return@fetchPresentation
                }

                // Shows the fetched presentation on the activity current at callback time, which
                // may differ from the one present when the action was queued.
                presentation.display(
                    activity = PLYPresentationViewController.getCurrentActivity() ?: PLYManager.requireContext(),
                    transitionType = transitionType,
                    transitionDargStartY = transitionHeight
                )
            }
        }
    }

    fun openWebCheckout(
        url: Uri?,
        clientReferenceId: String?,
        provider: PLYWebCheckoutProvider?
    ): ActionCompletion {
        // Each of the three guards returns Immediate, so a rejected checkout never blocks the
        // queue.
        if(url == null) {
            PLYLogger.log("No url provided for web checkout action")
            return ActionCompletion.Immediate
        }

        if(provider?.isSupported() != true) {
            PLYLogger.log("Web checkout provider is not Stripe, cannot proceed with web checkout action", null, LogLevel.ERROR)
            return ActionCompletion.Immediate
        }

        if(clientReferenceId == null) {
            PLYLogger.log("No client reference id provided for web checkout action", null, LogLevel.ERROR)
            return ActionCompletion.Immediate
        }

        // Builds the checkout URI with the reference id under client_reference_id; if toUri
        // returns null, the original URL is used unchanged.
        val uri = url.toString().toUri(
            "client_reference_id" to clientReferenceId
        ) ?: url
        // The started state records provider, reference id and final URI before polling begins.
        PLYStoreManager.updateState(
            state = State.WebCheckoutStarted(
                provider = provider.value,
                clientReferenceId = clientReferenceId,
                url = uri.toString()
            )
        )
        PLYManager.webCheckoutManager.startPolling()

        val action = ExecutableAction(PLYPresentationAction.WEB_CHECKOUT)

        // The view controller receives the action and is expected to signal its completion, which
        // is what process waits on.
        PLYPresentationViewController.onWebCheckout(action)

        return ActionCompletion.Deferred(action.completion)
    }

    /**
     * Only forwards the request to the view controller; the flow action id may be null and is
     * passed through as is.
     */
    fun openNextFlowStep(
        actionId: String?,
        isConditional: Boolean,
        transition: PLYTransition?
    ) {
        PLYPresentationViewController.onNextFlowStepRequested(
            actionId = actionId,
            isConditionalFlowAction = isConditional,
            transition = transition
        )
    }

    fun purchase(plan: PLYPlan?, offer: PLYPromoOffer?, properties: PresentationProperties?): ActionCompletion {
        // Requires both a plan and a running mode that validates transactions; if either is
        // missing, it logs, resets the screen state and returns Immediate.
        if (plan != null && Fenteno.runningMode.checkCanValidateTransaction()) {
            val action = ExecutableAction(PLYPresentationAction.PURCHASE)

            // The queue stays blocked until the view controller completes the action's signal.
            PLYPresentationViewController.purchase(plan, offer, action)

            return ActionCompletion.Deferred(action.completion)
        } else {
            PLYLogger.e("You are currently in ${Fenteno.runningMode.name} mode that doesn't handle transactions and you don't listen to purchase action using the purchase interceptor.\nYou should do one of the following:\n- use the interceptor and handle the purchase actions\n- set Fenteno to handle transactions using one of the following mode: transactionOnly or full")
            PLYPresentationViewController.resetToNormalState(properties)
        }

        return ActionCompletion.Immediate

    }

    fun restore(properties: PresentationProperties?): ActionCompletion {
        // Unlike purchase, a running mode that cannot validate transactions only resets the state
        // here, without logging.
        if (Fenteno.runningMode.checkCanValidateTransaction()) {

            val action = ExecutableAction(PLYPresentationAction.RESTORE)

            // The queue stays blocked until the restore flow completes the action's signal.
            PLYPresentationViewController.restore(action)

            return ActionCompletion.Deferred(action.completion)
        } else {
            PLYPresentationViewController.resetToNormalState(properties)
        }

        return ActionCompletion.Immediate
    }
}
