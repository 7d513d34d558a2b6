package unnamed

import android.content.Context
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * The countries of the phone-number picker (libphonenumber's regions, by name in the device's
 * language), and the same countries by calling code.
 */
fun PermissionUtils.getCountries(context: Context): kotlin.Pair<List<Country>, Map<Int, List<Country>>> {
    val util = PhoneNumberUtil.getInstance()
    val locale = Locale.getDefault()
    val countries = util.supportedRegions
        .map { region -> Locale("", region).getDisplayCountry(locale) to region }
        .sortedBy { it.first }
        .mapIndexed { index, (name, region) ->
            val code = util.getCountryCodeForRegion(region)
            // The main region of a calling code has priority 0, the others sharing it 1.
            val priority = if (util.getRegionCodeForCountryCode(code) == region) 0 else 1
            Country("${name.replace(",", " ")},$region,$code,$priority", index)
        }
    return countries to countries.groupBy { it.mCountryCode }
}
