package unnamed

import java.io.Serializable

/** The settings of one vehicle type on an intercity route: its times and fares, seat and luggage limits. */
class RouteSettings : Serializable {
    var timeAndFare: TimeAndFare? = null
    var limitSeatLuggage: LimitSeatLuggage? = null

    class TimeAndFare : Serializable {
        var distance: Double = 0.0
        var duration: String? = null
        var durationUnit: String? = null
        var schedules: ArrayList<Schedule>? = null
        var preferredTimes: ArrayList<PreferredTime>? = null
        var requestTimeEnable: Boolean? = null
        var pricePerSeat: ArrayList<CurrencyValue>? = null
        var extraFee: ArrayList<CurrencyValue>? = null
        /** How many more days after today can be booked. */
        var bookingDays: Int? = null
        /** How many minutes before a departure booking closes. */
        var bookingBefore: Int? = null
        /** The first and last time ("07:00") of the requested time ranges, and their length in minutes. */
        var requestTimeFrom: String? = null
        var requestTimeTo: String? = null
        var requestTimeDuration: Int? = null
    }

    /** The departure times of one day of the week (0 Sunday to 6 Saturday). */
    class Schedule : Serializable {
        var dayOfWeek: Int? = null
        var times: ArrayList<ScheduleInfo>? = null
    }

    /** A departure offered on one day of the year only: picked up at pickUpTime, leaving at startTime. */
    class PreferredTime : Serializable {
        var dayOfYear: Int? = null
        var startTime: TimeOfDay? = null
        var pickUpTime: TimeOfDay? = null
    }

    class TimeOfDay : Serializable {
        var hour: Int? = null
        var minute: Int? = null
    }

    class LimitSeatLuggage : Serializable {
        var allowToAddExtraLuggage: Boolean? = null
        var freeLuggagePerSeat: Int? = null
    }
}
