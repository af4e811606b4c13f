/*
 * Checks ae through the stub DispatchedContinuation and a dispatcher that runs tasks on the
 * calling thread, so a resume has finished when resumeWith returns. Cases cover values, failures,
 * a cancelled job, thread-local context elements, and failures in both the resume and the task
 * context.
 */
package kotlinx.coroutines

import kotlinx.coroutines.c.i
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class AeTest {
    private val direct = object : CoroutineDispatcher() {
        override fun dispatch(context: CoroutineContext, block: Runnable) = block.run()
    }

    private fun <T> resume(result: Result<T>, context: CoroutineContext = EmptyCoroutineContext): Result<T>? {
        var resumed: Result<T>? = null
        DispatchedContinuation(direct, Continuation<T>(context) { resumed = it }).resumeWith(result)
        return resumed
    }

    @Test
    fun resumesWithValueOrStoredException() {
        assertEquals(Result.success(5), resume(Result.success(5)))
        val failure = IllegalStateException()
        assertSame(failure, resume(Result.failure<Int>(failure))!!.exceptionOrNull())
    }

    @Test
    fun cancelledJobResumesWithItsCauseAndGetsTheUndeliveredState() {
        // Cancelled before anything runs, so the delegate's context already holds a cancelled job.
        val job = Job().apply { cancel(CancellationException("stop")) }
        var resumed: Result<Int>? = null
        var handed: Any? = null
        val delegate = DispatchedContinuation(direct, Continuation<Int>(job) { resumed = it })
        // The anonymous subclass supplies state 7 and the delegate; the test expects the resume to
        // fail with the job's cause and a to be handed that 7.
        object : ae<Int>(1) {
            override fun b(): Any? = 7
            override fun e() = delegate
            override fun a(o: Any?, cause: Throwable) {
                handed = o
            }
        }.run()
        assertEquals("stop", resumed!!.exceptionOrNull()!!.message)
        assertEquals(7, handed)
        val failure = IllegalStateException()
        // A failure already stored is expected to win over the job's cancellation.
        assertSame(failure, resume(Result.failure<Int>(failure), job)!!.exceptionOrNull())
    }

    @Test
    fun threadContextIsInstalledDuringResumeAndRestoredAfter() {
        val local = ThreadLocal<String>()
        local.set("outside")
        var seen: String? = null
        DispatchedContinuation(direct, Continuation<Int>(local.asContextElement("inside")) { seen = local.get() })
            .resumeWith(Result.success(1))
        assertEquals("inside", seen)
        // The thread-local must be back to its outer value once resumeWith returns.
        assertEquals("outside", local.get())
    }

    @Test
    fun failuresAreReportedAsMachineryError() {
        var reported: Throwable? = null
        val handler = CoroutineExceptionHandler { _, e -> reported = e }
        val inResume = IllegalStateException("resume")
        val inTask = IllegalArgumentException("task")
        val task = DispatchedContinuation(direct, Continuation<Int>(handler) { throw inResume })
        task.g = object : i.TaskContext() {
            override fun a() = throw inTask
        }
        task.resumeWith(Result.success(1))
        assertTrue(reported is y)
        assertSame(inResume, reported!!.cause)
        // The task-context failure is expected to be suppressed onto the resume failure, and y to
        // carry that resume failure as its cause.
        assertSame(inTask, inResume.suppressed.single())
    }
}
