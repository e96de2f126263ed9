/*
 * Exercises a Lamport clock and a hybrid clock in a blocking coroutine, printing each returned
 * time and each onNewTime callback.
 */
package pro.pelmeto.logicalclocks

import kotlinx.coroutines.runBlocking
import pro.pelmeto.logicalclocks.hybrid.HybridClock
import pro.pelmeto.logicalclocks.hybrid.HybridTimestamp
import pro.pelmeto.logicalclocks.lamport.longLamportClock

fun main() = runBlocking {
    val lamport = longLamportClock(0) { println("lamport onNewTime: $it") }
    println("lamport tick: ${lamport.tick()}")
    println("lamport tock(10): ${lamport.tock(10)}")

    val now = System.currentTimeMillis()
    val hybrid = HybridClock<Long, Int>(HybridTimestamp(now, 0), 0, System::currentTimeMillis, { it + 1 }) {
        println("hybrid onNewTime: $it")
    }
    println("hybrid tick: ${hybrid.tick()}")
    // The remote time sits a minute ahead of the wall clock, so tock should adopt it.
    println("hybrid tock: ${hybrid.tock(HybridTimestamp(now + 60_000, 2))}")
}
