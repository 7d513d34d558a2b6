/*
 * A serializable pair of optional point counts, xp and available.
 */
package unnamed

import java.io.Serializable

data class Points(
    val xp: Long? = null,
    val available: Long? = null
) : Serializable
