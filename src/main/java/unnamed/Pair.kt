package unnamed

import java.io.Serializable

/**
 * Serializable so a pair can go into a Bundle or stream, which works only if both values are
 * serializable.
 */
data class Pair<out A, out B> (
    val first: A,
    val second: B
) : Serializable {

    /**
     * Returns string representation of the [Pair] including its [first] and [second] values.
     */
    public override fun toString(): String = "($first, $second)"
}
