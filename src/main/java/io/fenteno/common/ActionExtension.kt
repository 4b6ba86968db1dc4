/*
 * Turns a presentation Action into its effects. The suspend Action.start branches on the action
 * type: it emits analytics events through PLYEventManager, updates selection state through
 * PLYPresentationViewController, writes user attributes, and hands navigation, close, login,
 * purchase and checkout work to ActionsOrchestrator.enqueue along with the current
 * PresentationProperties. executeActions runs a list of actions in order through a caller-supplied
 * executor and stops at the first ActionFailedException, logging the failed action and the ones it
 * skipped. The second Action.start overload turns a trigger_event action into a Uri passed to
 * PLYDeeplinkManager. Selection branches compare against properties to decide whether to emit
 * events, so properties should hold the state from before the action.
 */
package io.fenteno.common

import android.net.Uri
import io.fenteno.ext.ActionType
import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYCloseReason
import io.fenteno.ext.PLYDataProcessingLegalBasis
import io.fenteno.ext.PLYDeeplinkManager
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYOfferType
import io.fenteno.ext.PLYPresentationAction
import io.fenteno.ext.PLYPresentationActionParameters
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.models.PLYWebCheckoutProvider
import io.fenteno.storage.userData.PLYUserAttributeSource
import io.fenteno.storage.userData.PLYUserAttributeType
import io.fenteno.storage.userData.PLYUserAttributeValue
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.views.presentation.PLYPresentationViewController
import io.fenteno.views.presentation.PresentationProperties
import io.fenteno.views.presentation.models.Action
import io.fenteno.views.presentation.models.Component
import io.fenteno.views.toDate
import io.fenteno.views.toISO8601

/**
 * Both arguments default to null. With null properties, any non-null plan or presentation id
 * counts as a change, because it is compared against a null selected id, so the selection event
 * always fires.
 */
