/*
 * Static helper methods with no shared state, covering dates, times, ids, rounding and number
 * checks. Dates travel as "d.m.yyyy" text: getDateToString and getCalendarToString write it, and
 * convertStringToDate reads it back, then passes the result to getDateWithoutHours to drop the
 * time of day. Timestamp text uses one SimpleDateFormat pattern throughout, so getCurrentTime and
 * convertCalendarToString produce strings that convertStringToCalendar can parse. The id
 * generators end every id with generateRandomPassword.
 */
package com.fenvilia.FLSSync.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Class which has many useful common helper methods.
 */
public class Common {

  /**
   * monthOfYear is zero-based like Calendar.MONTH, hence the +1, and nothing is zero-padded: (5,
   * 0, 2020) gives "5.1.2020".
   */
  public static StringBuilder getDateToString(int dayOfMonth, int monthOfYear, int year) {
    return new StringBuilder().append(dayOfMonth).append(".").append(monthOfYear + 1).append(".").append(year);
  }

  public static StringBuilder getCalendarToString(Calendar calendar) {
    calendar.getTime();
    Integer dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    Integer monthOfYear = calendar.get(Calendar.MONTH);
    Integer year = calendar.get(Calendar.YEAR);
    return new StringBuilder().append(dayOfMonth).append(".").append(monthOfYear + 1).append(".").append(year);
  }


  /**
   * Reads the fields in the default time zone and builds the same "d.m.yyyy" form as the
   * StringBuilder variants.
   */
  public static String getDateToString(Date date) {
    Calendar cal =  Calendar.getInstance();
    cal.setTime(date);
    Integer dayOfMonth  = cal.get(Calendar.DAY_OF_MONTH);
    Integer monthOfYear = cal.get(Calendar.MONTH) ;
    Integer year        = cal.get(Calendar.YEAR);

    return dayOfMonth + "." + (monthOfYear + 1) + "." + year;
  }

  /**
   * Minutes are never folded into hours: 125 gives 2 min and 125 - 120 = 5 s, so "2:05", while
   * 3700 gives "61:40".
   */
  public static String secondsToTime(int seconds) {
    long milliseconds = seconds * 1000;
    return String.format("%01d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(milliseconds),
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
    );
  }

