// Stand-in for kotlinx.coroutines' internal scheduler task, which the served library keeps internal
// under another name: a Runnable with the task's context, whose a() runs after each task.
package kotlinx.coroutines.c

abstract class i : Runnable {
    @JvmField
    var g: TaskContext = TaskContext()

    open class TaskContext {
        open fun a() {}
    }
}
