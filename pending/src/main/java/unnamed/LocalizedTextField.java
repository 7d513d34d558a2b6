/*
 * Converts field values to and from localized text by fetching the locale's LocaleSymbols on every
 * call and delegating each length query and conversion to it, so nothing locale-specific is held
 * by the field itself.
 */
package unnamed;

import java.util.Locale;

public final class LocalizedTextField extends LocalizedValueField {
    public LocalizedTextField(CalendarSystem calendarSystem) {
        super(calendarSystem, 2);
    }

    @Override
    public int getMaximumShortTextLength(Locale locale) {
        return LocaleSymbols.forLocale(locale).getMaxShortTextLength();
    }

    @Override
    public int getMaximumTextLength(Locale locale) {
        return LocaleSymbols.forLocale(locale).getMaxTextLength();
    }

    @Override
    public int parseInto(String text, Locale locale) {
        // Returns whatever textToValue gives for the text; how unknown text is handled depends on
        // LocaleSymbols.
        return LocaleSymbols.forLocale(locale).textToValue(text);
    }

    @Override
    public String getAsShortText(int value, Locale locale) {
        return LocaleSymbols.forLocale(locale).valueToShortText(value);
    }

    @Override
    public String getAsText(int value, Locale locale) {
        return LocaleSymbols.forLocale(locale).valueToText(value);
    }
}
