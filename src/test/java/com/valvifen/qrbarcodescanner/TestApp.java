package com.valvifen.qrbarcodescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valvifen.qrbarcodescanner.utils.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Starts the app as the launcher does and works its screens. */
public class TestApp {

    public static ScanActivity start() {
        // The app keeps its screen state in statics, which outlive one test's activity.
        ScanActivity.fromScan = false;
        ScanActivity.fromHistory = false;
        Constant.SELECTED = Constant.QR_HISTORY;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(ScanActivity.class.getName(), launch.getComponent().getClassName());
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(ScanActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The fragment on top of the tab content. */
    public static Fragment shown(ScanActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    /** Camera data in NV21 of a frame that shows the QR code of the text. */
    public static byte[] nv21(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - (width - 300) / 2, cy = y - (height - 300) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
                data[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return data;
    }

    /** Runs the main thread until the app's background work has brought up the screen. */
    public static Fragment waitFor(ScanActivity activity, Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 500 && !screen.isInstance(shown(activity)); i++) {
            Thread.sleep(10);
            idle();
        }
        return shown(activity);
    }

    /** Picks an item of the toolbar's menu. */
    public static void menu(ScanActivity activity, int id) {
        // The app's fragments answer false even for the items they handle.
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The view, below the window's top, that shows the text. */
    public static View findText(ScanActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Answers the app's pending permission request as the user does in the phone's dialog. */
    public static void answer(ScanActivity activity, String permission, int grant) {
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(permission, names[0]);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant}));
        idle();
    }

    /** The text of the QR code in an image, or null when it holds none. */
    public static String decode(int width, int height, int[] argb) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    /** A PNG file's bytes: the QR code of the text, or a blank image for null. */
    public static byte[] png(String text) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
