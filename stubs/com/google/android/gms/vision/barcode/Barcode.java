/*
 * Stand-in for Mobile Vision's com.google.android.gms.vision.barcode.Barcode, which no registry
 * serves: one code that BarcodeDetector found, with the typed fields that its valueFormat fills.
 * A field that the code does not give holds "" rather than null.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {
    public static final int DATA_MATRIX = 16;
    public static final int QR_CODE = 256;

    public static final int CONTACT_INFO = 1;
    public static final int EMAIL = 2;
    public static final int ISBN = 3;
    public static final int PHONE = 4;
    public static final int PRODUCT = 5;
    public static final int SMS = 6;
    public static final int TEXT = 7;
    public static final int URL = 8;
    public static final int WIFI = 9;
    public static final int GEO = 10;
    public static final int CALENDAR_EVENT = 11;

    /**
     * This stub keeps only these fields, while Mobile Vision's Barcode also has a format field and
     * typed fields such as calendarEvent and driverLicense.
     */
    public int valueFormat;
    public String rawValue;
    public String displayValue;
    public Point[] cornerPoints;

    public ContactInfo contactInfo;
    public Email email;
    public Phone phone;
    public Sms sms;
    public UrlBookmark url;
    public WiFi wifi;
    public GeoPoint geoPoint;

    /** The smallest rectangle that holds the corner points. */
    public Rect getBoundingBox() {
        Rect box = new Rect(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[0].x, cornerPoints[0].y);
        for (Point point : cornerPoints) {
            box.union(point.x, point.y);
        }
        return box;
    }

    public static class ContactInfo {
        public PersonName name;
        public Address[] addresses;
        public Phone[] phones;
        public Email[] emails;
        public String[] urls;
    }

    /**
     * This stub holds only the first and last names, while Mobile Vision's PersonName also has
     * formattedName, prefix, middle and suffix fields.
     */
    public static class PersonName {
        public String first, last;

        public PersonName(String first, String last) {
            this.first = first;
            this.last = last;
        }
    }

    public static class Address {
        /** The address, a line each. */
        public String[] addressLines;

        public Address(String[] addressLines) {
            this.addressLines = addressLines;
        }
    }

    public static class Phone {
        public String number;

        public Phone(String number) {
            this.number = number;
        }
    }

    public static class Email {
        public String address, subject, body;

        public Email(String address, String subject, String body) {
            this.address = address;
            this.subject = subject;
            this.body = body;
        }
    }

    public static class Sms {
        public String message, phoneNumber;

        public Sms(String message, String phoneNumber) {
            this.message = message;
            this.phoneNumber = phoneNumber;
        }
    }

    public static class UrlBookmark {
        public String url;

        public UrlBookmark(String url) {
            this.url = url;
        }
    }

    public static class WiFi {
        public static final int OPEN = 1;
        public static final int WPA = 2;
        public static final int WEP = 3;

        public String ssid, password;
        public int encryptionType;

        public WiFi(String ssid, String password, int encryptionType) {
            this.ssid = ssid;
            this.password = password;
            this.encryptionType = encryptionType;
        }
    }

    public static class GeoPoint {
        public double lat, lng;

        public GeoPoint(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }
}
