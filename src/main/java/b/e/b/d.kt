@file:JvmName("d")

package b.e.b

import java.util.Arrays

private val a = arrayOfNulls<Any?>(0)

/**
 * Returns a new array holding all elements of [collection]. The array is grown
 * or trimmed when the iterator yields more or fewer elements than the reported size.
 */
fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var arr = arrayOfNulls<Any?>(size)
            var i = 0
            while (true) {
                val count = i + 1
                arr[i] = iterator.next()
                if (count >= arr.size) {
                    if (!iterator.hasNext()) {
                        return arr
                    }
                    var newSize = count * 3 + 1 ushr 1
                    if (newSize <= count) {
                        if (count >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    arr = Arrays.copyOf(arr, newSize)
                } else if (!iterator.hasNext()) {
                    return Arrays.copyOf(arr, count)
                }
                i = count
            }
        }
    }
    return a
}

/**
 * Copies all elements of [collection] into [array] when it is large enough, otherwise
 * into a new array of the same component type. When [array] is used and has room left,
 * the slot after the last element is set to null.
 */
fun a(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    var i = 0
    if (size == 0) {
        if (array.isNotEmpty()) array[0] = null
    } else {

        val iterator = collection.iterator()

        if (iterator.hasNext()) {
            var arr = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            while (true) {
                val count = i + 1
                arr[i] = iterator.next()
                if (count >= arr.size) {
                    if (!iterator.hasNext()) {
                        return arr
                    }
                    var newSize = count * 3 + 1 ushr 1
                    if (newSize <= count) {
                        if (count >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    arr = Arrays.copyOf(arr, newSize)
                }
                else if (!iterator.hasNext()) {
                    if (arr === array) {
                        array[count] = null
                        return array
                    }
                    return Arrays.copyOf(arr, count)
                }
                i = count
            }
        }

        if (array.isNotEmpty()) array[0] = null
    }
    return array
}
