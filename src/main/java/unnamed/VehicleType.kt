package unnamed

import java.io.Serializable

/**
 * A vehicle type of the fleet (vehicleType is its id): where it is offered (book now/later,
 * delivery, food, mart, intercity, super helper), how it is shown, its seats and luggage, and,
 * once estimated, its fare (bookETA) and time to pickup (duration, s). Child types are grouped
 * under their parent; two VehicleTypes are equal when their ids are.
 */
class VehicleType(var vehicleType: String? = null) : Serializable {
    var parentVehicleType: String? = null
    var child: ArrayList<VehicleType>? = null
    /** A group of vehicle types (its children are the types to pick from). */
    val isMulti: Boolean
        get() = !child.isNullOrEmpty()
    var di: List<String>? = null
    var typeAffiliateId: String? = null
    var no: Int = 0
    var bNb: Boolean? = null
    var bLb: Boolean? = null
    var delivery: Boolean = false
    var food: Boolean? = null
    var mart: Boolean? = null
    var intercity: Boolean = false
    var superHelper: Boolean = false
    var pk: Boolean = false
    var pkCorp: Boolean = false
    var isShowMap: Boolean = false
    var isShowDestination: Boolean = false
    var exDes: Boolean = false
    var allowPaxNumber: Boolean = false
    var allowLuggageNumber: Boolean = false
    var displayName: String? = null
    var appDisplayName: String? = null
    var shortDesc: String? = null
    var icon: String? = null
    var iconVehicle: String? = null
    var menuId: String? = null
    var iconSlider: String? = null
    var maxPassengers: Int? = null
    var maxLuggages: Int? = null
    var maxPassengersStr: String? = null
    var bookETA: BookEta? = null
    var duration: Long? = null
    /** Its times, fares and seat and luggage limits on an intercity route. */
    var routeSettings: RouteSettings? = null

    override fun equals(other: Any?): Boolean = other is VehicleType && other.vehicleType == vehicleType

    override fun hashCode(): Int = vehicleType?.hashCode() ?: 0

    /** The type's estimate is the actual fare (not an estimate). */
    val actualFare: Boolean
        get() = bookETA?.actualFare == true

    /** The type is offered for shared rides. */
    var isRideSharing: Boolean? = null
}
