/*
 * Tests Lamport clocks: tick applies the supplied increment and reports it, tock keeps the larger
 * time without incrementing, and concurrent ticks run their callback one at a time in order.
 */
package pro.pelmeto.logicalclocks.lamport

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import pro.pelmeto.logicalclocks.LogicalClock
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class LamportClockTest {
    private val seen = mutableListOf<Int>()

    @Test
    fun tickAppliesIncrementAndReportsIt() = runBlocking {
        val clock = LamportClock(10, { it + 5 }, { seen += it })
        assertEquals(15, clock.tick())
        assertEquals(20, clock.tick())
        assertEquals(20, clock.lastTime)
        assertEquals(listOf(15, 20), seen)
    }

    @Test
    fun tockKeepsTheLaterTimeWithoutIncrementing() = runBlocking {
        val clock = intLamportClock(10) { seen += it }
        // Only strictly later remote times are adopted, so 7 and 10 leave the clock at 10 and
        // report nothing.
        assertEquals(10, clock.tock(7))
        assertEquals(10, clock.tock(10))
        assertEquals(42, clock.tock(42))
        assertEquals(42, clock.lastTime)
        assertEquals(listOf(42), seen)
    }

    @Test
    fun intAndLongClocksCountByOne() = runBlocking {
        assertEquals(4L, longLamportClock(3L).tick())
        // Int addition wraps on overflow, so MAX_VALUE plus one is MIN_VALUE.
        assertEquals(Int.MIN_VALUE, intLamportClock(Int.MAX_VALUE).tick())
    }

    @Test
    fun concurrentTicksAreSerializedAndReportedInOrder() = runBlocking {
        var busy = false
        // The busy flag with a yield inside the callback makes any overlapping callback fail.
        val clock: LogicalClock<Int> = intLamportClock(0) { assertFalse(busy); busy = true; yield(); busy = false; seen += it }
        val times = (1..100).map { async { clock.tick() } }.awaitAll()
        assertEquals((1..100).toList(), times.sorted())
        assertEquals((1..100).toList(), seen)
    }
}
