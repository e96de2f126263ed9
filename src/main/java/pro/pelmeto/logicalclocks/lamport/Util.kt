/*
 * Builds Lamport clocks over Int or Long whose tick adds one to the current time.
 */
package pro.pelmeto.logicalclocks.lamport

public fun intLamportClock(initialTime: Int, onNewTime: suspend (Int) -> Unit = {}): LamportClock<Int> =
    LamportClock(initialTime, { it + 1 }, onNewTime)

public fun longLamportClock(initialTime: Long, onNewTime: suspend (Long) -> Unit = {}): LamportClock<Long> =
    LamportClock(initialTime, { it + 1 }, onNewTime)