  /**
   * Formatting keeps only day, month and year, so parsing that text back yields midnight of the
   * same day in the default time zone; on a ParseException it returns null.
   */
  public static Date getDateWithoutHours(Date date) {
    try {
      DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.FRENCH);
      String dateWithoutHours = dateFormat.format(date);
      return dateFormat.parse(dateWithoutHours);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Expects "m:s", so "2:05" gives 2 * 60 + 5 = 125. Null or empty input gives 0, and so does
   * input missing the colon part or holding non-digits, because the exception is caught.
   */
  public static Integer timeToSeconds(String time) {
    if (time == null || time.equals("")) {
      return 0;
    }

    String[] values = time.split(":");

    try {
      return Integer.parseInt(values[0]) * 60 + Integer.parseInt(values[1]);
    } catch (Exception exc) {
      exc.printStackTrace();
    }

    return 0;
  }

  /**
   * Dots in workoutId become hyphens, so ("1.2", 3, 4) gives "1-2-w3-t4-" followed by seven random
   * characters.
   */
  public static String generateId(String workoutId, int week, int trainingPerWeek) {
    String firstPart  = workoutId.replace(".", "-");
    String middlePart = "-w" + week + "-t" + trainingPerWeek + "-";
    String lastPart   = generateRandomPassword();

    return firstPart + middlePart + lastPart;
  }

  /**
   * Day comes first and the month is used exactly as passed, with no +1.
   */
  public static String generateId(int year, int month, int day, int week, int trainingPerWeek) {
    String firstPart  = Integer.toString(day) + "-" + month + "-" + year;
    String middlePart = "-w" + week + "-t" + trainingPerWeek + "-";
    String lastPart   = generateRandomPassword();

    return firstPart + middlePart + lastPart;
  }

  /**
   * Produces "mental-d-m-y-" followed by the random suffix, for example "mental-5-1-2020-" plus
   * seven characters.
   */
  public static String generateMentalId(int year, int month, int day) {
    String firstPart  = "mental";
    String middlePart = "-" + day + "-" + month + "-" + year + "-";
    String lastPart   = generateRandomPassword();

    return firstPart + middlePart + lastPart;
  }

  /**
   * The alphabet string holds exactly 32 characters, so nextInt(32) can reach every index. Each of
   * the seven characters is drawn independently with java.util.Random, so the result is not
   * guaranteed to be unique.
   */
  public static String generateRandomPassword() {
    String str = "";
    Random rnd = new Random();

    for (int i = 0; i < 7; i++) {
      str += ("0123456789abcdefghijklmnoprstuvz").charAt(rnd.nextInt(32));
    }

    return str;
  }

  /**
   * The 'Z' is literal text: the fields are formatted in the default time zone, with no
   * conversion.
   */
  public static String getCurrentTime() {
    Calendar cal = GregorianCalendar.getInstance();
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    return df.format(cal.getTime());
  }

  /**
   * Uses the same pattern as convertStringToCalendar, so the output parses back.
   */
  public static String convertCalendarToString(Calendar calendar) {
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(calendar.getTime());
  }

  /**
   * Expects "d.m.yyyy" and shifts the month to zero-based. cal.set keeps the current time of day,
   * which getDateWithoutHours then strips, so "5.1.2020" gives 5 January 2020 at 00:00.
   */
  public static Date convertStringToDate(String stringDate) {
    String[] parts = stringDate.split("\\.");

    Calendar cal = Calendar.getInstance();
    Integer day  = Integer.parseInt(parts[0]);
    Integer month = Integer.parseInt(parts[1]) - 1;
    Integer year  = Integer.parseInt(parts[2]);

    cal.set(year, month, day);

    return Common.getDateWithoutHours(cal.getTime());
  }

  /**
   * If parsing fails, the stack trace is printed and the calendar still holds the current time.
   */
  public static Calendar convertStringToCalendar(String date) {
    Calendar cal = new GregorianCalendar();

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    sdf.setTimeZone(cal.getTimeZone());

    try {
      cal.setTime(sdf.parse(date));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return cal;
  }

  /**
   * Counts whole years. With today on 10 March 2024 and a birth date of 15 March 2000, the count
   * starts at 24, the months match, 15 > 10, so the result is 23. A birth month of April takes the
   * else branch and also gives 23.
   */
  public static Integer calculateAge(Calendar dob) {
    Calendar today = Calendar.getInstance();

    int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

    // Get difference between months
    int m1 = today.get(Calendar.MONTH);
    int m2 = dob.get(Calendar.MONTH);

    // If month is equal, get difference between days
    if (m2 <= m1) {
      if (m1 == m2 ) {
        int d1 = today.get(Calendar.DAY_OF_MONTH);
        int d2 = dob.get(Calendar.DAY_OF_MONTH);

        if (d2 > d1) {
          age--;
        }
      }
    // Birth month not reached yet this year
    } else {
      age--;
    }

    return age;
  }

  /**
   * 12.0 gives "12", 12.5 gives "12.5", and null gives null.
   */
  public static String doubleWithoutZeros(Double value) {
    if (value != null) {

      //Check if value is integer (if we don't do that function would return values lik: 12.0, 23.0)
      if (value % 1 == 0) {
        return "" + value.intValue();

        //Its double (non integer value), we need to show it like xx.xx !!!
      } else {
        return value.toString();
      }
    }

    return null;
  }

  /**
   * 9000 hours is 375 days and 0 hours; since 375 > 365 it becomes 1 year and 10 days, giving "1
   * years, 10 days, 0 hours". Exactly 365 days stays as "0 years, 365 days, ...".
   */
  public static String parseDurationToString(Integer hours) {
    Long daysLong    = TimeUnit.HOURS.toDays(hours);
    Long hoursLong   = TimeUnit.HOURS.toHours(hours) - TimeUnit.DAYS.toHours(TimeUnit.HOURS.toDays(hours));

    Integer years     = null;
    Integer days      = null;
    Integer hoursTemp = null;

    if (daysLong > 365) {
      years     = Long.valueOf(daysLong / 365L).intValue();
      days      = Long.valueOf(daysLong - (years * 365L)).intValue();
      hoursTemp = hoursLong.intValue();
    } else {
      years     = 0;
      days      = daysLong.intValue();
      hoursTemp = hoursLong.intValue();
    }

    String formatResult = "";

    if (years != null) {
      formatResult += years + " years, ";
    }

    if (days != null) {
      formatResult += days + " days, ";
    }

    if (hoursTemp != null) {
      formatResult += hoursTemp + " hours";
    }

    return formatResult;
  }

  /**
   * Scales, rounds half up with Math.round and scales back: 2.345 becomes 23.45, which rounds to
   * 23, giving 2.3.
   */
  public static Double roundTo1DecimalPlaces(Double value) {
    double db = value;
    db = Math.round(db * 10);

    return db / 10;
  }

  public static Double roundTo2DecimalPlaces(Double value) {
    double db = value;
    db = Math.round(db * 100);

    return db / 100;
  }

  public static Double roundTo3DecimalPlaces(Double value) {
    double db = value;
    db = Math.round(db * 1000);

    return db / 1000;
  }

  /**
   * Method will round number to the closest bigger/smaller value depending on a given parameter.
   * Example: 165, 169 => for (bottom = false) then value will be 170 and for (bottom = true) value will be 160.
   *
   * @param value Value which should be rounded
   * @param bottom If true then we check bottom value(rounding is done downward), if false than top value is used (rounding is done upward)
   * @param multipleOf Number against which we want to round value
   * @return Rounded value
   */
  public static Integer roundToBottomTopValue(Integer value, boolean bottom, int multipleOf) {

    //Rounding downward, for 165, value will be 160 for multipleOf = 10
    if (bottom) {
      // Java's remainder takes the sign of value, so for negative input this moves toward zero:
      // -165 % 10 is -5, which gives -160.
      return (value - (value % multipleOf));

      //Rounding upward, for 165, value will be 170 for multipleOf = 10
    } else {
      if (value % multipleOf != 0) {
        return (value + multipleOf) - (value % multipleOf);
      }

      return (value - (value % multipleOf));
    }
  }

  /**
   * Double remainder keeps the fraction: with 165.5 and multipleOf 10 the remainder is 5.5, so
   * rounding down gives 160.0 and rounding up gives 175.5 - 5.5 = 170.0.
   */
  public static Double roundToBottomTopValue(Double value, boolean bottom, int multipleOf) {

    //Rounding downward, for 165, value will be 160 for multipleOf = 10
    if (bottom) {
      return (value - (value % multipleOf));

      //Rounding upward, for 165, value will be 170 for multipleOf = 10
    } else {
      if (value % multipleOf != 0) {
        return (value + multipleOf) - (value % multipleOf);
      }

      return (value - (value % multipleOf));
    }
  }

  /**
   * A single leading '-' is allowed, but "-" alone and "" return false. Only digit validity in
   * radix is checked, not size, so "99999999999" returns true even though it does not fit an int.
   */
  public static boolean isInteger(String s, int radix) {
    if(s.isEmpty()) return false;
    for(int i = 0; i < s.length(); i++) {
      if(i == 0 && s.charAt(i) == '-') {
        if(s.length() == 1) return false;
        else continue;
      }
      if(Character.digit(s.charAt(i),radix) < 0) return false;
    }
    return true;
  }

  /**
   * A null, empty or "0" number is never bigger, while any number is bigger than a null or empty
   * second value. Otherwise both are parsed, so "5" against "3" gives true; text that is not an
   * int throws NumberFormatException.
   */
  public static boolean isBiggerInteger(String number, String secondNumber) {

    if (number == null || number.equals("") || number.equals("0")) {
      return false;
    } else if (secondNumber == null || secondNumber.equals("")) {
      return true;
    } else {
      Integer integerNumber = Integer.parseInt(number);
      Integer integerSecondNumber = Integer.parseInt(secondNumber);

      if (integerNumber > integerSecondNumber) {
        return true;
      }
    }

    return false;
  }


  /**
   * 3.0 returns true and 3.5 returns false.
   */
  public static boolean isInteger(double number) {
    return number % 1 == 0;
  }
}
