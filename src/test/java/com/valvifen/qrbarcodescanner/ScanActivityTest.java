/*
 * Covers the activity's frame: its title, ad view and bottom tabs, and the rating dialog shown on
 * back. The tests work the real activity through `TestApp`. `TestApp` resets the screen state that
 * the app keeps in statics before each start.
 */
package com.valvifen.qrbarcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.valvifen.qrbarcodescanner.fragment.QrGenearteFragment;
import com.valvifen.qrbarcodescanner.fragment.QrHistoryFragment;
import com.valvifen.qrbarcodescanner.fragment.QrScannerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void startsWithTheScannerAndSwitchesTabs() {
        ScanActivity activity = TestApp.start();
        assertEquals("QR Code Reader", activity.getSupportActionBar().getTitle());
        // Only the ad view's presence is checked.
        assertNotNull(activity.findViewById(R.id.adView));
        assertTrue(TestApp.shown(activity) instanceof QrScannerFragment);

        TestApp.tap(activity, R.id.lnrGenerate);
        assertTrue(TestApp.shown(activity) instanceof QrGenearteFragment);
        TestApp.tap(activity, R.id.lnrHistory);
        assertTrue(TestApp.shown(activity) instanceof QrHistoryFragment);
        TestApp.tap(activity, R.id.lnrDecode);
        // Decode opens no tab of its own. It starts a pick of an image from external media for a
        // result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        TestApp.tap(activity, R.id.lnrScan);
        assertTrue(TestApp.shown(activity) instanceof QrScannerFragment);
    }

    @Test
    public void backOnTheScannerAsksForARatingAndNeverIsRemembered() {
        ScanActivity activity = TestApp.start();
        // Back on the scanner first shows the rating dialog instead of closing the activity.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The neutral button closes the activity and is remembered for later starts.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        assertTrue(activity.isFinishing());

        // Forgets earlier dialogs, so a null latest dialog below means none was shown.
        ShadowDialog.reset();
        ScanActivity again = TestApp.start();
        again.onBackPressed();
        // The remembered answer outlives the activity, so back now finishes at once with no
        // dialog.
        assertTrue(again.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
