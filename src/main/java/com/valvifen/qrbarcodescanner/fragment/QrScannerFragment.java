/*
 * Runs a live camera barcode scan and turns the first detected code into a saved history record
 * and a detail screen. Each resume checks the camera permission, which is requested at runtime on
 * API 23 and up. It then reads the autofocus and beep preferences from the session, builds a
 * scanner, attaches a detection listener to its detector and starts the camera preview. The
 * listener handles only one detection per setup: it plays the bleep, schedules the camera and
 * sound release, stores the result through DBHelper by value format, and opens QrDetailFragment
 * with a QRModel. The mDetectionConsumed flag ties these steps together and is reset each time the
 * scanner is rebuilt.
 */
package com.valvifen.qrbarcodescanner.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.valvifen.qrbarcodescanner.R;
import com.valvifen.qrbarcodescanner.ScanActivity;
import com.valvifen.qrbarcodescanner.bean.QRModel;
import com.valvifen.qrbarcodescanner.database.DBHelper;
import com.valvifen.qrbarcodescanner.ui.barcode.BarcodeGraphic;
import com.valvifen.qrbarcodescanner.ui.barcode.BarcodeGraphicTracker;
import com.valvifen.qrbarcodescanner.ui.barcode.BarcodeTrackerFactory;
import com.valvifen.qrbarcodescanner.ui.camera.CameraSource;
import com.valvifen.qrbarcodescanner.ui.camera.CameraSourcePreview;
import com.valvifen.qrbarcodescanner.ui.camera.GraphicOverlay;
import com.valvifen.qrbarcodescanner.utils.BarcodeScanner;
import com.valvifen.qrbarcodescanner.utils.BarcodeScannerBuilder;
import com.valvifen.qrbarcodescanner.utils.Constant;
import com.valvifen.qrbarcodescanner.utils.SessionManager;
import com.valvifen.qrbarcodescanner.utils.SoundPoolPlayer;

import java.io.IOException;

import junit.framework.Assert;

public class QrScannerFragment extends BaseFragment
{

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are handed to the superclass.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final String TAG = "BarcodeScanner";
    /**
     * Request code given to the Play Services error dialog in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Root view inflated in onCreateView; every later findViewById call goes through it, so the
     * camera setup in onResume depends on it already being set.
     */
    View view;

    /**
     * Set true by the first detection so later listener calls are ignored; set false again each
     * time the scanner is rebuilt, so every resume allows exactly one handled scan.
     */
    private boolean mDetectionConsumed = false;
    /**
     * Torch state flipped only by the flash menu item; it chooses whether the next tap turns the
     * torch on or off.
     */
    private boolean mFlashOn = false;
    /**
     * Defaults only; both flags are overwritten from the session preferences before every scanner
     * build.
     */
    private boolean isBeep = true;
    private boolean isAutoFocus = true;

    /**
     * Created in onCreateView and used by the detection listener to store each scan.
     */
    private DBHelper dbHelper;

    /**
     * Looked up in startCameraSource and passed to the tracker factory and the preview; hidden in
     * center-tracker mode.
     */
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    /**
     * Assigned only when a camera source exists and its preview is started; clean() sets it back
     * to null, which is why onPause and the denial snackbar check it first.
     */
    private CameraSourcePreview mCameraSourcePreview;

    /**
     * Replaced on every startCameraSource call and released and cleared in clean().
     */
    private SoundPoolPlayer mSoundPoolPlayer;

    /**
     * Built in the permission-granted paths; the fragment reads its builder for the detector,
     * camera source, tracker mode and resources.
     */
    private BarcodeScanner mMaterialBarcodeScanner;
    private BarcodeScannerBuilder mMaterialBarcodeScannerBuilder;
    private BarcodeDetector barcodeDetector;

