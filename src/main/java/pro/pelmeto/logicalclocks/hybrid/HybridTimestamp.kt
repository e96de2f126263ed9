/*
 * Pairs a physical and a logical value into one timestamp whose ordering looks at the physical
 * part first.
 */
package pro.pelmeto.logicalclocks.hybrid

/**
 * A timestamp with a physical and a  logical part.
 */
data class HybridTimestamp<Physical : Comparable<Physical>, Logical : Comparable<Logical>>(
    val physical: Physical,
    val logical: Logical
) : Comparable<HybridTimestamp<Physical, Logical>> {
    override fun compareTo(other: HybridTimestamp<Physical, Logical>): Int {
        val physComp = physical.compareTo(other.physical)
        // The logical part only breaks ties: (5, 2) < (5, 3), but (4, 9) < (5, 0).
        if (physComp != 0) return physComp
        return logical.compareTo(other.logical)
    }
}
