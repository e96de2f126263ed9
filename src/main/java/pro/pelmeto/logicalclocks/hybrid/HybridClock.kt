package pro.pelmeto.logicalclocks.hybrid

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pro.pelmeto.logicalclocks.LogicalClock

/**
 * Implementation of a hybrid logical clock.
 *
 * The generic type <code>Physical</code> are timestamps like unix millis or similar. A physical time must not
 * be null.
 *
 * The generic type <code>Logical</code> are logical timestamps.
 *
 */
class HybridClock<Physical : Comparable<Physical>, Logical : Comparable<Logical>>(
    initialTime: HybridTimestamp<Physical, Logical>,
    private val defaultLogical: Logical,
    private val currentPhysical: () -> Physical,
    private val incrementLogical: (Logical) -> Logical,
    private val onNewTime: suspend (HybridTimestamp<Physical, Logical>) -> Unit = {}
) : LogicalClock<HybridTimestamp<Physical, Logical>> {

    override var lastTime: HybridTimestamp<Physical, Logical> = initialTime
        private set

    private val mutex = Mutex()

    /**
     * Tick the clock. Uses the current physical time if it is ahead of the last time,
     * otherwise increments the logical part of the last time.
     */
    override suspend fun tick(): HybridTimestamp<Physical, Logical> = mutex.withLock {
        val physical = currentPhysical()
        val last = this.lastTime

        // Only a strictly newer physical reading resets the logical part; an equal or lagging
        // reading keeps the last physical value. E.g. last (100, 3) and reading 95 give (100,
        // incrementLogical(3)).
        val timestamp = if (physical > last.physical) {
            HybridTimestamp(physical, defaultLogical)
        } else {
            HybridTimestamp(last.physical, incrementLogical(last.logical))
        }
        update(timestamp)
        return timestamp
    }

    /**
     * Synchronizes the clock with an external timestamp.
     * The result is the timestamp that should be used after this method returned.
     */
    override suspend fun tock(externalTime: HybridTimestamp<Physical, Logical>): HybridTimestamp<Physical, Logical> = mutex.withLock{

        val current = this.lastTime
        // An external time not newer than ours changes nothing: the current time is returned and
        // onNewTime is not called.
        if (externalTime <= current) return current

        update(externalTime)
        return externalTime
    }

    private suspend fun update(newTime: HybridTimestamp<Physical, Logical>) {
        // Set before the callback so it sees the new value; callers hold the mutex.
        this.lastTime = newTime
        onNewTime(newTime)
    }

}
