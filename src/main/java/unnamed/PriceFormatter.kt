/*
 * Turns numbers into display strings for prices: compact thousands forms, currency amounts in the
 * current locale or in US layout, and price ranges. It also holds rounding helpers and a dotted
 * version comparison. Every currency lookup goes through getCurrency2, so an empty or unknown code
 * falls back the same way everywhere. formatPriceRange formats once with the symbol to find where
 * it sits, formats again without it, then places the symbol back around the range.
 */
package unnamed

import android.text.TextUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class PriceFormatter {

    companion object {
        @JvmField
        val instance = PriceFormatter()
        /**
         * Indexed by the engineering exponent divided by 3: exponent 3 gives "K" and 6 gives "L".
         */
        val SUFFIX = arrayListOf("", "K", "L", "M")
    }

    fun formatCompact(d: Double): String {
        if (d < 1000) {
            return "" + d
        }
        // exp is the truncated power of 1000: for 1500 the log base 1000 is about 1.06, so exp is
        // 1 and the result is "1.5k". Values under 1000 return the plain double string, such as
        // "999.0".
        val exp = (Math.log(d) / Math.log(1000.0)).toInt()
        return String.format("%s%c", DecimalFormat("0.#").format(d / Math.pow(1000.0, exp.toDouble())), "kMBTPE"[exp - 1])
    }


    fun formatShort(d: Double): String {
        if (d < 1000) {
            return d.toString()
        }
        val formatter = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
        // "##0E0" gives engineering notation, whose exponent is a multiple of 3, so its last digit
        // divided by 3 picks the SUFFIX entry.
        formatter.applyPattern("##0E0")
        var s = formatter.format(d)

        // Replace the engineering exponent with its suffix, then shorten to at most four characters
        s = s.replace("E[0-9]".toRegex(), SUFFIX[Character.getNumericValue(s[s.length - 1]) / 3])
        // Each pass removes the character just before the last one, so the trailing suffix stays
        // while characters ahead of it are dropped.
        while (s.length > 4 || s.matches("[0-9]+\\.[a-z]".toRegex())) {
            s = s.substring(0, s.length - 2) + s.substring(s.length - 1)
        }

        return s
    }


    fun formatPriceRange(min: Double, max: Double, symbol: String?): String {
        var formatDollar: String

        val currencySymbol = getCurrency2(symbol).symbol!!
        val formatted = formatCurrency(symbol, max)
        val sym = formatted.indexOf(currencySymbol, 0, false)

        // If the symbol starts the full formatting, the template prefixes it. Otherwise, including
        // when it isn't found, the template appends it.
        formatDollar = if (sym == 0) currencySymbol + "%s" else "%s" + currencySymbol
        val formattedMin = formatCurrencyNoSymbol(symbol, max)
        val formattedMax = formatCurrencyNoSymbol(symbol, min)
        val priceRange = "$formattedMin-$formattedMax"

        val locales = arrayListOf(LanguageUtils.instance.localeMap()["am"],
                LanguageUtils.instance.localeMap()["zh_CN"],
                LanguageUtils.instance.localeMap()["zh_TW"],
                LanguageUtils.instance.localeMap()["ar"],
                LanguageUtils.instance.localeMap()["ur"],
                LanguageUtils.instance.localeMap()["th"],
                LanguageUtils.instance.localeMap()["te"],
                LanguageUtils.instance.localeMap()["hi"],
                LanguageUtils.instance.localeMap()["ta"])

        // The compact form is used only when both ends are multiples of 100 and the current locale
        // isn't listed. For example, max 2000 and min 500 give "2k-500.0" inside the template.
        return if (min % 100.0 == 0.0 && max % 100.0 == 0.0 && !locales.contains(LanguageUtils.instance.currentLocale())) {
            String.format(Locale.US, formatDollar, formatCompact(max) + "-" + formatCompact(min))
        } else String.format(Locale.US, formatDollar, priceRange)
    }

    fun getCurrency2(symbol: String?): Currency {
        // Null or empty codes mean USD. A code that Currency.getInstance rejects falls back to the
        // current locale's currency.
        val cs = if (TextUtils.isEmpty(symbol)) "USD" else symbol
        return try {
            Currency.getInstance(cs)
        } catch (e: Exception) {
            NumberFormat.getCurrencyInstance(LanguageUtils.instance.currentLocale()).currency
        }
    }

    fun isNewerVersion(serverVersion: String, appVersion: String): Boolean {

        val serverVersionList = serverVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val localVersionList = appVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()


        // Parts are compared left to right over the server's parts, and a missing or non-numeric
        // local part counts as 0. So "1.2.1" is newer than "1.2", while equal versions return
        // false.
        for (i in serverVersionList.indices) {
            var x: Int
            try {
                x = Integer.parseInt(localVersionList[i])
            } catch (e: Exception) {
                x = 0
            }

            val y = Integer.parseInt(serverVersionList[i])
            if (y > x) {
                return true
            }
            if (y < x) {
                return false
            }
        }
        return false
    }

    fun roundTo(unrounded: Double, places: Int): Double {
        if (places < 0) return 0.0
        // Rounding the toString text rather than the binary value makes 2.675 become 2.68.
        // Negative places return 0.0.
        return BigDecimal(unrounded.toString()).setScale(places, RoundingMode.HALF_UP).toDouble()
    }

    fun roundWithMode(num: Double, digits: Int, mode: String?): Double {
        // Null or any other string means HALF_UP. UP moves away from zero, so 1.231 at 2 digits
        // gives 1.24.
        val roundingMode = if (mode == "roundDown") RoundingMode.DOWN else if (mode == "roundUp") RoundingMode.UP else RoundingMode.HALF_UP
        return BigDecimal(num.toString()).setScale(digits, roundingMode).toDouble()
    }

    fun formatDecimal(num: Double): String {
        // At most two fraction digits are kept and trailing zeros are dropped, so 3.10 prints
        // "3.1".
        return DecimalFormat("#.##").format(num)
    }

    fun formatCurrency(currencyCode: String?, num: Double): String {
        val currency = getCurrency2(currencyCode)
        val format = NumberFormat.getCurrencyInstance(LanguageUtils.instance.currentLocale())
        format.currency = currency
        // Fraction digits are pinned to the currency's default, such as 2 for USD and 0 for JPY.
        format.minimumFractionDigits = currency.getDefaultFractionDigits()
        format.maximumFractionDigits = currency.getDefaultFractionDigits()
        val x = format.format(num)
        return x
    }

    fun formatCurrencyNoSymbol(currencyCode: String?, num: Double): String {
        val currency = getCurrency2(currencyCode)
        val format = NumberFormat.getCurrencyInstance(LanguageUtils.instance.currentLocale())
        format.currency = currency
        format.minimumFractionDigits = currency.getDefaultFractionDigits()
        format.maximumFractionDigits = currency.getDefaultFractionDigits()
        val x = format.format(num)
        val symbol = currency.symbol
        // Every occurrence of the symbol is removed, but any spacing the locale put beside it
        // stays.
        return x.replace(symbol, "")
    }

    /** An amount typed or slid by the user, shown without the currency symbol. */
    fun formatAmount(currencyCode: String?, num: Float): String = formatCurrencyNoSymbol(currencyCode, num.toDouble())

    fun formatCurrencyUs(iso: String, num: Double): String {
        val currency = getCurrency2(iso)
        // US grouping and separators are used whatever the current locale.
        val format = NumberFormat.getCurrencyInstance(Locale.US)
        format.currency = currency
        format.minimumFractionDigits = currency.getDefaultFractionDigits()
        format.maximumFractionDigits = currency.getDefaultFractionDigits()
        val x = format.format(num)
        val symbol = currency.symbol
        return x.replace(symbol, "")
    }

}
