package unnamed

/**
 * Malaysian NRIC numbers: 12 digits YYMMDD-PB-###G, the first six a date of birth and the next two
 * a place-of-birth code (e.g. "900101145678" is valid, "901301145678" is not: month 13).
 */
object NricValidator {
    /** Place-of-birth codes that are not given out. */
    private val UNUSED_PLACES = setOf(0, 17, 18, 19, 20, 69, 70, 73, 80, 81, 94, 95, 96, 97)

    fun isValidNric(nric: String): Boolean {
        if (nric.length != 12 || !nric.all { it.isDigit() }) return false
        val month = nric.substring(2, 4).toInt()
        val day = nric.substring(4, 6).toInt()
        val place = nric.substring(6, 8).toInt()
        if (month !in 1..12) return false
        val maxDay = when (month) {
            2 -> 29
            4, 6, 9, 11 -> 30
            else -> 31
        }
        return day in 1..maxDay && place !in UNUSED_PLACES
    }
}
