/*
 * Holds one location entry with display flags; equality and hashing use only the location.
 */
package unnamed

import java.io.Serializable

data class LocationItem(val type: LocationType,
                        val location: Location2?,
                        val showSubAddress: Boolean = false,
                        val subAddress: String? = null,
                        val showIndex: Boolean = false,
                        val hideDestination: Boolean = false,
                        val index: Int? = null,
): Serializable {
    /**
     * Only location is compared, so two items with the same location but a different type or index
     * are equal; hashCode stays consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        return other is LocationItem && other.location == location
    }

    override fun hashCode(): Int {
        return location.hashCode()
    }
}
