/*
 * This is the exception that ExecutableAction.fail puts into the action's deferred, carrying the
 * reason.
 */
package io.fenteno.common

class ActionFailedException(reason: String): Exception(reason)
