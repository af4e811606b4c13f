// Stand-ins for kotlinx.coroutines' internal thread-context and stack-trace helpers, which the
// served library keeps internal under other names.
package kotlinx.coroutines.a

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** Installs and restores the thread-context elements that [countOrElement] lists for a context. */
object s {
    @Suppress("UNCHECKED_CAST")
    fun a(context: CoroutineContext, countOrElement: Any?): Any? =
        (countOrElement as List<ThreadContextElement<Any?>>).map { it to it.updateThreadContext(context) }

    @Suppress("UNCHECKED_CAST")
    fun b(context: CoroutineContext, oldState: Any?) {
        (oldState as List<Pair<ThreadContextElement<Any?>, Any?>>).asReversed()
            .forEach { (element, old) -> element.restoreThreadContext(context, old) }
    }
}

/** Stack-trace recovery is off: the exception is resumed as it is. */
object n {
    fun <E : Throwable> a(exception: E, continuation: Continuation<*>): E = exception
}
