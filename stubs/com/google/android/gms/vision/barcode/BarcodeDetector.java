/*
 * Stand-in for Mobile Vision's com.google.android.gms.vision.barcode.BarcodeDetector, which no
 * registry serves: decodes a Frame with ZXing and maps ZXing's parsed result to Barcode's
 * valueFormat and typed fields.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    /**
     * Only the QR_CODE and DATA_MATRIX flags narrow the search here, so any other flag in formats
     * is ignored, and a value with neither reads every format, whereas Mobile Vision's detector
     * keeps to the formats given.
     */
    private BarcodeDetector(int formats) {
        // No format flag, the default, reads every format that ZXing knows.
        List<BarcodeFormat> possible = new ArrayList<>();
        if ((formats & Barcode.QR_CODE) != 0) {
            possible.add(BarcodeFormat.QR_CODE);
        }
        if ((formats & Barcode.DATA_MATRIX) != 0) {
            possible.add(BarcodeFormat.DATA_MATRIX);
        }
        if (!possible.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /** Holds the code found in the frame, if any, under the hash of its raw value. */
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        int width = frame.getWidth(), height = frame.getHeight();
        LuminanceSource source;
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            source = new RGBLuminanceSource(width, height, pixels);
        } else {
            source = new PlanarYUVLuminanceSource(frame.getGrayscaleImageData().array(), width, height, 0, 0, width, height, false);
        }
        // The array holds at most one code, because MultiFormatReader.decode returns a single
        // result, whereas Mobile Vision's detector can report every code in the frame.
        SparseArray<Barcode> barcodes = new SparseArray<>();
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            Barcode barcode = toBarcode(result);
            barcodes.put(barcode.rawValue.hashCode(), barcode);
        } catch (NotFoundException e) {
            // No code in this frame.
        }
        return barcodes;
    }

    private static Barcode toBarcode(Result result) {
        Barcode barcode = new Barcode();
        barcode.rawValue = result.getText();
        ResultPoint[] points = result.getResultPoints();
        barcode.cornerPoints = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            barcode.cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
        }
        ParsedResult parsed = ResultParser.parseResult(result);
        barcode.displayValue = parsed.getDisplayResult();
        switch (parsed.getType()) {
            case ADDRESSBOOK:
                AddressBookParsedResult contact = (AddressBookParsedResult) parsed;
                Barcode.ContactInfo info = new Barcode.ContactInfo();
                // The formatted name splits at its last space into first and last.
                String name = first(contact.getNames());
                int space = name.lastIndexOf(' ');
                info.name = new Barcode.PersonName(space < 0 ? name : name.substring(0, space), space < 0 ? "" : name.substring(space + 1));
                String[] addresses = texts(contact.getAddresses()), phones = texts(contact.getPhoneNumbers()), emails = texts(contact.getEmails());
                info.addresses = new Barcode.Address[addresses.length];
                // ZXing gives an address's lines in one text, a line each.
                for (int i = 0; i < addresses.length; i++) {
                    info.addresses[i] = new Barcode.Address(addresses[i].split("\n"));
                }
                info.phones = new Barcode.Phone[phones.length];
                for (int i = 0; i < phones.length; i++) {
                    info.phones[i] = new Barcode.Phone(phones[i]);
                }
                info.emails = new Barcode.Email[emails.length];
                for (int i = 0; i < emails.length; i++) {
                    info.emails[i] = new Barcode.Email(emails[i], "", "");
                }
                info.urls = texts(contact.getURLs());
                barcode.contactInfo = info;
                barcode.valueFormat = Barcode.CONTACT_INFO;
                break;
            case EMAIL_ADDRESS:
                EmailAddressParsedResult email = (EmailAddressParsedResult) parsed;
                barcode.email = new Barcode.Email(first(email.getTos()), text(email.getSubject()), text(email.getBody()));
                barcode.valueFormat = Barcode.EMAIL;
                break;
            case ISBN:
                barcode.valueFormat = Barcode.ISBN;
                break;
            case TEL:
                barcode.phone = new Barcode.Phone(text(((TelParsedResult) parsed).getNumber()));
                barcode.valueFormat = Barcode.PHONE;
                break;
            case PRODUCT:
                barcode.valueFormat = Barcode.PRODUCT;
                break;
            case SMS:
                SMSParsedResult sms = (SMSParsedResult) parsed;
                barcode.sms = new Barcode.Sms(text(sms.getBody()), first(sms.getNumbers()));
                barcode.valueFormat = Barcode.SMS;
                break;
            case URI:
                URIParsedResult uri = (URIParsedResult) parsed;
                barcode.url = new Barcode.UrlBookmark(uri.getURI());
                // The display value of a link is the link itself.
                barcode.displayValue = uri.getURI();
                barcode.valueFormat = Barcode.URL;
                break;
            case WIFI:
                WifiParsedResult wifi = (WifiParsedResult) parsed;
                String encryption = text(wifi.getNetworkEncryption()).toUpperCase();
                int type = encryption.equals("WEP") ? Barcode.WiFi.WEP
                        : encryption.startsWith("WPA") || encryption.equals("SAE") ? Barcode.WiFi.WPA : Barcode.WiFi.OPEN;
                barcode.wifi = new Barcode.WiFi(text(wifi.getSsid()), text(wifi.getPassword()), type);
                barcode.valueFormat = Barcode.WIFI;
                break;
            case GEO:
                GeoParsedResult geo = (GeoParsedResult) parsed;
                barcode.geoPoint = new Barcode.GeoPoint(geo.getLatitude(), geo.getLongitude());
                barcode.valueFormat = Barcode.GEO;
                break;
            // This stub sets only the value format for an event and leaves no event fields, unlike
            // Mobile Vision, which fills the Barcode's calendarEvent.
            case CALENDAR:
                barcode.valueFormat = Barcode.CALENDAR_EVENT;
                break;
            default:
                barcode.valueFormat = Barcode.TEXT;
        }
        return barcode;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String[] texts(String[] values) {
        return values == null ? new String[0] : values;
    }

    private static String first(String[] values) {
        return values == null || values.length == 0 ? "" : text(values[0]);
    }

    public static class Builder {
        private int formats;

        /**
         * This stub ignores the context, unlike Mobile Vision's builder, which uses it to set up
         * its detector.
         */
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