suspend fun Action.start(component: Component? = null, properties: PresentationProperties? = null) {
    when (this.type) {
        ActionType.select_plan -> {
            this.planVendorId?.let {
                // PlanSelected is sent only when the plan actually changes. It carries the new
                // selection. The selection is still reapplied even when the plan is unchanged or
                // planVendorId is null.
                if (it != properties?.selectedPlanId) {
                    PLYEventManager.newEvent(PLYEvent.PlanSelected(it))
                }
            }
            PLYPresentationViewController.applySelectedForPlan(
                component = component,
                selectedPlanId = this.planVendorId
            )
        }

        // The event is built before applySelectedForPresentation runs, so previousPresentationId
        // is the value properties held on entry.
        ActionType.select_presentation -> {
            this.presentationVendorId?.let {
                if (it != properties?.selectedPresentationId) {
                    PLYEventManager.newEvent(
                        PLYEvent.PresentationSelected(
                            selectedPresentationId = this.presentationVendorId,
                            previousPresentationId = properties?.selectedPresentationId
                        )
                    )
                }
            }
            PLYPresentationViewController.applySelectedForPresentation(
                component = component,
                selectedPresentationId = this.presentationVendorId
            )
        }

        // Needs both a select and its id, otherwise start returns with nothing applied. The
        // action's own option list is passed as the new selection for that select id.
        ActionType.select_options -> {
            val selectComponent = this.select ?: return
            val selectId = selectComponent.id ?: return

            PLYPresentationViewController.applySelectedForOptions(
                actionSelectComponentId = selectId,
                selectedOptionIds = selectComponent.options,
                properties = properties
            )
        }

        // Each of these lookups returns from start on null: no select id, no selection recorded
        // for it in properties, no presentation, or no select with that id in the presentation. A
        // select with null options still validates, with an empty availableOptions list.
        ActionType.validate_options -> {
            val selectId = this.select?.id ?: return
            val selectedIds = properties?.selectedOptions?.get(selectId) ?: return
            val presentation = properties?.presentation ?: return
            val selectComponent = presentation.selects?.firstOrNull { it.id == selectId } ?: return
            val availableOptionsIds = selectComponent.options?.mapNotNull { it.id } ?: emptyList()

            PLYEventManager.newEvent(
                PLYEvent.OptionsValidated(
                    selectId = selectId,
                    value = selectedIds,
                    availableOptions = availableOptionsIds,
                    presentation = presentation.toPublic()
                )
            )

            // Store the selected option values in the user attribute linked to this select
            val userAttribute = selectComponent.userAttribute
            // Only attributes that have a key are written. Every write uses the ESSENTIAL legal
            // basis and the FENTENO source.
            if (userAttribute?.key != null) {
                val key = userAttribute.key!!
                // Values follow option-list order, not selection order, and may be null. Example:
                // options a=1, b=2, c=3 with selectedIds [c, a] give [1, 3].
                val selectedValues = selectComponent.options
                    ?.filter { it.id in selectedIds }
                    ?.map { it.value } ?: emptyList()

                // Scalar types use only the first selected value. If it is missing or fails to
                // parse, start returns and nothing is stored. For example, an INT attribute with
                // values ["x", "5"] stores nothing, because only "x" is tried.
                when (userAttribute.type) {
                    PLYUserAttributeType.STRING -> {
                        val v = selectedValues.firstOrNull() ?: return
                        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.StringValue(v), PLYDataProcessingLegalBasis.ESSENTIAL, PLYUserAttributeSource.FENTENO)
                    }
                    PLYUserAttributeType.INT -> {
                        val v = selectedValues.firstOrNull()?.toIntOrNull() ?: return
                        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.IntValue(v), PLYDataProcessingLegalBasis.ESSENTIAL, PLYUserAttributeSource.FENTENO)
                    }
                    PLYUserAttributeType.FLOAT -> {
                        val v = selectedValues.firstOrNull()?.toFloatOrNull() ?: return
                        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.FloatValue(v), PLYDataProcessingLegalBasis.ESSENTIAL, PLYUserAttributeSource.FENTENO)
                    }
                    PLYUserAttributeType.BOOLEAN -> {
                        // toBooleanStrictOrNull accepts only exactly "true" or "false", so "True"
                        // or "1" stores nothing.
                        val v = selectedValues.firstOrNull()?.toBooleanStrictOrNull() ?: return
                        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.BooleanValue(v), PLYDataProcessingLegalBasis.ESSENTIAL, PLYUserAttributeSource.FENTENO)
                    }
                    PLYUserAttributeType.DATE -> {
                        val raw = selectedValues.firstOrNull() ?: return
                        // The raw text is parsed with toDate and written back through toISO8601,
                        // not stored as given. An unparsable value stores nothing.
                        val date = toDate(raw) ?: return
                        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.DateValue(toISO8601(date)), PLYDataProcessingLegalBasis.ESSENTIAL, PLYUserAttributeSource.FENTENO)
                    }
                    // Array types drop null or unparsable entries instead of returning, so they
                    // can write a shorter or empty list. For example, INT_ARRAY from ["4", "x"]
                    // stores [4].
                    PLYUserAttributeType.STRING_ARRAY -> {
                        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.StringArrayValue(selectedValues.filterNotNull()), PLYDataProcessingLegalBasis.ESSENTIAL, PLYUserAttributeSource.FENTENO)
                    }
                    PLYUserAttributeType.INT_ARRAY -> {
                        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.IntArrayValue(selectedValues.mapNotNull { it?.toIntOrNull() }), PLYDataProcessingLegalBasis.ESSENTIAL, PLYUserAttributeSource.FENTENO)
                    }
                    PLYUserAttributeType.FLOAT_ARRAY -> {
                        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.FloatArrayValue(selectedValues.mapNotNull { it?.toFloatOrNull() }), PLYDataProcessingLegalBasis.ESSENTIAL, PLYUserAttributeSource.FENTENO)
                    }
                    PLYUserAttributeType.BOOLEAN_ARRAY -> {
                        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.BooleanArrayValue(selectedValues.mapNotNull { it?.toBooleanStrictOrNull() }), PLYDataProcessingLegalBasis.ESSENTIAL, PLYUserAttributeSource.FENTENO)
                    }
                    else -> {}
                }
            }
        }

        // Without a url nothing happens, not even the LinkOpened event.
        ActionType.navigate -> {
            this.url?.let { linkUrl ->
                PLYEventManager.newEvent(PLYEvent.LinkOpened(linkUrl))

                ActionsOrchestrator.enqueue(
                    action = PLYPresentationAction.NAVIGATE,
                    parameters = PLYPresentationActionParameters(
                        url = Uri.parse(linkUrl),
                        title = this.title
                    ),
                    properties = properties
                )
            }
        }

        ActionType.close -> {
            ActionsOrchestrator.enqueue(
                action = PLYPresentationAction.CLOSE,
                parameters = PLYPresentationActionParameters(
                    closeReason = PLYCloseReason.BUTTON
                ),
                properties = properties
            )
        }

        // Sets both the CLOSE_ALL action and the closeAll flag, with the same BUTTON reason that
        // close uses.
        ActionType.close_all -> {
            ActionsOrchestrator.enqueue(
                action = PLYPresentationAction.CLOSE_ALL,
                parameters = PLYPresentationActionParameters(
                    closeAll = true,
                    closeReason = PLYCloseReason.BUTTON,
                ),
                properties = properties
            )
        }

        // Login and promo code emit their tap event first and then enqueue with empty parameters.
        ActionType.login -> {
            PLYEventManager.newEvent(PLYEvent.LoginTapped())
            ActionsOrchestrator.enqueue(
                action = PLYPresentationAction.LOGIN,
                parameters = PLYPresentationActionParameters(),
                properties = properties
            )
        }

        // The presentation and placement ids are forwarded as they are, null included; no lookup
        // happens in this branch.
        ActionType.open_presentation -> {
            ActionsOrchestrator.enqueue(
                action = PLYPresentationAction.OPEN_PRESENTATION,
                parameters = PLYPresentationActionParameters(
                    presentationId = this.presentationVendorId,
                    transition = this.transition
                ),
                properties = properties
            )
        }

        ActionType.open_placement -> {
            ActionsOrchestrator.enqueue(
                action = PLYPresentationAction.OPEN_PLACEMENT,
                parameters = PLYPresentationActionParameters(
                    placementId = this.placementVendorId,
                    transition = this.transition
                ),
                properties = properties
            )
        }

        ActionType.promo_code -> {
            PLYEventManager.newEvent(PLYEvent.PromocodeTapped())
            ActionsOrchestrator.enqueue(
                action = PLYPresentationAction.PROMO_CODE,
                parameters = PLYPresentationActionParameters(),
                properties = properties
            )
        }

        ActionType.purchase -> {
            val selectedPlan =
                PLYPresentationViewController.getPlanToPurchase(this.planVendorId, properties)
            // A plan that is not found produces a warning and a resetToNormalState call, then
            // returns with no event and nothing enqueued.
            if (selectedPlan == null) {
                PLYLogger.w("Plan was not found for purchase with ${this.planVendorId}")
                PLYPresentationViewController.resetToNormalState(properties)
                return
            }

            // The offer named by offerVendorId is kept only when the plan classifies its store
            // offer id as PROMOTIONAL_OFFER. Otherwise the purchase goes ahead without a promo
            // offer.
            var promoOffer = offerVendorId?.let { selectedPlan.getPromoOffer(it) }
            if (selectedPlan.offerType(promoOffer?.storeOfferId) != PLYOfferType.PROMOTIONAL_OFFER) {
                promoOffer = null
            }

            // The presentation is recorded before the event is built, so PurchaseTapped carries
            // the value just set.
            PLYSessionManager.updateLastPurchasedActionPresentation()
            PLYEventManager.newEvent(
                PLYEvent.PurchaseTapped(selectedPlan.vendorId, promoOffer?.vendorId,
                    PLYSessionManager.getLastPurchasedActionPresentation())
            )

            val promotionalOfferStoreId = promoOffer?.storeOfferId
            // The base offer is looked up with the promo store id, or with null when no promo
            // offer was kept.
            val baseOffer = selectedPlan.getSubscriptionOffer(promotionalOfferStoreId)

            ActionsOrchestrator.enqueue(
                action = PLYPresentationAction.PURCHASE,
                parameters = PLYPresentationActionParameters(
                    planVendorId = selectedPlan,
                    basePlanVendorId = baseOffer,
                    promoOfferVendorId = promoOffer
                ),
                properties = properties
            )
        }

        // Like purchase, this records the presentation before emitting RestoreTapped.
        ActionType.restore -> {
            PLYSessionManager.updateLastPurchasedActionPresentation()
            PLYEventManager.newEvent(PLYEvent.RestoreTapped())

            ActionsOrchestrator.enqueue(
                action = PLYPresentationAction.RESTORE,
                parameters = PLYPresentationActionParameters(),
                properties = properties
            )
        }

        ActionType.open_flow_step -> {
            ActionsOrchestrator.enqueue(
                action = PLYPresentationAction.OPEN_FLOW_STEP,
                parameters = PLYPresentationActionParameters(
                    flowActionId = this.actionId,
                    transition = this.transition,
                    conditional = this.conditional
                ),
                properties = properties
            )
        }

        // The event and the presentation update happen before the try, so they stand even if the
        // client reference lookup throws.
        ActionType.web_checkout -> {
            PLYEventManager.newEvent(PLYEvent.WebCheckoutTapped(
                provider = this.webCheckoutProvider,
                url = this.url
            ))
            PLYSessionManager.updateLastPurchasedActionPresentation()
            try {
                val clientReferenceId = PLYManager.getWebCheckoutManager().getClientReferenceId(
                    provider = PLYWebCheckoutProvider.fromString(webCheckoutProvider),
                    url = this.url
                )

                ActionsOrchestrator.enqueue(
                    action = PLYPresentationAction.WEB_CHECKOUT,
                    parameters = PLYPresentationActionParameters(
                        url = this.url?.toUri(),
                        clientReferenceId = clientReferenceId,
                        webCheckoutQueryParameter = this.webCheckoutQueryParameter,
                        webCheckoutProvider = PLYWebCheckoutProvider.fromString(
                            webCheckoutProvider
                        )
                    ),
                    properties = properties
                )
            } catch (e: Exception) {
                // An exception from the reference lookup or the enqueue is logged at INFO, using
                // fallback text when it has no message. The checkout is then dropped without
                // rethrowing.
                PLYLogger.log(e.message ?: "Web Checkout receipt error", logLevel = LogLevel.INFO)
            }
        }

        else -> {}
    }
}

