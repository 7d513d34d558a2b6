package unnamed

/** "acceptedByAnother": another driver took over the booking. */
class AnotherAcceptEvent : BaseEntity() {
    var drvInfo: DriverInfo? = null
}
