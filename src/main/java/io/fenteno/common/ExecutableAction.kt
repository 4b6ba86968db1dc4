/*
 * Pairs a presentation action with a deferred that settles only once. complete resolves it with
 * Unit, and fail completes it exceptionally with an ActionFailedException. Each logs before it
 * settles the deferred. The isCompleted checks mean that once one outcome is set, later calls skip
 * both the logging and the completion, so anyone awaiting the deferred sees only the first result.
 */
package io.fenteno.common

import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentationAction
import kotlinx.coroutines.CompletableDeferred

internal data class ExecutableAction(
    val action: PLYPresentationAction,
    val completion: CompletableDeferred<Unit> = CompletableDeferred()
) {
    fun complete() {
        if (!completion.isCompleted) {
            PLYLogger.internalLog(
                "Completing ${action.name} successfully",
                null,
                LogLevel.INFO,
                false
            )
            completion.complete(Unit)
        }
    }

    fun fail(reason: String) {
        if (!completion.isCompleted) {
            PLYLogger.internalLog(
                "Completing ${action.name} with failure: $reason",
                null,
                LogLevel.ERROR,
                false
            )
            completion.completeExceptionally(ActionFailedException(reason))
        }
    }
}
