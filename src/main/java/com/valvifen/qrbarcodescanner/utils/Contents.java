package com.valvifen.qrbarcodescanner.utils;

import android.provider.ContactsContract;

/**
 * The contact form's extras for a contact's first three phone numbers and e-mail addresses.
 */
public final class Contents {

    public static final String[] PHONE_KEYS = {
            ContactsContract.Intents.Insert.PHONE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE,
            ContactsContract.Intents.Insert.TERTIARY_PHONE
    };

    public static final String[] EMAIL_KEYS = {
            ContactsContract.Intents.Insert.EMAIL,
            ContactsContract.Intents.Insert.SECONDARY_EMAIL,
            ContactsContract.Intents.Insert.TERTIARY_EMAIL
    };

    private Contents() {
    }
}
