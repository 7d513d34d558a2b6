package unnamed

/** The server's answer to the flight schedules of an airline (socket "airlineFlightSchedules"): the flights found. */
class AirlineFlightSchedulesResponse : FlightResult()
