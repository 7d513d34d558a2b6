package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/** Number, money and version formatting shared by the screens. */
public final class FormatUtils {
    public static final FormatUtils instance = new FormatUtils();

    private FormatUtils() {
    }

    /** The currency of an ISO code; an unknown or missing code gives the device locale's currency. */
    public static Currency getCurrency2(String currencyISO) {
        try {
            return Currency.getInstance(currencyISO);
        } catch (RuntimeException e) {
            return Currency.getInstance(Locale.getDefault());
        }
    }

    /** The amount with the currency's symbol, e.g. "$12.50"; a missing amount reads as 0. */
    public static String formatCurrency(String currencyISO, Double value) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(getCurrency2(currencyISO));
        format.setMaximumFractionDigits(getCurrency2(currencyISO).getDefaultFractionDigits());
        return format.format(value == null ? 0.0 : value);
    }

    /** The amount with the currency's decimals and no symbol, e.g. "1,250.00". */
    public static String formatCurrencyNoSymbol(String currencyISO, Double value) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        int digits = Math.max(getCurrency2(currencyISO).getDefaultFractionDigits(), 0);
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(value == null ? 0.0 : value);
    }

    /** A fare range from the fare to the fare plus its markup, e.g. "$10.00 - $12.00". */
    public static String formatPriceRange(double markupAmount, double fare, String currencyISO) {
        return formatCurrency(currencyISO, fare) + " - " + formatCurrency(currencyISO, fare + markupAmount);
    }

    /** An amount without trailing zeros, e.g. 5.0 -> "5", 2.5 -> "2.5". */
    public static String formatShort(double value) {
        return new DecimalFormat("#,##0.##").format(value);
    }

    /** A distance or other measure with at most two decimals. */
    public static String formatDecimal(double value) {
        return new DecimalFormat("#,##0.##").format(value);
    }

    public static double roundTo(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** True when version (e.g. "4.7.1") is later than current, comparing each dotted number. */
    public static boolean isNewerVersion(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
