/*
 * Converts Date and Calendar values to a fixed 25-character date-time text with a signed minute
 * offset, and parses such text into a Calendar. Every constructor sets the shared fields cal,
 * UTCOffset and dateTime. The Date and Calendar constructors build the text through getDateString,
 * while the String constructor keeps its input text. before and after compare the calendars, and
 * equals compares the texts; all three reject intervals.
 */
package com.ibm.cim;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CIMDateTime implements Serializable {

    /**
     * Offset from GMT in minutes, written as the last three characters of the text.
     */
    private int UTCOffset = 0;
    private boolean isInterval = false;
    private Calendar cal = null;
    private String dateTime = null;
    private static String GMT = "GMT";
	/**
	 * Milliseconds per minute, used to convert between Calendar offsets and UTCOffset.
	 */
	private static int UTC_MULTIPLIER = 60000 ;

    /**
    * Constructs a CIMDateTime for the current time.
    */
    public CIMDateTime() {
        this(new Date());
    }

    public CIMDateTime(Date date) {
        // The calendar is in GMT, so the zone offset read below is zero and the text ends in
        // "-000".
        Calendar temp = Calendar.getInstance(TimeZone.getTimeZone(GMT));
        temp.setTime(date);
        cal = (Calendar) temp.clone();
        UTCOffset = temp.get(Calendar.ZONE_OFFSET)/UTC_MULTIPLIER ;
        dateTime = getDateString();
    }

    public CIMDateTime(Calendar date) {
        // Zone plus daylight offset in minutes, e.g. 3600000 ms plus 0 ms gives 60.
        UTCOffset = (date.get(Calendar.ZONE_OFFSET) + date.get(Calendar.DST_OFFSET))/UTC_MULTIPLIER ;
        cal = (Calendar) date.clone();
        dateTime = getDateString();
    }

    public CIMDateTime(String date) {

        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        int microSeconds = 0;
        int years = 0;
        int days = 0;
        int months = 0;
        char sign;
        boolean valid = true;

        // An empty string leaves cal null and isInterval false, and toString returns the empty
        // string.
        if (date.length() == 0) {
            dateTime = date;
            return;
        }

        if ((date.length() != 25) || (date.charAt(14) != '.')) {
            throw new IllegalArgumentException(date +  "has Invalid format");
        }

        // Wildcard characters are read as zero digits, and the stored text keeps this replaced
        // form.
        date = date.replace('*','0');

        sign = date.charAt(21);
        try {
            int off = Integer.parseInt(date.substring(22,25));
    
            // A colon at position 21 marks an interval, whose offset field must be 000. Its first
            // eight characters are not parsed, so year, month and day stay zero.
            if (sign == ':') {
                isInterval = true;
                if (off != 0) {
                    valid = false;
                }
            }
            else {
                if (sign == '+') {
                    UTCOffset =  off;
                }
                else {
                    if (sign == '-') {
                        UTCOffset = -off;
                    }
                    else {
                        valid = false;
                    }
                }
                isInterval = false;
                years = Integer.parseInt(date.substring(0,4));
                // Calendar months start at zero, so "01" becomes 0.
                months  = Integer.parseInt(date.substring(4,6)) - 1;
                days = Integer.parseInt(date.substring(6, 8));
            }
            hours = Integer.parseInt(date.substring(8, 10));
            minutes = Integer.parseInt(date.substring(10, 12));
            seconds = Integer.parseInt(date.substring(12, 14));
            microSeconds = Integer.parseInt(date.substring(15, 21));

            if (!valid) {
                throw new IllegalArgumentException(date +  " has Invalid date");
            }
            Calendar temp = Calendar.getInstance(TimeZone.getTimeZone(GMT));
            temp.set(years, months, days, hours, minutes, seconds);
            // The six-digit field is microseconds, stored to the millisecond, e.g. ".123456" sets 123 ms.
            temp.set(Calendar.MILLISECOND, microSeconds / 1000);
            cal = (Calendar) temp.clone();
            // Stores the parsed offset in milliseconds in the daylight field, e.g. "+060" gives
            // 3600000.
            cal.set(Calendar.DST_OFFSET, UTCOffset*UTC_MULTIPLIER);
        }
        catch(Exception e) {
            throw new IllegalArgumentException(date +  " has Invalid date");
        }
        dateTime = date;
    }

    /**
     * Builds the 25-character form yyyymmddhhmmss.mmmmmm plus sign and 3-digit offset, e.g.
     * "20240101120000.123000+060" for 123 ms.
     */
    private String getDateString() {

        StringBuffer temp = new StringBuffer();

        temp.append(padZero(4,cal.get(Calendar.YEAR)));
        temp.append(padZero(2,cal.get(Calendar.MONTH) + 1));
        temp.append(padZero(2,cal.get(Calendar.DAY_OF_MONTH) ));
        temp.append(padZero(2,cal.get(Calendar.HOUR_OF_DAY) ));
        temp.append(padZero(2,cal.get(Calendar.MINUTE) ));
        temp.append(padZero(2,cal.get(Calendar.SECOND) ));
        temp.append(".");
        // Milliseconds are scaled to microseconds, e.g. 5 ms becomes 5000 and is padded to
        // "005000".
        temp.append(padZero(6,cal.get(Calendar.MILLISECOND) * 1000 ));

        // A zero offset takes the minus sign, e.g. "-000".
        if (UTCOffset > 0) {
            temp.append("+");
        }
        else {
            temp.append("-");
        }

        temp.append(padZero(3,Math.abs(UTCOffset)));

       return temp.toString();
    }


    public String toString() {
        return dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public boolean isInterval() {
        return isInterval;
    }

    public Calendar getCalendar() {
        return cal;
    }

    public boolean before(CIMDateTime when) {
        if ((isInterval) || (when.isInterval())) {
            throw new IllegalArgumentException();
        }

        if (isInterval) {
            if (dateTime.compareTo(when.getDateTime()) < 0) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            // Compares the instants of the two calendars, whatever offsets they carry.
            return cal.before(when.getCalendar());
        }
    }

    public boolean after(CIMDateTime when) {
        if ((isInterval) || (when.isInterval())) {
            throw new IllegalArgumentException();
        }

        if (isInterval) {
            if (dateTime.compareTo(when.getDateTime()) > 0) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return cal.after(when.getCalendar());
        }
    }

    private String padZero(int size, int val) {
        return padZero(size, String.valueOf(val));
    }

    /**
     * Values at least size long come back unchanged. Otherwise size minus length zeros are
     * prepended, e.g. size 3 and "60" gives "060".
     */
    private String padZero(int size, String val) {
        String temp = "0";

        int len = size - val.length();
        if (len < 1) {
            return val;
        }

        for (int i = 1 ; i < len ; i++) {
            temp = temp + "0";
        }
        temp = temp + val;
        return temp;
    }
    /**
     * Overloads rather than overrides Object.equals, and compares the texts, so the same instant
     * written with different offsets is not equal.
     */
    public boolean equals(CIMDateTime when) {
        if ((isInterval) || (when.isInterval())) {
            throw new IllegalArgumentException();
        }
        return dateTime.equals(when.getDateTime());
    }
}
