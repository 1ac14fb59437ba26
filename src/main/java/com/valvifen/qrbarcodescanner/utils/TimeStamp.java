/*
 * Turns Unix timestamps, in seconds or milliseconds, into relative phrases such as "5 minutes ago"
 * or into dates formatted with a SimpleDateFormat pattern in the default time zone. getTimeAgo
 * covers differences under four days and hands older times to getDateFromTimestamp with the
 * dd-MMM-yyyy pattern.
 */
package com.valvifen.qrbarcodescanner.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is to access age or time from different formats
 */

public class TimeStamp {


	 public static final String DateFormat="dd-MMM-yyyy";
	 public static final String MonthYear="MMM yyyy";
	 public static final String YEAR="yyyy";
	
	    private static final int SECOND_MILLIS = 1000;
	    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
	
	    
	    
	    public static String getTimeAgo(long time) {
	    	
	        // Values below 10^12 are taken as seconds, e.g. 1,700,000,000 becomes
	        // 1,700,000,000,000 ms; larger values are already milliseconds.
	        if (time < 1000000000000L) {
	            // if timestamp given in seconds, convert to millis
	            time *= 1000;
	        }
	
	        long now = System.currentTimeMillis();
	        // Future times and non-positive inputs give null rather than a phrase.
	        if (time > now || time <= 0) {
	            return null;
	        }
	
	        final long diff = now - time;
	        if (diff < MINUTE_MILLIS) {
	            return "Just now";
	        } else if (diff < 2 * MINUTE_MILLIS) {
	            return "a minute ago";
	        } else if (diff < 50 * MINUTE_MILLIS) {
	            // Covers 2 to 49 minutes; integer division truncates, so a diff of 150,000 ms
	            // gives "2 minutes ago".
	            return diff / MINUTE_MILLIS + " minutes ago";
	        } else if (diff < 90 * MINUTE_MILLIS) {
	            return "an hour ago";
	        } else if (diff < 24 * HOUR_MILLIS) {
	            // Covers 90 minutes up to 24 hours; a diff of 150 minutes truncates to "2 hours
	            // ago".
	            return diff / HOUR_MILLIS + " hours ago";
	        } else if (diff < 48 * HOUR_MILLIS) {
	            return "Yesterday";
	        } else if (diff/DAY_MILLIS < 4){
	            return diff/DAY_MILLIS + " days ago";
	        }
	        
	        	return getDateFromTimestamp(time,DateFormat);
	    }
	
	  // Formats the timestamp with the given date pattern, or returns "" for non-positive timestamps
		public static String getDateFromTimestamp(long timestamp, String dateformat) {
			if (timestamp < 1000000000000L) {
				// if timestamp given in seconds, convert to millis
				timestamp *= 1000;
			}
			String formattedDate;
			// A new formatter is built on each call, and month names in the pattern follow the
			// default locale.
			SimpleDateFormat df = new SimpleDateFormat(dateformat);
			df.setTimeZone(TimeZone.getDefault());
			if (timestamp > 0) {
				formattedDate = df.format(new Date(timestamp));
				return formattedDate;
			} else {
				return "";
			}
		}
}
