/*
 * Checks the arrays that a gives for collections whose reported size matches or differs from what
 * their iterator yields, both with and without a target array, and with a null one.
 */
package b.e.b

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class DTest {
    /** Reports [reported] as its size while its iterator yields [items]. */
    private fun lying(reported: Int, vararg items: String) = object : AbstractCollection<String>() {
        override val size = reported
        override fun iterator() = items.iterator()
    }

    @Test
    fun newArrayHoldsExactlyWhatTheIteratorYields() {
        assertArrayEquals(arrayOf("a", "b"), a(listOf("a", "b")))
        assertEquals(0, a(emptyList<String>()).size)
        // Reported size 2 with four items, and size 3 with one, so each expected array follows the
        // iterator, not size.
        assertArrayEquals(arrayOf("a", "b", "c", "d"), a(lying(2, "a", "b", "c", "d")))
        assertArrayEquals(arrayOf("a"), a(lying(3, "a")))
        assertEquals(0, a(lying(2)).size)
    }

    @Test
    fun givenArrayIsUsedAndNullTerminatedWhenLargeEnough() {
        val array = arrayOf<Any?>("x", "x", "x", "x")
        assertSame(array, a(listOf("a", "b"), array))
        // The x left in the last slot shows that only the slot right after the items is expected
        // to be nulled.
        assertArrayEquals(arrayOf("a", "b", null, "x"), array)
        assertSame(array, a(emptyList<String>(), array))
        assertNull(array[0])
    }

    @Test
    fun smallArrayGivesNewArrayOfItsComponentType() {
        @Suppress("UNCHECKED_CAST")
        val result = a(lying(2, "a", "b", "c"), arrayOfNulls<String>(1) as Array<Any?>)
        assertEquals(String::class.java, result.javaClass.componentType)
        assertArrayEquals(arrayOf("a", "b", "c"), result)
        // copyOf(1) keeps the check to the first slot of the result.
        assertArrayEquals(arrayOf("a"), a(lying(3, "a"), arrayOfNulls<Any?>(2)).copyOf(1))
    }

    @Test(expected = NullPointerException::class)
    fun nullArrayThrows() {
        a(listOf("a"), null)
    }
}