    /**
     * Only prepares the view, the action bar, the database helper and the options menu; the camera
     * is not touched here and starts from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_qr_scanner, container, false);

        mActivity.getSupportActionBar().setTitle("QR Code Reader");
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        dbHelper = new DBHelper(mActivity);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * On API 23 and up a missing permission triggers a request, and the request's result arrives
     * in onRequestPermissionsResult, which repeats the same setup. Otherwise, meaning the
     * permission is already granted or the device is below M, the scanner is built at once.
     * startCameraSource must run before setupLayout because it assigns mGraphicOverlay, which
     * setupCenterTracker then hides.
     */
    private void handlePermissionsForCamera()
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (mActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                //  No permissions yet? Then ask for permissions.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            else
            {
                mDetectionConsumed = false;

                // Copies the stored autofocus and beep preferences into the fields that feed the
                // builder below.
                if (session.GetKEY(SessionManager.KEY_AUTOFOCUS))
                {
                    isAutoFocus = true;
                }
                else
                {
                    isAutoFocus = false;
                }

                if (session.GetKEY(SessionManager.KEY_BEEP))
                {
                    isBeep = true;
                }
                else
                {
                    isBeep = false;
                }

                //You have the permissions, now create the barcode CameraSource
                mMaterialBarcodeScanner = new BarcodeScannerBuilder(mActivity)
                        .withEnableAutoFocus(isAutoFocus)
                        .withBleepEnabled(isBeep)
                        .withBackfacingCamera()
                        .withCenterTracker()
                        .withText("Scanning...")
                        .build();

                // The detector is taken from the same builder so that startCameraSource can attach
                // the tracker processor to it.
                mMaterialBarcodeScannerBuilder = mMaterialBarcodeScanner.getMaterialBarcodeScannerBuilder();
                barcodeDetector = mMaterialBarcodeScanner.getMaterialBarcodeScannerBuilder().getBarcodeDetector();
                startCameraSource();
                setupLayout();
            }
        }
        else
        {
            mDetectionConsumed = false;
            if (session.GetKEY(SessionManager.KEY_AUTOFOCUS))
            {
                isAutoFocus = true;
            }
            else
            {
                isAutoFocus = false;
            }

            if (session.GetKEY(SessionManager.KEY_BEEP))
            {
                isBeep = true;
            }
            else
            {
                isBeep = false;
            }

            //You have the permissions, now create the barcode CameraSource
            mMaterialBarcodeScanner = new BarcodeScannerBuilder(mActivity)
                    .withEnableAutoFocus(isAutoFocus)
                    .withBleepEnabled(isBeep)
                    .withBackfacingCamera()
                    .withCenterTracker()
                    .withText("Scanning...")
                    .build();

            mMaterialBarcodeScannerBuilder = mMaterialBarcodeScanner.getMaterialBarcodeScannerBuilder();
            barcodeDetector = mMaterialBarcodeScanner.getMaterialBarcodeScannerBuilder().getBarcodeDetector();
            startCameraSource();
            setupLayout();
        }
    }

    /**
     * Header text is applied only when the builder's text is non-empty; an empty string leaves the
     * layout's own text in place. The assertion throws if the layout has no topText view.
     */
    private void setupLayout()
    {
        TextView tv = view.findViewById(R.id.topText);

        Assert.assertNotNull(tv);

        //Header text
        String barcodeHeaderText = mMaterialBarcodeScannerBuilder.getText();

        if (!mMaterialBarcodeScannerBuilder.getText().equals(""))
        {
            tv.setText(barcodeHeaderText);
        }

        setupCenterTracker();
    }

    /**
     * In center mode the square shows the builder's tracker image and the overlay is hidden, so
     * per-barcode graphics are not drawn. In any other mode the square is left as the layout
     * defines it.
     */
    private void setupCenterTracker()
    {

        if (mMaterialBarcodeScannerBuilder.getScannerMode() == BarcodeScanner.SCANNER_MODE_CENTER)
        {
            ImageView scanRegionView = view.findViewById(R.id.barcode_square);
            scanRegionView.setImageResource(mMaterialBarcodeScannerBuilder.getTrackerResourceID());
            mGraphicOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the square to the detected-state image; the change is posted with runOnUiThread so it
     * happens on the UI thread whichever thread the listener is running on.
     */
    private void updateCenterTrackerForDetectedState()
    {

        if (mMaterialBarcodeScannerBuilder.getScannerMode() == BarcodeScanner.SCANNER_MODE_CENTER)
        {
            final ImageView scanRegionView = view.findViewById(R.id.barcode_square);

            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    scanRegionView.setImageResource(mMaterialBarcodeScannerBuilder.getTrackerDetectedResourceID());
                }
            });
        }
    }

    /**
     * Steps in order: a fresh sound player, a Play Services check, the overlay lookup, the
     * detection listener, the detector processor and finally the preview start. A failed Play
     * Services check shows the error dialog but does not stop the setup.
     */
    private void startCameraSource() throws SecurityException
    {

        // A new sound player is created on each start; the one it replaces is released first.
        if (mSoundPoolPlayer != null)
        {
            mSoundPoolPlayer.release();
        }
        mSoundPoolPlayer = new SoundPoolPlayer(mActivity);

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
        if (code != ConnectionResult.SUCCESS)
        {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(mActivity, code, RC_HANDLE_GMS);
            dlg.show();
        }

        mGraphicOverlay = view.findViewById(R.id.graphicOverlay);

        // The factory shares this listener with every tracker it creates, so several barcodes in
        // view can each call it; the consumed flag below keeps only the first.
        BarcodeGraphicTracker.NewDetectionListener listener = new BarcodeGraphicTracker.NewDetectionListener()
        {

            @Override
            public void onNewDetection(Barcode item)
            {
                // Check and set happen before any other work, so a second call arriving while this
                // one runs is dropped.
                if (!mDetectionConsumed)
                {

                    mDetectionConsumed = true;

                    Log.d(TAG, "Barcode detected! - " + item.displayValue);
                    updateCenterTrackerForDetectedState();

                    // The bleep is played before clean() runs, because clean() releases and clears
                    // mSoundPoolPlayer.
                    if (mMaterialBarcodeScannerBuilder.isBleepEnabled())
                    {
                        mSoundPoolPlayer.playShortResource(R.raw.bleep);
                    }

                    // Release the camera and sound player shortly after the detection
                    mGraphicOverlay.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            clean();
                        }
                    }, 50);

                    ScanActivity.fromScan = true;

                    // This empty model is what the detail screen receives for a value format
                    // matched by none of the branches below; nothing is stored in the database in
                    // that case.
                    QRModel qrModel = new QRModel();

                    // Contact fields are flattened into strings. Lines inside one address are
                    // joined with spaces and separate addresses with commas, so [["1 Main
                    // St","Springfield"],["PO Box 9"]] becomes "1 Main St Springfield,PO Box 9".
                    // Phones, e-mails and URLs are comma-joined the same way, and an empty array
                    // leaves "".
                    if (item.valueFormat == Barcode.CONTACT_INFO)
                    {
                        qrModel = new QRModel();
                        qrModel.setQr_content(item.displayValue);
                        qrModel.setQr_raw_value(item.rawValue);
                        // First and last names are concatenated with nothing between them, so
                        // "Ann" and "Lee" are stored as "AnnLee"; the same expression is repeated
                        // in the database insert.
                        qrModel.setName(item.contactInfo.name.first + item.contactInfo.name.last);

                        String addressInfo = "";
                        for (int i = 0; i < item.contactInfo.addresses.length; i++)
                        {
                            if (i == 0)
                            {
                                addressInfo = addressInfo + TextUtils.join(" ", item.contactInfo.addresses[i].addressLines);
                            }
                            else
                            {
                                addressInfo = addressInfo + "," + TextUtils.join(" ", item.contactInfo.addresses[i].addressLines);
                            }
                        }

                        String number = "";
                        for (int i = 0; i < item.contactInfo.phones.length; i++)
                        {
                            if (i == 0)
                            {
                                number = number + item.contactInfo.phones[i].number;
                            }
                            else
                            {
                                number = number + "," + item.contactInfo.phones[i].number;
                            }
                        }

                        // The contact's e-mail addresses, comma-joined like the phones.
                        String email = "";
                        for (int i = 0; i < item.contactInfo.emails.length; i++)
                        {
                            if (i == 0)
                            {
                                email = email + item.contactInfo.emails[i].address;
                            }
                            else
                            {
                                email = email + "," + item.contactInfo.emails[i].address;
                            }
                        }

                        String url = "";
                        for (int i = 0; i < item.contactInfo.urls.length; i++)
                        {
                            if (i == 0)
                            {
                                url = url + item.contactInfo.urls[i];
                            }
                            else
                            {
                                url = url + "," + item.contactInfo.urls[i];
                            }
                        }
                        qrModel.setAddressInfo(addressInfo);
                        // The comma-joined e-mails go into the model's address field, the same
                        // field the EMAIL branch fills with the single e-mail address.
                        qrModel.setAddress(email);
                        qrModel.setNumber(number);
                        qrModel.setUrl(url);
                        qrModel.setQr_format(String.valueOf(item.valueFormat));
                        // The model date and the database timestamp come from separate
                        // currentTimeMillis calls, so they can differ by a few milliseconds.
                        qrModel.setQr_date(System.currentTimeMillis());


                        dbHelper.insertContactInfo(item.displayValue, item.rawValue, item.contactInfo.name.first + item.contactInfo.name.last, addressInfo,
                                email, number, url, String.valueOf(item.valueFormat), System.currentTimeMillis());
                    }
                    else if (item.valueFormat == Barcode.EMAIL)
                    {
                        dbHelper.insertEmail(item.displayValue, item.rawValue, item.email.address, item.email.body, item.email.subject, String.valueOf(item.valueFormat), System.currentTimeMillis());

                        qrModel = new QRModel();
                        qrModel.setQr_content(item.displayValue);
                        qrModel.setQr_raw_value(item.rawValue);
                        qrModel.setAddress(item.email.address);
                        qrModel.setBody(item.email.body);
                        qrModel.setSubject(item.email.subject);
                        qrModel.setQr_format(String.valueOf(item.valueFormat));
                        qrModel.setQr_date(System.currentTimeMillis());

                    }
                    else if (item.valueFormat == Barcode.ISBN)
                    {
                        // ISBN, product, text and calendar-event codes are all stored with only
                        // the display value, the raw value and the format through
                        // insertQRSacnResult.
                        dbHelper.insertQRSacnResult(item.displayValue, item.rawValue, String.valueOf(item.valueFormat),
                                System.currentTimeMillis());

                        qrModel = new QRModel();
                        qrModel.setQr_content(item.displayValue);
                        qrModel.setQr_raw_value(item.rawValue);
                        qrModel.setQr_format(String.valueOf(item.valueFormat));
                        qrModel.setQr_date(System.currentTimeMillis());
                    }
                    else if (item.valueFormat == Barcode.PHONE)
                    {
                        // For a phone code only the number is kept beside the display and raw
                        // values.
                        dbHelper.insertPhone(item.displayValue, item.rawValue, item.phone.number, String.valueOf(item.valueFormat), System.currentTimeMillis());

                        qrModel = new QRModel();
                        qrModel.setQr_content(item.displayValue);
                        qrModel.setQr_raw_value(item.rawValue);
                        qrModel.setNumber(item.phone.number);
                        qrModel.setQr_format(String.valueOf(item.valueFormat));
                        qrModel.setQr_date(System.currentTimeMillis());

                    }
                    else if (item.valueFormat == Barcode.PRODUCT)
                    {
                        dbHelper.insertQRSacnResult(item.displayValue, item.rawValue, String.valueOf(item.valueFormat),
                                System.currentTimeMillis());

                        qrModel = new QRModel();
                        qrModel.setQr_content(item.displayValue);
                        qrModel.setQr_raw_value(item.rawValue);
                        qrModel.setQr_format(String.valueOf(item.valueFormat));
                        qrModel.setQr_date(System.currentTimeMillis());

                    }
                    else if (item.valueFormat == Barcode.SMS)
                    {
                        // The SMS message and phone number are stored in separate columns and
                        // copied to the model's mesg and number fields.
                        dbHelper.insertSms(item.displayValue, item.rawValue, item.sms.message, item.sms.phoneNumber, String.valueOf(item.valueFormat), System.currentTimeMillis());

                        qrModel = new QRModel();
                        qrModel.setQr_content(item.displayValue);
                        qrModel.setQr_raw_value(item.rawValue);
                        qrModel.setMesg(item.sms.message);
                        qrModel.setNumber(item.sms.phoneNumber);
                        qrModel.setQr_format(String.valueOf(item.valueFormat));
                        qrModel.setQr_date(System.currentTimeMillis());

                    }
                    else if (item.valueFormat == Barcode.TEXT)
                    {
                        dbHelper.insertQRSacnResult(item.displayValue, item.rawValue, String.valueOf(item.valueFormat),
                                System.currentTimeMillis());

                        qrModel = new QRModel();
                        qrModel.setQr_content(item.displayValue);
                        qrModel.setQr_raw_value(item.rawValue);
                        qrModel.setQr_format(String.valueOf(item.valueFormat));
                        qrModel.setQr_date(System.currentTimeMillis());

                    }
                    else if (item.valueFormat == Barcode.URL)
                    {
                        // Only the parsed URL is kept, not the bookmark title.
                        dbHelper.insertURL(item.displayValue, item.rawValue, item.url.url, String.valueOf(item.valueFormat),
                                System.currentTimeMillis());

                        qrModel = new QRModel();
                        qrModel.setQr_content(item.displayValue);
                        qrModel.setQr_raw_value(item.rawValue);
                        qrModel.setUrl(item.url.url);
                        qrModel.setQr_format(String.valueOf(item.valueFormat));
                        qrModel.setQr_date(System.currentTimeMillis());

                    }
                    else if (item.valueFormat == Barcode.WIFI)
                    {
                        // The encryption type is an int in the barcode and is stored as its
                        // decimal string, as the format is.
                        dbHelper.insertWIFI(item.displayValue, item.rawValue, item.wifi.ssid, item.wifi.password,
                                String.valueOf(item.wifi.encryptionType), String.valueOf(item.valueFormat), System.currentTimeMillis());

                        qrModel = new QRModel();
                        qrModel.setQr_content(item.displayValue);
                        qrModel.setQr_raw_value(item.rawValue);
                        qrModel.setSsid(item.wifi.ssid);
                        qrModel.setPwd(item.wifi.password);
                        qrModel.setEnc(String.valueOf(item.wifi.encryptionType));
                        qrModel.setQr_format(String.valueOf(item.valueFormat));
                        qrModel.setQr_date(System.currentTimeMillis());

                    }
                    else if (item.valueFormat == Barcode.GEO)
                    {
                        // Latitude and longitude are doubles converted with String.valueOf, so
                        // 51.5 is stored as "51.5".
                        dbHelper.insertGeoLocation(item.displayValue, item.rawValue, String.valueOf(item.geoPoint.lat), String.valueOf(item.geoPoint.lng), String.valueOf(item.valueFormat),
                                System.currentTimeMillis());

                        qrModel = new QRModel();
                        qrModel.setQr_content(item.displayValue);
                        qrModel.setQr_raw_value(item.rawValue);
                        qrModel.setLat(String.valueOf(item.geoPoint.lat));
                        qrModel.setLang(String.valueOf(item.geoPoint.lng));
                        qrModel.setQr_format(String.valueOf(item.valueFormat));
                        qrModel.setQr_date(System.currentTimeMillis());

                    }
                    else if (item.valueFormat == Barcode.CALENDAR_EVENT)
                    {
                        dbHelper.insertQRSacnResult(item.displayValue, item.rawValue, String.valueOf(item.valueFormat),
                                System.currentTimeMillis());

                        qrModel = new QRModel();
                        qrModel.setQr_content(item.displayValue);
                        qrModel.setQr_raw_value(item.rawValue);
                        qrModel.setQr_format(String.valueOf(item.valueFormat));
                        qrModel.setQr_date(System.currentTimeMillis());

                    }

                    // Whatever branch ran, the model reaches the detail screen through this
                    // bundle; only the persisted copy differs per format.
                    Bundle bundle = new Bundle();
                    // QR_EXTRA is the key QrDetailFragment reads. putSerializable requires QRModel
                    // to be Serializable.
                    bundle.putSerializable(QrDetailFragment.QR_EXTRA, qrModel);
                    QrDetailFragment qrDetailFragment = new QrDetailFragment();
                    qrDetailFragment.setArguments(bundle);

                    // Navigation is left to the host activity; the camera is released separately
                    // by the delayed clean() posted above.
                    mActivity.loadFragment(qrDetailFragment);

                }
            }


        };


        // MultiProcessor gives each barcode it tracks its own tracker from this factory, drawn on
        // the overlay in the builder's tracker colour.
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay, listener, mMaterialBarcodeScannerBuilder.getTrackerColor());
        barcodeDetector.setProcessor(new MultiProcessor.Builder<Barcode>(barcodeFactory).build());

        // When the builder supplies no camera source, no preview starts and mCameraSourcePreview
        // keeps its previous value.
        CameraSource cameraSource = mMaterialBarcodeScannerBuilder.getCameraSource();
        if (cameraSource != null)
        {
            try
            {
                mCameraSourcePreview = view.findViewById(R.id.preview);
                mCameraSourcePreview.start(cameraSource, mGraphicOverlay);
            }
            catch (IOException e)
            {
                // On a start failure the camera source is released here, while the preview
                // reference stays assigned.
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
            }
        }
    }

    /**
     * Sets torch flash mode and calls start() on the same camera source so the new mode is
     * applied. It needs the builder, which is only built once the permission is granted;
     * IOException is only printed.
     */
    private void enableTorch() throws SecurityException
    {
        mMaterialBarcodeScannerBuilder.getCameraSource().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        try
        {
            mMaterialBarcodeScannerBuilder.getCameraSource().start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of enableTorch with flash off; the same precondition and error handling apply.
     */
    private void disableTorch() throws SecurityException
    {
        mMaterialBarcodeScannerBuilder.getCameraSource().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        try
        {
            mMaterialBarcodeScannerBuilder.getCameraSource().start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Releases and clears each object only when it is non-null, so the call posted after a
     * detection and the later onDestroy call can both run without releasing anything twice.
     */
    private void clean()
    {
        if (mCameraSourcePreview != null)
        {
            mCameraSourcePreview.release();
            mCameraSourcePreview = null;
        }

        if (mSoundPoolPlayer != null)
        {
            mSoundPoolPlayer.release();
            mSoundPoolPlayer = null;
        }
    }

    /**
     * On devices without a camera flash the flash item is removed, so the torch case in
     * onOptionsItemSelected can only be reached where a flash exists.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_scan_fragment, menu);

        if (!mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
        {
            menu.removeItem(R.id.menu_scanner_flash);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Privacy marks the privacy screen as selected and opens it; flash flips the torch and
     * mFlashOn together; home acts as Back. Every path then returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            case R.id.menu_privacy:

                // Constant.SELECTED is a static value shared with other screens; it is set before
                // the fragment is loaded.
                Constant.SELECTED = Constant.QR_PRIVACY;
                ScanActivity.fromScan = true;
                mActivity.loadFragment(new QrPrivacyFragment());
                break;

            case R.id.menu_scanner_flash:
                if (mFlashOn)
                {
                    disableTorch();
                    mFlashOn = false;
                }
                else
                {
                    enableTorch();
                    mFlashOn = true;
                }
                break;
            case android.R.id.home:
                mActivity.onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        // Only the camera request is handled here; other codes go to the superclass and return.
        if (requestCode != REQUEST_CAMERA_PERMISSION)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }


        // An empty grantResults array means the request was cancelled, so it is treated as a
        // denial. A grant runs the same build sequence as handlePermissionsForCamera, with
        // startCameraSource before setupLayout.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            mDetectionConsumed = false;

            if (session.GetKEY(SessionManager.KEY_AUTOFOCUS))
            {
                isAutoFocus = true;
            }
            else
            {
                isAutoFocus = false;
            }

            if (session.GetKEY(SessionManager.KEY_BEEP))
            {
                isBeep = true;
            }
            else
            {
                isBeep = false;
            }

            //You have the permissions, now create the barcode CameraSource
            mMaterialBarcodeScanner = new BarcodeScannerBuilder(mActivity)
                    .withEnableAutoFocus(isAutoFocus)
                    .withBleepEnabled(isBeep)
                    .withBackfacingCamera()
                    .withCenterTracker()
                    .withText("Scanning...")
                    .build();

            mMaterialBarcodeScannerBuilder = mMaterialBarcodeScanner.getMaterialBarcodeScannerBuilder();
            barcodeDetector = mMaterialBarcodeScanner.getMaterialBarcodeScannerBuilder().getBarcodeDetector();
            startCameraSource();

            setupLayout();

        }
        else
        {
            // The preview is not set up yet when the permission was never granted
            View anchor = mCameraSourcePreview != null ? mCameraSourcePreview : view;
            // The snackbar uses the app's primary colour and offers a retry.
            Snackbar snackbar = Snackbar.make(anchor, getString(R.string.str_permission_denied), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            snackbar.setAction(R.string.str_try_again, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Retry goes through handlePermissionsForCamera, which asks for the permission
                    // again if it is still missing.
                    handlePermissionsForCamera();
                }
            });
            snackbar.show();
        }
    }

    /**
     * Every resume runs the permission check and rebuilds the scanner, including a return from
     * another screen, which also resets the consumed flag.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        handlePermissionsForCamera();
    }

    /**
     * Only stops the preview; the camera and sound player are released later by clean(), either
     * after a detection or in onDestroy.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mCameraSourcePreview != null)
        {
            mCameraSourcePreview.stop();
        }
    }

    /**
     * Final release for the case where no detection happened before the fragment was destroyed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        clean();
    }
}
