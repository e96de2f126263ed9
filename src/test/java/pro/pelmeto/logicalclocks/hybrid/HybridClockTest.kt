/*
 * Checks the hybrid clock against a scripted physical reading. Tick prefers a newer reading and
 * otherwise bumps the logical part, tock adopts only a strictly later timestamp, and the onNewTime
 * callback runs serially and in order. Each test gets a fresh instance, so reading, busy, seen and
 * the clock start anew.
 */
package pro.pelmeto.logicalclocks.hybrid

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import pro.pelmeto.logicalclocks.LogicalClock
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class HybridClockTest {
    private var reading = 100L
    private var busy = false
    private val seen = mutableListOf<HybridTimestamp<Long, Int>>()
    /**
     * Starts at (100, 3). The callback asserts busy is clear and yields mid-update, so any
     * overlapping callback would fail the assertion.
     */
    private val clock = HybridClock(HybridTimestamp(100L, 3), 0, { reading }, { it + 1 }) {
        assertFalse(busy); busy = true; yield(); busy = false; seen += it
    }

    @Test
    fun tickTakesANewerReadingElseIncrementsLogical() = runBlocking {
        assertEquals(HybridTimestamp(100L, 4), clock.tick())
        reading = 95L
        // A reading of 95 is behind physical 100, so the logical part increments instead.
        assertEquals(HybridTimestamp(100L, 5), clock.tick())
        reading = 120L
        assertEquals(HybridTimestamp(120L, 0), clock.tick())
        assertEquals(listOf(HybridTimestamp(100L, 4), HybridTimestamp(100L, 5), HybridTimestamp(120L, 0)), seen)
    }

    @Test
    fun tockAdoptsOnlyANewerTime() = runBlocking {
        assertEquals(HybridTimestamp(100L, 3), clock.tock(HybridTimestamp(99L, 50)))
        assertEquals(HybridTimestamp(100L, 3), clock.tock(HybridTimestamp(100L, 3)))
        assertEquals(listOf(), seen)
        assertEquals(HybridTimestamp(100L, 7), clock.tock(HybridTimestamp(100L, 7)))
        assertEquals(HybridTimestamp(100L, 7), clock.lastTime)
        assertEquals(listOf(HybridTimestamp(100L, 7)), seen)
    }

    @Test
    fun timestampsOrderByPhysicalThenLogical() {
        assertTrue(HybridTimestamp(5, 9) < HybridTimestamp(6, 0))
        assertTrue(HybridTimestamp(5, 1) < HybridTimestamp(5, 2))
    }

    @Test
    fun concurrentTicksAreSerializedAndReportedInOrder() = runBlocking {
        val logical: LogicalClock<HybridTimestamp<Long, Int>> = clock
        val times = (1..100).map { async { logical.tick() } }.awaitAll()
        // Starting from logical 3, a hundred ticks with the reading fixed at 100 yield logical 4
        // through 103.
        val expected = (4..103).map { HybridTimestamp(100L, it) }
        assertEquals(expected, times.sorted())
        assertEquals(expected, seen)
    }
}
