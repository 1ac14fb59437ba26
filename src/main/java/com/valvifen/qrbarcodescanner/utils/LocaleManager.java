/*
 * Looks up the Google domain suffix for the phone's configured country in a table filled once when
 * the class loads.
 */
package com.valvifen.qrbarcodescanner.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks Google's domain for the phone's country.
 */
public final class LocaleManager {
    /** Google's top-level domain by ISO 3166 country code; any other country takes "com". */
    private static final Map<String, String> GOOGLE_COUNTRY_TLD = new HashMap<>();

    static {
        // Pairs lie flat: each even index holds a country and the next one its domain, so GB at 28
        // and co.uk at 29 become one entry; the array must keep an even length.
        String[] pairs = {"AR", "com.ar", "AU", "com.au", "AT", "at", "BE", "be", "BR", "com.br", "CA", "ca",
                "CH", "ch", "CN", "cn", "CZ", "cz", "DE", "de", "DK", "dk", "ES", "es", "FI", "fi", "FR", "fr",
                "GB", "co.uk", "GR", "gr", "HU", "hu", "ID", "co.id", "IE", "ie", "IL", "co.il", "IN", "co.in",
                "IT", "it", "JP", "co.jp", "KR", "co.kr", "MX", "com.mx", "NL", "nl", "NO", "no", "NZ", "co.nz",
                "PL", "pl", "PT", "pt", "RU", "ru", "SE", "se", "SG", "com.sg", "TR", "com.tr", "TW", "com.tw",
                "UA", "com.ua", "ZA", "co.za"};
        for (int i = 0; i < pairs.length; i += 2) {
            GOOGLE_COUNTRY_TLD.put(pairs[i], pairs[i + 1]);
        }
    }

    private LocaleManager() {
    }

    public static String getCountryTLD(Context context) {
        // A country missing from the table, or an empty one, finds nothing and falls back to com.
        String tld = GOOGLE_COUNTRY_TLD.get(context.getResources().getConfiguration().locale.getCountry());
        return tld == null ? "com" : tld;
    }
}
