/*
 * Runs the app's main screen: four buttons swap fragments into one content container, an image
 * from the gallery is decoded for QR or Data Matrix codes, and back presses step between screens
 * before offering a rating prompt. Button clicks write the shared Constant.SELECTED and call
 * onSelect, which replaces the shown fragment through loadFragment. Decoding starts in
 * selectImage, and onActivityResult reads the chosen bitmap, stores one history row through
 * DBHelper according to the code's value format, and shows the result in a detail fragment. The
 * static fromScan and fromHistory flags decide which screen onBackPressed returns to.
 */
package com.valvifen.qrbarcodescanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.valvifen.qrbarcodescanner.bean.QRModel;
import com.valvifen.qrbarcodescanner.database.DBHelper;
import com.valvifen.qrbarcodescanner.fragment.QrDetailFragment;
import com.valvifen.qrbarcodescanner.fragment.QrGenearteFragment;
import com.valvifen.qrbarcodescanner.fragment.QrHistoryFragment;
import com.valvifen.qrbarcodescanner.fragment.QrScannerFragment;
import com.valvifen.qrbarcodescanner.utils.Constant;
import com.valvifen.qrbarcodescanner.utils.SessionManager;

/**
 * Hosts every screen in the android.R.id.tabcontent container. Constant.SELECTED picks which one
 * onSelect() loads: QR_SCAN is the scanner, QR_GENERATE_CODE the generator and QR_HISTORY the
 * history; decoding an image from the gallery uses no tab number.
 */
public class ScanActivity extends AppCompatActivity{
    Toolbar toolbar;
    LinearLayout lnrScan,lnrGenerate,lnrDecode,lnrHistory;
    /**
     * Static flags shared with any class that can reach ScanActivity; onBackPressed reads each of
     * them and clears it. A true fromScan makes back return to the scanner, and a true fromHistory
     * makes back return to the history list.
     */
    public static Boolean fromScan = false,fromHistory=false;
    SessionManager sessionManager;
    /**
     * An instance field, so each new activity instance starts with it false and onCreate loads the
     * scanner every time it runs.
     */
    Boolean isScan = false;
    /**
     * Request code that ties the gallery pick started in selectImage to its handling in
     * onActivityResult.
     */
    private final static int PICK_FROM_FILE = 555;
    DBHelper dbHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sessionManager  = new SessionManager(this);
        // When the preferences hold no "never" key, the never-rate status is written as false, so
        // onBackPressed reads a stored value from the first run on.
        if(!sessionManager.pref.contains("never")){
            sessionManager.setNeverStatus(false,ScanActivity.this);
        }

        lnrScan  = findViewById(R.id.lnrScan);
        lnrGenerate = findViewById(R.id.lnrGenerate);
        lnrDecode = findViewById(R.id.lnrDecode);
        lnrHistory = findViewById(R.id.lnrHistory);
        // The banner ad loads once per onCreate; nothing else in this class touches it.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        dbHelper = new DBHelper(this);

