/*
 * Every field except liked is nullable and starts as null, so readers must handle any missing
 * driver or vehicle detail. The nested rating and destinations objects must also be Serializable
 * for this object to serialize.
 */
package unnamed

import java.io.Serializable

/** The driver and vehicle that took a booking, as the server sends them when a driver accepts. */
class DriverInfo : Serializable {
    var userId: String? = null
    var fleetId: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var phone: String? = null
    var avatar: String? = null
    var companyName: String? = null
    var evpNumber: String? = null
    var evpExpiryDate: String? = null
    var caseNumber: String? = null
    var voipAccount: String? = null
    var rating: Booking.OrderRating? = null
    var liked: Boolean = false
    /**
     * Nullable, so a value the server never sent stays distinct from an explicit false.
     */
    var allowChatWhilePob: Boolean? = null
    var travelMode: String? = null
    var destinations: BookingDestination? = null
    var plateNumber: String? = null
    var vhcId: String? = null
    var vhcColor: String? = null
    var vhcPhone: String? = null
    var vehicleAvatar: String? = null
    var vehicleMakeName: String? = null
    var vehicleModelName: String? = null
}
