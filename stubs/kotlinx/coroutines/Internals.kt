// Stand-ins for the kotlinx.coroutines internals that ae.kt names, which the served library keeps
// internal under other names; each hands on to the served library's public calls where it has one.
@file:OptIn(InternalCoroutinesApi::class)

package kotlinx.coroutines

import kotlinx.coroutines.a.s
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** The exceptional state of a dispatched task. */
class j(@JvmField val a: Throwable)

object bh {
    /** Whether a resume mode is cancellable (1, or 2 for a reusable one). */
    fun a(mode: Int): Boolean = mode == 1 || mode == 2
}

object at {
    @JvmField
    val b: CoroutineContext.Key<Job> = Job
}

fun Job.c(): Boolean = isActive

fun Job.i(): CancellationException = getCancellationException()

/** A fault in the coroutine machinery. */
class y(message: String, cause: Throwable) : Error(message, cause)

object r {
    fun a(context: CoroutineContext, exception: Throwable) = handleCoroutineException(context, exception)
}

/** Resumes [d] through [dispatcher]: resumeWith stores the result and dispatches this task. */
class DispatchedContinuation<T>(
    @JvmField val dispatcher: CoroutineDispatcher,
    @JvmField val d: Continuation<T>
) : ae<T>(1), Continuation<T> {
    /** The thread-context elements of the context, for [s]. */
    @JvmField
    val b: Any? = d.context.fold(emptyList<ThreadContextElement<*>>()) { elements, element ->
        if (element is ThreadContextElement<*>) elements + element else elements
    }
    private var state: Any? = null

    override val context: CoroutineContext
        get() = d.context

    override fun resumeWith(result: Result<T>) {
        state = result.exceptionOrNull()?.let { j(it) } ?: result.getOrNull()
        dispatcher.dispatch(context, this)
    }

    override fun b(): Any? = state

    override fun e(): Continuation<T> = this
}
