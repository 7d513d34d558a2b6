package unnamed

import java.util.Locale

/** The countries a card's billing address can be in, by their names in the device's language. */
object LocaleRegistry {
    @JvmStatic
    fun getCountryNames(): List<String> =
        Locale.getISOCountries()
            .map { Locale("", it).displayCountry }
            .filter { it.isNotEmpty() }
            .sorted()
}
