/*
 * Lets an action either finish at once or signal its completion later through a deferred.
 */
package io.fenteno.common

import kotlinx.coroutines.CompletableDeferred

sealed class ActionCompletion {
    class Deferred(val signal: CompletableDeferred<Unit>) : ActionCompletion()
    object Immediate : ActionCompletion()
}
