/*
 * Contract for clocks that issue comparable timestamps either locally (tick) or merged from
 * outside (tock).
 */
package pro.pelmeto.logicalclocks

interface LogicalClock<Timestamp : Comparable<Timestamp>> {

    suspend fun tick(): Timestamp

    suspend fun tock(externalTime: Timestamp): Timestamp

    val lastTime: Timestamp
}
