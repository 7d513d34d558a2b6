package unnamed

import java.io.Serializable

/** The service the booking screen is set to. */
class ServiceInfo(val serviceType: FleetInfo2.ServiceType?) : Serializable
