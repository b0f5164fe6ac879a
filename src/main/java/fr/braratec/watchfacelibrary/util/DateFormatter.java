/*
 * Formats dates either with one shared pattern, set by setPattern and reused by format, or with a
 * fresh pattern for each call.
 */
package fr.braratec.watchfacelibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

  private static SimpleDateFormat formatter;

  public static void setPattern(String pattern){
    formatter = new SimpleDateFormat(pattern, Locale.getDefault());
  }
  public static String format(Date date){
    // Gives an empty string until setPattern has run.
    return (formatter != null ? formatter.format(date) : "");
  }

  /**
   * The date in the given pattern, without touching the shared formatter.
   */
  public static String formatDate(String pattern, Date date){
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
  }
}
