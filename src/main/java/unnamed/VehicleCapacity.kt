package unnamed

/** How many passengers a vehicle type seats (0 when not set). */
object VehicleCapacity {
    fun total(vehicle: VehicleType): Int = vehicle.maxPassengers ?: 0
}
