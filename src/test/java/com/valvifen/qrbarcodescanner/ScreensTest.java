/*
 * Checks three screens: the Generate tab, the History list and the privacy page. `generate` reads
 * the bitmap that the Generate tab shows and decodes it, so a test can compare the text going in
 * with the text coming out. The history tests write rows through `DBHelper` with rising
 * timestamps. They expect the newest at the top, each with its own icon, and then open, delete and
 * clear rows.
 */
package com.valvifen.qrbarcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.qrbarcodescanner.database.DBHelper;
import com.valvifen.qrbarcodescanner.fragment.QrDetailFragment;
import com.valvifen.qrbarcodescanner.fragment.QrHistoryFragment;
import com.valvifen.qrbarcodescanner.fragment.QrPrivacyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Returns the text read back from the code the app drew. It returns null when no image is
     * shown or when the image holds no code.
     */
    private static String generate(ScanActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edtText)).setText(text);
        TestApp.tap(activity, R.id.btnGenerate);
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivQrCode)).getDrawable();
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = drawable.getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // `getPixels` gives ARGB ints in row order, the layout that `TestApp.decode` reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return TestApp.decode(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    @Test
    public void generateShowsTheQrCodeOfTheText() {
        ScanActivity activity = TestApp.start();
        TestApp.tap(activity, R.id.lnrGenerate);
        // Empty text yields no readable code and a toast asking for text.
        assertNull(generate(activity, ""));
        assertEquals("Enter some text first", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello, world", generate(activity, "Hello, world"));
        // Non-ASCII text must come back unchanged, so the code is not limited to plain ASCII.
        assertEquals("Ünïcode 42", generate(activity, "Ünïcode 42"));
    }

    private static ListView rows(ScanActivity activity) {
        return (ListView) activity.findViewById(R.id.lvHistory);
    }

    private static String content(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.raw_history_tv_content)).getText().toString();
    }

    @Test
    public void historyListsOpensDeletesAndClears() {
        ScanActivity activity = TestApp.start();
        DBHelper db = new DBHelper(activity);
        long now = System.currentTimeMillis();
        // Inserted oldest first, so the list shows them in reverse: the Wi-Fi row at 0 and plain
        // text at 2.
        db.insertQRSacnResult("plain words", "plain words", "7", now - 3000);
        db.insertURL("https://example.com", "https://example.com", "https://example.com", "8", now - 2000);
        db.insertWIFI("Home", "WIFI:S:Home;T:WPA;P:pw;;", "Home", "pw", "2", "9", now - 1000);
        TestApp.tap(activity, R.id.lnrHistory);
        ListView list = rows(activity);
        assertEquals(3, list.getChildCount());
        // The icons expected for formats 9, 8 and 7, in list order.
        int[] icons = {R.drawable.icon_wifi, R.drawable.icon_weblink, R.drawable.icon_plaintext};
        // A Wi-Fi row shows its SSID from the first column, not the raw "WIFI:" text.
        String[] contents = {"Home", "https://example.com", "plain words"};
        for (int i = 0; i < 3; i++) {
            assertEquals(contents[i], content(list, i));
            assertEquals(icons[i], shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.raw_history_iv_image)).getDrawable()).getCreatedFromResId());
        }

        list.performItemClick(list.getChildAt(1), 1, 0);
        TestApp.idle();
        assertTrue(TestApp.shown(activity) instanceof QrDetailFragment);
        assertEquals("https://example.com", ((TextView) activity.findViewById(R.id.fragment_detail_tvContent)).getText().toString());
        // Back from a detail opened from History returns to History, not to the scanner.
        activity.onBackPressed();
        TestApp.idle();
        assertTrue(TestApp.shown(activity) instanceof QrHistoryFragment);

        // The list is looked up again after returning, since the History screen's view may have
        // been replaced.
        list = rows(activity);
        // A long press on row 0, the Wi-Fi entry, selects it for the delete item.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        TestApp.menu(activity, R.id.action_delete);
        assertEquals(2, db.getData().size());
        assertEquals(2, list.getAdapter().getCount());
        // After deleting the Wi-Fi row, the link is the newest row left.
        assertEquals("https://example.com", db.getData().get(0).getQr_content());
        // Clear removes every row, from both the database and the adapter.
        TestApp.menu(activity, R.id.action_clear);
        assertEquals(0, db.getData().size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theScannerMenuShowsThePrivacyPolicy() {
        ScanActivity activity = TestApp.start();
        // The privacy item opens the policy page over the tabs, and that page shows the policy
        // text.
        TestApp.menu(activity, R.id.menu_privacy);
        assertTrue(TestApp.shown(activity) instanceof QrPrivacyFragment);
        assertNotNull(TestApp.findText(activity, "kept only on this phone"));
    }
}
