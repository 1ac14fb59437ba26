/*
 * Drives the live scanner through Robolectric's camera. A shadow keeps the `Camera` that the app
 * opens. The fake surface holder reports the preview surface as created, and a synthetic NV21
 * frame of a QR code is pushed through the preview callback. `scan` then waits until the detail
 * screen appears. It reports whether the bleep sound played, so the beep setting can be checked
 * too.
 */
package com.valvifen.qrbarcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvifen.qrbarcodescanner.bean.QRModel;
import com.valvifen.qrbarcodescanner.database.DBHelper;
import com.valvifen.qrbarcodescanner.fragment.QrDetailFragment;
import com.valvifen.qrbarcodescanner.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScannerTest.OpenedCamera.class)
public class ScannerTest {

    /** Keeps the camera that the app opened, so that frames can be put through it. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Static, so it holds the camera of the latest open even across tests. Each scan must
         * follow its own test's open.
         */
        static Camera last;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to Robolectric's own open and only remembers the result.
            return last = ShadowCamera.open(cameraId);
        }
    }

    @Before
    public void oneBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera as id 0, so the app has a camera to open.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Shows the preview's surface, as the window does on a phone. */
    private static void showSurface(ScanActivity activity) {
        // The preview's first child is taken to be the `SurfaceView`. Its fake holder lets the
        // test raise surface events.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that changes the holder's list cannot
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** Puts a frame that shows the QR code of the text through the camera; tells whether the bleep played. */
    private static boolean scan(ScanActivity activity, String text) throws Exception {
        showSurface(activity);
        // The sound pool is read by reflection from the shown fragment's player field.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(TestApp.shown(activity), "mSoundPoolPlayer"), "mShortPlayer");
        // The frame must match the preview size the app set, or it would not match what the
        // callback expects.
        Camera.Size size = OpenedCamera.last.getParameters().getPreviewSize();
        // The 300×300 code is centred in a frame of the preview size. The frame is then handed to
        // the app's preview callback.
        shadowOf(OpenedCamera.last).invokePreviewCallback(TestApp.nv21(text, size.width, size.height));
        // Decoding happens off the main thread. This polls for up to about 5 s for the detail
        // screen to appear.
        TestApp.waitFor(activity, QrDetailFragment.class);
        return shadowOf(pool).wasResourcePlayed(R.raw.bleep);
    }

    private static String shownContent(ScanActivity activity) {
        return ((TextView) activity.findViewById(R.id.fragment_detail_tvContent)).getText().toString();
    }

    @Test
    public void aFrameWithACodeIsStoredAndOpensItsDetail() throws Exception {
        ScanActivity activity = TestApp.start();
        TestApp.answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        // Once the camera is granted, the top text reads "Scanning...".
        assertEquals("Scanning...", ((TextView) activity.findViewById(R.id.topText)).getText().toString());
        assertTrue(scan(activity, "https://example.com/a"));
        QRModel url = new DBHelper(activity).getData().get(0);
        // Format "8" is a web link.
        assertEquals("8", url.getQr_format());
        assertEquals("https://example.com/a", url.getUrl());
        assertEquals("https://example.com/a", shownContent(activity));

        // With the beep off, the next scan must still decode but play no sound.
        new SessionManager(activity).UpdateKey(SessionManager.KEY_BEEP, false);
        // Back from the detail returns to the scanner, which can then take another frame.
        activity.onBackPressed();
        TestApp.idle();
        assertFalse(scan(activity, "WIFI:S:Home;T:WPA;P:secret99;;"));
        QRModel wifi = new DBHelper(activity).getData().get(0);
        assertEquals("9", wifi.getQr_format());
        assertEquals("Home", wifi.getSsid());
        assertEquals("secret99", wifi.getPwd());
        // A WPA network is stored with encryption "2".
        assertEquals("2", wifi.getEnc());
        assertEquals("WIFI:S:Home;T:WPA;P:secret99;;", shownContent(activity));
        // The second scan adds a row and replaces nothing.
        assertEquals(2, new DBHelper(activity).getData().size());

        activity.onBackPressed();
        TestApp.idle();
        scan(activity, "BEGIN:VCARD\nN:Lee;Ann\nADR:;;1 Main St;Springfield\nEND:VCARD");
        // The vCard address parts are joined with spaces, skipping the empty ones.
        assertEquals("1 Main St Springfield", new DBHelper(activity).getData().get(0).getAddressInfo());
    }

    @Test
    public void aDeniedCameraOffersToTryAgain() {
        ScanActivity activity = TestApp.start();
        TestApp.answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        // A denied camera shows a "Try again" offer instead of the preview.
        assertNotNull(TestApp.findText(activity, "Try again"));
    }

    @Test
    public void theFlashItemSwitchesTheTorchOnAndOff() {
        // The flash item acts only when the device reports a flash, so the feature is declared
        // first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ScanActivity activity = TestApp.start();
        TestApp.answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        // The camera must be open before the torch can be switched.
        showSurface(activity);
        TestApp.menu(activity, R.id.menu_scanner_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, OpenedCamera.last.getParameters().getFlashMode());
        // A second pick of the same item turns the torch back off.
        TestApp.menu(activity, R.id.menu_scanner_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, OpenedCamera.last.getParameters().getFlashMode());
    }
}
