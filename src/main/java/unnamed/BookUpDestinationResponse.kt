package unnamed

/** "updateBDestination", "updateBExtraDestination", "updateDestinationMD": a destination was changed. */
class BookUpDestinationResponse : BaseEntity() {
    var destination: Location2? = null
    var extraDestination: List<Location2>? = null
}