        // The scanner is shown on start, so Constant.SELECTED is QR_SCAN until a button or
        // onBackPressed changes it.
        if(!isScan){
            Constant.SELECTED = Constant.QR_SCAN;
            onSelect();
            isScan = true;
        }
        lnrScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other three buttons, the scan button leaves fromScan as it is.
                // Example: scan, then history (fromScan true), then scan again; the first back
                // reloads the scanner and clears the flag, and only the second back reaches the
                // rating dialog.
                Constant.SELECTED = Constant.QR_SCAN;
               onSelect();
            }
        });
        lnrGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.SELECTED = Constant.QR_GENERATE_CODE;
                onSelect();
                // Set after onSelect so the next back press returns from the generator to the
                // scanner.
                fromScan = true;
            }
        });
        lnrDecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
                // Set as soon as the picker is started, before any result arrives, so back returns
                // to the scanner even if no image is chosen.
                fromScan = true;
            }
        });
        lnrHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.SELECTED = Constant.QR_HISTORY;
                onSelect();
                fromScan = true;
            }
        });
    }
    private void selectImage() {

        // ACTION_PICK on the external images collection lets the user pick a gallery image; the
        // chosen content Uri comes back in onActivityResult under PICK_FROM_FILE.
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,PICK_FROM_FILE);
    }
    public void onSelect(){
        // Only QR_SCAN, QR_GENERATE_CODE and QR_HISTORY load a fragment. Any other value,
        // QR_DECODE included, leaves the current screen in place.
        switch (Constant.SELECTED) {
            case Constant.QR_SCAN:
                loadFragment(new QrScannerFragment());
                break;
            case Constant.QR_GENERATE_CODE:
                loadFragment(new QrGenearteFragment());
                break;
            case Constant.QR_HISTORY:
                loadFragment(new QrHistoryFragment());
                break;
        }
    }
    /**
     * Replaces whatever is in the tabcontent container without adding to the back stack, so
     * pressing back never pops these screens on its own; onBackPressed reloads a screen instead.
     */
    public void loadFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Retained fragments keep their instance across configuration changes of this activity
            // rather than being rebuilt.
            fragment.setRetainInstance(true);
            transaction.replace(android.R.id.tabcontent, fragment);
            // commit() throws IllegalStateException when called after the activity's state is
            // saved; the catch below logs that and leaves the current screen shown.
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the action bar title and hides the up arrow; onBackPressed calls it after every back
     * press. The action bar exists because onCreate sets the toolbar as the support action bar.
     */
    public void toolbar(){
        getSupportActionBar().setTitle("QR Code Reader");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request code, or a null Intent skips decoding entirely and
        // only reaches the superclass call.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_FROM_FILE) {
                if(data!=null){
                    try {
                        Uri imageUri = data.getData();
                        // The full-size bitmap is loaded through the content resolver; a failure
                        // to read it, including an out-of-memory error, is caught by the Throwable
                        // handler below.
                        Bitmap origBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        // A new detector is built for each picked image and limited to QR and Data
                        // Matrix symbols by the bitwise OR of the two format flags; other
                        // symbologies are not reported.
                        BarcodeDetector detector =
                                new BarcodeDetector.Builder(getApplicationContext())
                                        .setBarcodeFormats(Barcode.QR_CODE | Barcode.DATA_MATRIX)
                                        .build();
                        Frame qr_frame = new Frame.Builder().setBitmap(origBitmap).build();
                        SparseArray<Barcode> barcodes = detector.detect(qr_frame);
                        // Released right after the single detect call, since the detector is not
                        // used again.
                        detector.release();
                        // Only the first detected code is used. When the image holds none, this
                        // line or the field access after it throws, the handler below absorbs it,
                        // and nothing is stored or shown.
                        Barcode thisCode = barcodes.valueAt(0);
                        String addr = "",numbers = "";
                        String email = "";
                        String urls = "";
                        // If valueFormat matches none of the branches below, this empty model is
                        // what gets shown, and no row is stored.
                        QRModel model=new QRModel();
                        // Each Barcode value format's branch stores one history row and fills the
                        // model that is shown.
                        if(thisCode.valueFormat==Barcode.CONTACT_INFO){
                            model=new QRModel();
                            model.setQr_content(thisCode.displayValue);
                            model.setQr_raw_value(thisCode.rawValue);
                            // The name is first and last name concatenated as they are, with no
                            // separator added.
                            model.setName(thisCode.contactInfo.name.first + thisCode.contactInfo.name.last);
                            // Each address's lines are joined with spaces and the addresses with
                            // commas. Example: addresses ["1 A St","Town"] and ["Box 5"] give "1 A
                            // St Town,Box 5". The phone, email and URL loops below use the same
                            // first-item-without-comma pattern, so phones "111" and "222" give
                            // "111,222"; an empty array leaves the string empty.
                            for (int j = 0; j < thisCode.contactInfo.addresses.length; j++) {
                                if (j == 0) {
                                    addr = addr + TextUtils.join(" ", thisCode.contactInfo.addresses[j].addressLines);
                                } else {
                                    addr = addr + "," + TextUtils.join(" ", thisCode.contactInfo.addresses[j].addressLines);
                                }
                            }
                            for (int j = 0; j < thisCode.contactInfo.phones.length; j++) {
                                if (j == 0) {
                                    numbers = numbers + thisCode.contactInfo.phones[j].number;
                                } else {
                                    numbers = numbers + "," + thisCode.contactInfo.phones[j].number;
                                }
                            }

                            for (int j = 0; j < thisCode.contactInfo.emails.length; j++) {
                                if (j == 0) {
                                    email = email + thisCode.contactInfo.emails[j].address;
                                } else {
                                    email = email + "," + thisCode.contactInfo.emails[j].address;
                                }
                            }
                            for (int j = 0; j < thisCode.contactInfo.urls.length; j++) {
                                if (j == 0) {
                                    urls = urls + thisCode.contactInfo.urls[j];
                                } else {
                                    urls = urls + "," + thisCode.contactInfo.urls[j];
                                }
                            }
                            model.setAddressInfo(addr);
                            // The joined email list goes into the model's address field, while the
                            // postal addresses go into addressInfo.
                            model.setAddress(email);
                            model.setNumber(numbers);
                            model.setUrl(urls);
                            // The format is stored as the decimal text of the Barcode value-format
                            // int constant, the same in every branch.
                            model.setQr_format(String.valueOf(thisCode.valueFormat));
                            // currentTimeMillis is read separately for the model and for the
                            // stored row, so the two times can differ by a few milliseconds.
                            model.setQr_date(System.currentTimeMillis());
                            // The contact branch fills the model first and then writes the row;
                            // the other branches write first, which changes nothing since the
                            // model and the row are independent.
                            dbHelper.insertContactInfo(thisCode.displayValue,thisCode.rawValue,thisCode.contactInfo.name.first + thisCode.contactInfo.name.last,addr,email,numbers,urls,String.valueOf(thisCode.valueFormat),System.currentTimeMillis());
                        } else if(thisCode.valueFormat==Barcode.EMAIL){
                            dbHelper.insertEmail(thisCode.displayValue,thisCode.rawValue,thisCode.email.address,thisCode.email.body,thisCode.email.subject,String.valueOf(thisCode.valueFormat),System.currentTimeMillis());
                            model=new QRModel();
                            model.setQr_content(thisCode.displayValue);
                            model.setQr_raw_value(thisCode.rawValue);
                            model.setAddress(thisCode.email.address);
                            model.setBody(thisCode.email.body);
                            model.setSubject(thisCode.email.subject);
                            model.setQr_format(String.valueOf(thisCode.valueFormat));
                            model.setQr_date(System.currentTimeMillis());
                        } else if(thisCode.valueFormat==Barcode.ISBN){
                            // ISBN, PRODUCT, TEXT and CALENDAR_EVENT all go through
                            // insertQRSacnResult with only display value, raw value, format and
                            // time, so no format-specific fields are kept for them.
                            dbHelper.insertQRSacnResult(thisCode.displayValue,thisCode.rawValue,String.valueOf(thisCode.valueFormat),System.currentTimeMillis());
                            model=new QRModel();
                            model.setQr_content(thisCode.displayValue);
                            model.setQr_raw_value(thisCode.rawValue);
                            model.setQr_format(String.valueOf(thisCode.valueFormat));
                            model.setQr_date(System.currentTimeMillis());
                        } else if(thisCode.valueFormat==Barcode.PHONE){
                            dbHelper.insertPhone(thisCode.displayValue,thisCode.rawValue,thisCode.phone.number,String.valueOf(thisCode.valueFormat),System.currentTimeMillis());
                            model=new QRModel();
                            model.setQr_content(thisCode.displayValue);
                            model.setQr_raw_value(thisCode.rawValue);
                            model.setNumber(thisCode.phone.number);
                            model.setQr_format(String.valueOf(thisCode.valueFormat));
                            model.setQr_date(System.currentTimeMillis());
                        } else if(thisCode.valueFormat==Barcode.PRODUCT){
                            dbHelper.insertQRSacnResult(thisCode.displayValue,thisCode.rawValue,String.valueOf(thisCode.valueFormat),System.currentTimeMillis());
                            model=new QRModel();
                            model.setQr_content(thisCode.displayValue);
                            model.setQr_raw_value(thisCode.rawValue);
                            model.setQr_format(String.valueOf(thisCode.valueFormat));
                            model.setQr_date(System.currentTimeMillis());
                        } else if(thisCode.valueFormat==Barcode.SMS){
                            dbHelper.insertSms(thisCode.displayValue,thisCode.rawValue,thisCode.sms.message,thisCode.sms.phoneNumber,String.valueOf(thisCode.valueFormat),System.currentTimeMillis());
                            model=new QRModel();
                            model.setQr_content(thisCode.displayValue);
                            model.setQr_raw_value(thisCode.rawValue);
                            model.setMesg(thisCode.sms.message);
                            model.setNumber(thisCode.sms.phoneNumber);
                            model.setQr_format(String.valueOf(thisCode.valueFormat));
                            model.setQr_date(System.currentTimeMillis());
                        } else if(thisCode.valueFormat==Barcode.TEXT){
                            dbHelper.insertQRSacnResult(thisCode.displayValue,thisCode.rawValue,String.valueOf(thisCode.valueFormat),System.currentTimeMillis());
                            model=new QRModel();
                            model.setQr_content(thisCode.displayValue);
                            model.setQr_raw_value(thisCode.rawValue);
                            model.setQr_format(String.valueOf(thisCode.valueFormat));
                            model.setQr_date(System.currentTimeMillis());
                        } else if(thisCode.valueFormat==Barcode.URL){
                            dbHelper.insertURL(thisCode.displayValue,thisCode.rawValue,thisCode.url.url,String.valueOf(thisCode.valueFormat),System.currentTimeMillis());
                            model=new QRModel();
                            model.setQr_content(thisCode.displayValue);
                            model.setQr_raw_value(thisCode.rawValue);
                            model.setUrl(thisCode.url.url);
                            model.setQr_format(String.valueOf(thisCode.valueFormat));
                            model.setQr_date(System.currentTimeMillis());
                        } else if(thisCode.valueFormat==Barcode.WIFI){
                            // The Wi-Fi encryption type is kept as the decimal text of its int
                            // value, both in the row and in the model.
                            dbHelper.insertWIFI(thisCode.displayValue,thisCode.rawValue,thisCode.wifi.ssid,thisCode.wifi.password,String.valueOf(thisCode.wifi.encryptionType),String.valueOf(thisCode.valueFormat),System.currentTimeMillis());
                            model=new QRModel();
                            model.setQr_content(thisCode.displayValue);
                            model.setQr_raw_value(thisCode.rawValue);
                            model.setSsid(thisCode.wifi.ssid);
                            model.setPwd(thisCode.wifi.password);
                            model.setEnc(String.valueOf(thisCode.wifi.encryptionType));
                            model.setQr_format(String.valueOf(thisCode.valueFormat));
                            model.setQr_date(System.currentTimeMillis());
                        } else if(thisCode.valueFormat==Barcode.GEO){
                            // Latitude and longitude are doubles turned into text with
                            // String.valueOf before storing and before setting the model.
                            dbHelper.insertGeoLocation(thisCode.displayValue,thisCode.rawValue,String.valueOf(thisCode.geoPoint.lat),String.valueOf(thisCode.geoPoint.lng),String.valueOf(thisCode.valueFormat),System.currentTimeMillis());
                            model=new QRModel();
                            model.setQr_content(thisCode.displayValue);
                            model.setQr_raw_value(thisCode.rawValue);
                            model.setLat(String.valueOf(thisCode.geoPoint.lat));
                            model.setLang(String.valueOf(thisCode.geoPoint.lng));
                            model.setQr_format(String.valueOf(thisCode.valueFormat));
                            model.setQr_date(System.currentTimeMillis());
                        } else if(thisCode.valueFormat==Barcode.CALENDAR_EVENT){
                            dbHelper.insertQRSacnResult(thisCode.displayValue,thisCode.rawValue,String.valueOf(thisCode.valueFormat),System.currentTimeMillis());
                            model=new QRModel();
                            model.setQr_content(thisCode.displayValue);
                            model.setQr_raw_value(thisCode.rawValue);
                            model.setQr_format(String.valueOf(thisCode.valueFormat));
                            model.setQr_date(System.currentTimeMillis());
                        }
                        Bundle resultBundle = new Bundle();

                        // The detail fragment receives the model under its QR_EXTRA key.
                        resultBundle.putSerializable(QrDetailFragment.QR_EXTRA, model);
                        final QrDetailFragment detailFragment = new QrDetailFragment();
                        detailFragment.setArguments(resultBundle);
                        // Posting to a new Handler on the main thread runs the fragment load after
                        // onActivityResult returns, not during it.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                               loadFragment(detailFragment);
                            }
                        });
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
        // Reached on every path, including after a caught decoding failure.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Unlike loadFragment, adds the fragment over the current one and records the transaction on
     * the back stack under tagName. onBackPressed does not call the superclass, so back presses
     * here do not pop that stack.
     */
    public void pushFragment(Fragment fragment,String tagName){
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            fragment.setRetainInstance(true);
            ft.add(android.R.id.tabcontent, fragment);
            ft.addToBackStack(tagName);
            ft.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void onBackPressed(){
        // Checks run in order: fromScan first, then fromHistory, then the scanner screen. Any
        // other screen with both flags false only gets the toolbar reset.
        if(fromScan){
            Constant.SELECTED = Constant.QR_SCAN;
            onSelect();
            fromScan = false;
        } else if(fromHistory){
            // Returns to the history list and sets fromScan, so the next back press goes to the
            // scanner and the one after that reaches the rating dialog.
            Constant.SELECTED = Constant.QR_HISTORY;
            fromHistory = false;
            onSelect();
            fromScan = true;
        } else if(Constant.SELECTED==Constant.QR_SCAN){
            // Reached only on the scanner with both flags false; this is the only path that can
            // close the activity.
            AlertDialog.Builder  builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage("You really seem to like this app,since you have already used it many time! it would be geat if you took moment to rate it.");
            builder.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // "NOT NOW" saves nothing, so the dialog appears again on the next exit from
                    // the scanner.
                    finish();
                }
            });

            builder.setPositiveButton("RATE 5*", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Opens the store page with ACTION_VIEW and leaves the activity open. If no
                    // app can handle the Intent, startActivity throws and the toast reports it.
                    try {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.qr.barcode.scanner"));
                        startActivity(goToMarket);
                    }catch(Exception e){
                        Toast.makeText(getApplicationContext(),"Unable to Connect Try Again...",Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });
            builder.setNeutralButton("NEVER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Stores the never status as true, so later exits from the scanner skip the
                    // dialog and finish at once.
                    sessionManager.setNeverStatus(true,getBaseContext());
                    finish();
                }
            });
            // Without a stored true never status the dialog is shown and the activity stays open
            // until a button is chosen.
            if(!sessionManager.getNeverStatus()){
                builder.show();
            } else {
                finish();
            }
        }
        // Runs after every branch, including one that has just called finish().
        toolbar();
    }

}
