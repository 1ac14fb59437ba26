/*
 * Exercises the buttons on the detail screen, which turn a stored code into an intent for another
 * app. Each test writes rows straight through `DBHelper`. It gives them timestamps that make the
 * last insert the newest, then opens one row from the History list. The test reads the intent that
 * a button starts from the activity's shadow. Buttons that need a permission are answered through
 * `TestApp.answer`, which replies to the request the app has made.
 */
package com.valvifen.qrbarcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.valvifen.qrbarcodescanner.database.DBHelper;
import com.valvifen.qrbarcodescanner.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** The camera was allowed on an earlier start, so the scanner tab asks for nothing. */
    @Before
    public void cameraAllowed() {
        // Without this grant, starting on the scanner tab would leave a camera permission request
        // pending. That request would come before the ones these tests answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens, from the History tab, the detail of the row at the position; the newest is 0. */
    private static void open(ScanActivity activity, int position) {
        TestApp.tap(activity, R.id.lnrHistory);
        ListView list = (ListView) activity.findViewById(R.id.lvHistory);
        // The row is clicked with its own child view, so the list's item listener opens the detail
        // as a real tap would.
        list.performItemClick(list.getChildAt(position), position, 0);
        TestApp.idle();
    }

    private static Intent tap(ScanActivity activity, int id) {
        TestApp.tap(activity, id);
        // Returns null when the button started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theBrowserRowOpensTheLinkOrSearchesTheWeb() {
        ScanActivity activity = TestApp.start();
        DBHelper db = new DBHelper(activity);
        // Timestamps one second apart fix the list order: the last insert is at position 0 and the
        // first at position 2.
        long now = System.currentTimeMillis();
        // Format "7" is plain text.
        db.insertQRSacnResult("find me", "find me", "7", now - 3000);
        db.insertURL("example.com", "example.com", "example.com", "8", now - 2000);
        db.insertURL("https://example.com/x", "https://example.com/x", "https://example.com/x", "8", now - 1000);
        open(activity, 0);
        assertEquals("https://example.com/x", tap(activity, R.id.txtBrowser).getDataString());
        open(activity, 1);
        assertEquals("http://example.com", tap(activity, R.id.txtBrowser).getDataString());
        open(activity, 2);
        // Plain text has no link, so the browser button searches the web for it instead.
        Intent search = tap(activity, R.id.txtBrowser);
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("find me", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void aContactIsAddedAndCalledOnceCallingIsAllowed() {
        ScanActivity activity = TestApp.start();
        // The contact's emails and numbers are each stored as one comma-separated string, such as
        // "111,222". The website goes in the last text column.
        new DBHelper(activity).insertContactInfo("Ann Lee", "MECARD:N:Lee,Ann;;", "AnnLee", "1 Main St", "ann@example.com,ann@work.example",
                "111,222", "https://ann.example", "1", System.currentTimeMillis());
        open(activity, 0);
        Intent add = tap(activity, R.id.txtAddContact);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        // The contact name comes from the third column, "AnnLee", and not from the display text
        // "Ann Lee".
        assertEquals("AnnLee", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // "111,222" is split: the first number fills PHONE and the second fills SECONDARY_PHONE.
        // The emails are split the same way.
        assertEquals("111", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("222", add.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("ann@example.com", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("ann@work.example", add.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL));
        assertEquals("https://ann.example", add.getStringExtra(ContactsContract.Intents.Insert.NOTES));

        TestApp.tap(activity, R.id.txtCall);
        // A denied request must not place the call. It must show a message instead.
        TestApp.answer(activity, Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_DENIED);
        assertNotNull(TestApp.findText(activity, "Permission denied"));
        // A second tap asks again. This time the grant lets the call go ahead to the first stored
        // number.
        TestApp.tap(activity, R.id.txtCall);
        TestApp.answer(activity, Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:111", call.getDataString());
    }

    @Test
    public void smsEmailMapAndShareCarryTheCodesData() {
        ScanActivity activity = TestApp.start();
        DBHelper db = new DBHelper(activity);
        long now = System.currentTimeMillis();
        db.insertSms("smsto:555:Hi there", "smsto:555:Hi there", "Hi there", "555", "6", now - 3000);
        db.insertEmail("ann@example.com", "MATMSG:TO:ann@example.com;SUB:Hello there;BODY:See you;;", "ann@example.com", "See you", "Hello there", "2", now - 2000);
        db.insertGeoLocation("40.7128, -74.006", "geo:40.7128,-74.006", "40.7128", "-74.006", "10", now - 1000);
        open(activity, 0);
        // The map link uses the stored latitude and longitude as the destination.
        assertEquals("http://maps.google.com/maps?f=d&daddr=40.7128,-74.006", tap(activity, R.id.txtLocation).getDataString());
        Intent share = tap(activity, R.id.txtShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the first column, the display text, not the raw "geo:" content.
        assertEquals("40.7128, -74.006", share.getStringExtra(Intent.EXTRA_TEXT));
        open(activity, 1);
        // The email button starts a chooser, so the mail intent sits inside it as EXTRA_INTENT.
        Intent email = tap(activity, R.id.txtEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        // The spaces in the subject and body must be encoded as %20 in the mailto URI.
        assertEquals("mailto:ann@example.com?subject=Hello%20there&body=See%20you", email.getDataString());
        open(activity, 2);
        Intent sms = tap(activity, R.id.txtSms);
        // The number becomes the smsto URI. The message travels in the "sms_body" extra.
        assertEquals("smsto:555", sms.getDataString());
        assertEquals("Hi there", sms.getStringExtra("sms_body"));
    }

    @Test
    public void wifiAddsAndEnablesTheNetwork() throws InterruptedException {
        // ACCESS_WIFI_STATE is granted when the app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        ScanActivity activity = TestApp.start();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the assertion after the taps shows that the button switched it on.
        wifi.setWifiEnabled(false);
        DBHelper db = new DBHelper(activity);
        // "1" is stored as the encryption of an open network. "2" at the next line is stored for
        // WPA.
        db.insertWIFI("Cafe", "WIFI:S:Cafe;T:nopass;;", "Cafe", "", "1", "9", System.currentTimeMillis() - 1000);
        db.insertWIFI("Home", "WIFI:S:Home;T:WPA;P:secret99;;", "Home", "secret99", "2", "9", System.currentTimeMillis());
        open(activity, 0);
        TestApp.tap(activity, R.id.txtWifi);
        open(activity, 1);
        TestApp.tap(activity, R.id.txtWifi);
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        // The networks may appear only after the taps return. The loop polls for up to 500 × 10
        // ms, about 5 s, until both are configured.
        for (int i = 0; i < 500 && networks.size() < 2; i++) {
            Thread.sleep(10);
            networks = wifi.getConfiguredNetworks();
        }
        assertTrue(wifi.isWifiEnabled());
        assertEquals(2, networks.size());
        for (WifiConfiguration network : networks) {
            assertTrue(shadowOf(wifi).isNetworkEnabled(network.networkId));
            // Wi-Fi configurations hold the SSID and the WPA key wrapped in double quotes.
            if (network.SSID.equals("\"Home\"")) {
                assertEquals("\"secret99\"", network.preSharedKey);
                assertTrue(network.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
            } else {
                assertEquals("\"Cafe\"", network.SSID);
                // The open network must allow no key management, while the WPA one allows WPA_PSK.
                assertTrue(network.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
            }
        }
    }

    @Test
    public void saveWritesAJpegOfTheCodeOnceStorageIsAllowed() throws Exception {
        ScanActivity activity = TestApp.start();
        new DBHelper(activity).insertQRSacnResult("keep this", "keep this", "7", System.currentTimeMillis());
        open(activity, 0);
        TestApp.menu(activity, R.id.action_save);
        // Saving asks for storage first. The file is written only after the grant.
        TestApp.answer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        // The image is expected in a "QRCode" folder under external storage, as the only file
        // there.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "QRCode").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        BufferedImage image = ImageIO.read(saved[0]);
        int[] argb = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // The JPEG is decoded back to text, which shows that the saved picture is a readable code
        // of the row's content.
        assertEquals("keep this", TestApp.decode(image.getWidth(), image.getHeight(), argb));
    }

    @Test
    public void theDetailCopiesItsContentOnlyWhenCopyingIsOn() {
        ScanActivity activity = TestApp.start();
        DBHelper db = new DBHelper(activity);
        db.insertQRSacnResult("not copied", "not copied", "7", System.currentTimeMillis() - 1000);
        db.insertQRSacnResult("copied", "copied", "7", System.currentTimeMillis());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // With copying on, opening a detail puts its content on the clipboard.
        open(activity, 0);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        new SessionManager(activity).UpdateKey(SessionManager.KEY_COPYTOCLIPBOARD, false);
        // Empties the clipboard, so "copied" left from the first open cannot make the last check
        // pass.
        clipboard.setPrimaryClip(ClipData.newPlainText("test", ""));
        open(activity, 1);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
