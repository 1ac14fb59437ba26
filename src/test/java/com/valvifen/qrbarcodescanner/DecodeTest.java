/*
 * Checks the Decode tab from end to end: an image is picked, the code in it is read and stored,
 * and its detail screen is shown. `pick` sets up that whole path. It registers the image bytes
 * under a content URI, taps Decode, and returns that URI as the pick activity's result. The
 * decoded row is then read back through `DBHelper`, whose row 0 is the newest.
 */
package com.valvifen.qrbarcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.valvifen.qrbarcodescanner.bean.QRModel;
import com.valvifen.qrbarcodescanner.database.DBHelper;
import com.valvifen.qrbarcodescanner.fragment.QrDetailFragment;
import com.valvifen.qrbarcodescanner.fragment.QrScannerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DecodeTest.PhoneMediaStore.class)
public class DecodeTest {

    /** Robolectric fakes MediaStore's getBitmap; with this, Android's own reads the picked image. */
    @Implements(MediaStore.Images.Media.class)
    public static class PhoneMediaStore {
    }

    /** Taps Decode and picks an image whose file holds the given bytes. */
    private static void pick(ScanActivity activity, byte[] image, int resultCode) {
        // The length only makes the path differ between images of different sizes. The resolver
        // gives back whatever stream was last registered for the URI.
        Uri uri = Uri.parse("content://media/external/images/media/" + image.length);
        // Opening this URI now yields the image bytes, so the app reads a real PNG and not a fake
        // bitmap.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        TestApp.tap(activity, R.id.lnrDecode);
        // The Decode tap starts the picker for a result. Its intent is taken here so the answer
        // can be sent back to it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The URI travels in the result's data, so it reaches `onActivityResult` as the picked
        // image would.
        shadowOf(activity).receiveResult(pick, resultCode, new Intent().setData(uri));
        // Runs the main-thread work that the result posted, such as showing the detail screen.
        TestApp.idle();
    }

    @Test
    public void aPickedImageIsDecodedStoredAndShown() throws Exception {
        ScanActivity activity = TestApp.start();
        pick(activity, TestApp.png("MATMSG:TO:ann@example.com;SUB:Hello;BODY:See you;;"), Activity.RESULT_OK);
        assertTrue(TestApp.shown(activity) instanceof QrDetailFragment);
        QRModel email = new DBHelper(activity).getData().get(0);
        // The app stores "2" as the format of a MATMSG email. Its TO, SUB and BODY parts become
        // separate columns.
        assertEquals("2", email.getQr_format());
        assertEquals("ann@example.com", email.getAddress());
        assertEquals("Hello", email.getSubject());
        assertEquals("See you", email.getBody());
        assertEquals("MATMSG:TO:ann@example.com;SUB:Hello;BODY:See you;;", ((TextView) activity.findViewById(R.id.fragment_detail_tvContent)).getText().toString());

        pick(activity, TestApp.png("geo:40.7128,-74.006"), Activity.RESULT_OK);
        QRModel geo = new DBHelper(activity).getData().get(0);
        assertEquals("10", geo.getQr_format());
        // The latitude comes from the part of the geo text before the comma, and the longitude
        // from the part after it.
        assertEquals("40.7128", geo.getLat());
        assertEquals("-74.006", geo.getLang());
        assertEquals("geo:40.7128,-74.006", ((TextView) activity.findViewById(R.id.fragment_detail_tvContent)).getText().toString());

        pick(activity, TestApp.png("BEGIN:VCARD\nN:Lee;Ann\nADR:;;1 Main St;Springfield\nEND:VCARD"), Activity.RESULT_OK);
        // "ADR:;;1 Main St;Springfield" is expected to give "1 Main St Springfield". That is the
        // non-empty address parts joined by a space.
        assertEquals("1 Main St Springfield", new DBHelper(activity).getData().get(0).getAddressInfo());
    }

    @Test
    public void anImageWithoutACodeOrACancelledPickStoresNothing() throws Exception {
        ScanActivity activity = TestApp.start();
        // A blank image holds no code, so it must add no row.
        pick(activity, TestApp.png(null), Activity.RESULT_OK);
        // This image does hold a code. The pick is cancelled, so it must still add nothing.
        pick(activity, TestApp.png("not picked"), Activity.RESULT_CANCELED);
        assertTrue(TestApp.shown(activity) instanceof QrScannerFragment);
        assertEquals(0, new DBHelper(activity).getData().size());
    }
}
