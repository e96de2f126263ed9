/*
 * Keeps a logical time guarded by a mutex, so concurrent callers see one ordered sequence of
 * values. tick advances it with the supplied increment, and tock adopts a larger external time;
 * each stored value is passed to onNewTime while the lock is still held.
 */
package pro.pelmeto.logicalclocks.lamport

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pro.pelmeto.logicalclocks.LogicalClock

public class LamportClock<T : Comparable<T>>(
    initialTime: T,
    private var increment: (T) -> T,
    private val onNewTime: suspend (T) -> Unit = {}
) : LogicalClock<T> {
    private val mutex = Mutex()

    private suspend fun update(time: T) {
        lastTime = time
        onNewTime(time)
    }

    public override var lastTime: T = initialTime
        private set

    public override suspend fun tick(): T = mutex.withLock {
        increment(lastTime).also { update(it) }
    }

    // For example, with lastTime 5, tock(3) returns 5 without calling onNewTime, while tock(8)
    // stores and returns 8.
    public override suspend fun tock(externalTime: T): T = mutex.withLock {
        if (externalTime > lastTime) {
            update(externalTime)
        }
        lastTime
    }

}
