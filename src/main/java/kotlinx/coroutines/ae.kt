/*
 * Delivers a stored state to a continuation: it takes the state from b() and the target from e().
 * The run method resumes the target normally, with the stored exception, or with the cause taken
 * from the context's job. A throwable escaping run can be combined with one thrown while
 * completing the task context. These are reported together through a(exception, finallyException).
 */
package kotlinx.coroutines

import kotlinx.coroutines.a.n
import kotlinx.coroutines.a.s
import kotlinx.coroutines.c.i
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

abstract class ae<T>(
    @JvmField var e: Int
) : i() {

    abstract fun b(): Any?

    abstract fun e(): Continuation<T>

    @Suppress("UNCHECKED_CAST")
    open fun <T> a(o: Any?): T = o as T

    open fun a(o: Any?, cause: Throwable) {}

    fun c(o: Any?): Throwable? = (o as? j)?.a

    final override fun run() {
        val taskContext = this.g
        var fatalException: Throwable? = null
        try {
            // If e() returns anything other than a DispatchedContinuation, this cast throws and
            // the throwable is reported as fatal below.
            val delegate = e() as DispatchedContinuation<T>
            val continuation = delegate.d
            val context = continuation.context
            val state = b()
            // Install the continuation's thread context while resuming it
            val oldValue = s.a(context, delegate.b)
            try {
                val exception = c(state)
                val job = if (bh.a(e)) context[at.b] else null
                // The job's cause is used only when no exception is stored, a job exists and c()
                // on it is false; a(state, cause) then runs before resuming.
                if (exception == null && job != null && !job.c()) {
                    // The job was cancelled before the result could be delivered
                    val cause = job.i()
                    a(state, cause)
                    continuation.resumeWithException(n.a(cause, continuation))
                } else if (exception != null) {
                    continuation.resumeWithException(n.a(exception, continuation))
                } else {
                    continuation.resume(a<T>(state))
                }
            } finally {
                // Placed in finally, so the previous thread context is restored even when resuming
                // throws.
                s.b(context, oldValue)
            }
        } catch (exception: Throwable) {
            fatalException = exception
        } finally {
            // runCatching keeps a failure here from hiding fatalException, and both are passed on.
            val result = runCatching { taskContext.a() }
            a(fatalException, result.exceptionOrNull())
        }
    }

    fun a(exception: Throwable?, finallyException: Throwable?) {
        if (exception == null && finallyException == null) {
            return
        }
        if (exception != null && finallyException != null) {
            // When both are present, the second throwable is attached as suppressed to the first,
            // so one error carries both.
            exception.addSuppressed(finallyException)
        }
        val cause = exception ?: finallyException
        val error = y(
            "Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause!!
        )
        r.a(e().context, error)
    }
}
