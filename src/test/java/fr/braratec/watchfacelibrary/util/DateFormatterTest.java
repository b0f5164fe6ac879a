/*
 * Checks that DateFormatter.setPattern ties the shared pattern to the default locale at the time
 * it is set. As a result, format keeps French names after the default turns to US, while
 * formatDate with its own pattern follows the default at its call.
 */
package fr.braratec.watchfacelibrary.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateFormatterTest {

    @Test
    public void sharedPatternKeepsTheLocaleOfItsSettingAndFormatDateLeavesIt() {
        Locale locale = Locale.getDefault();
        try {
            // Month 0 is January in GregorianCalendar, and 6 January 2024 is a Saturday, hence
            // "samedi" and "Sat".
            Date date = new GregorianCalendar(2024, 0, 6, 9, 5).getTime();
            Locale.setDefault(Locale.FRANCE);
            DateFormatter.setPattern("EEEE d MMMM");
            Locale.setDefault(Locale.US);
            assertEquals("Sat 6 Jan", DateFormatter.formatDate("EEE d MMM", date));
            assertEquals("samedi 6 janvier", DateFormatter.format(date));
        } finally {
            // Restores the JVM-wide default so that later tests do not run in the US locale.
            Locale.setDefault(locale);
        }
    }
}