/**
 * Runs the actions strictly one after another, awaiting each before the next. An
 * ActionFailedException from execute stops the loop and is logged rather than rethrown; any other
 * exception propagates to the caller. An empty list does nothing.
 */
suspend fun executeActions(actions: List<Action>, execute: suspend (Action) -> Unit) {
    // Index of the action being executed, used to report the failing and cancelled actions
    var index = 0
    try {
        val count = actions.size
        while (index < count) {
            execute(actions[index])
            index++
        }
    } catch (e: ActionFailedException) {
        // A null type is reported as "unknown".
        val failedAction = actions.getOrNull(index)?.type?.name ?: "unknown"
        // index still points at the failing action, so the pending list starts just after it and
        // leaves out actions with a null type. Example: four actions failing at index 1 report
        // action 1 and cancel the two at indexes 2 and 3.
        val pendingActions = actions.subList(index + 1, actions.size)
            .mapNotNull { it.type?.name }

        val message = buildString {
            append("Action $failedAction failed: ${e.message}.")
            if (pendingActions.isNotEmpty()) {
                append(" ${pendingActions.size} pending action(s) cancelled: $pendingActions")
            }
        }
        PLYLogger.i(message)
    }
}


/**
 * Only trigger_event actions do anything here. The event name becomes a path segment after
 * trigger_event under the ply authority. Campaign ids are joined with commas into a single
 * campaignIds query parameter, and an empty list adds no parameter at all.
 */
fun Action.start(event: String, campaignIds: List<String>) {
    if (this.type == ActionType.trigger_event) {
        val uri = Uri.Builder()
            .scheme("")
            .authority("ply")
            .appendPath("trigger_event")
            .appendPath(event)
            .apply {
                if (campaignIds.isNotEmpty()) {
                    appendQueryParameter("campaignIds", campaignIds.joinToString(","))
                }
            }
            .build()

        PLYDeeplinkManager.handle(uri)
    }
}
