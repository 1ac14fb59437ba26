/*
 * Shows the details of one scanned or saved code and offers the actions that fit its format.
 * onCreateView binds the views, reads the QRModel from the arguments and lets setValues choose
 * which action rows and icon to show. It then wires each row to an Intent built from the model's
 * fields. Actions that need a runtime permission (calling, Wi-Fi, saving) check it on Android 6.0
 * and later, request it with a fixed request code, and repeat the same work in
 * onRequestPermissionsResult once it is granted. The options menu adds back navigation and a save
 * that re-encodes the content as a QR image and writes it to external storage as a JPEG.
 */
package com.valvifen.qrbarcodescanner.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.google.zxing.client.result.WifiParsedResult;
import com.valvifen.qrbarcodescanner.R;
import com.valvifen.qrbarcodescanner.ScanActivity;
import com.valvifen.qrbarcodescanner.bean.QRModel;
import com.valvifen.qrbarcodescanner.utils.AsyncTaskExecInterface;
import com.valvifen.qrbarcodescanner.utils.AsyncTaskExecManager;
import com.valvifen.qrbarcodescanner.utils.Contents;
import com.valvifen.qrbarcodescanner.utils.LocaleManager;
import com.valvifen.qrbarcodescanner.utils.QRGEncoder;
import com.valvifen.qrbarcodescanner.utils.SessionManager;
import com.valvifen.qrbarcodescanner.utils.TimeStamp;
import com.valvifen.qrbarcodescanner.utils.wifi.WifiConfigManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Uses the mActivity, mContext and session fields it inherits from BaseFragment. Every action
 * reads the single objQR model at click time, so the model must be set before any row is clicked.
 */
public class QrDetailFragment extends BaseFragment {
    /**
     * Argument key under which the caller stores a Serializable QRModel; onCreateView reads it
     * back with getSerializable.
     */
    public static final String QR_EXTRA = "qrmodel";
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     * Each must stay distinct so that a result resumes the right action.
     */
    public static final int REQUEST_CALL = 1001;
    public static final int REQUEST_WIFI_STATE = 1002;
    public static final int REQUEST_STORAGE = 1003;
    TextView tvContent, tvDate,textViewBrowser;
    ImageView ivType;
    /**
     * Clickable action rows. setValues toggles their visibility by format, and onCreateView
     * attaches their click handlers.
     */
    LinearLayout tvAddContact, tvBrowser, tvCall, tvEmail, tvShare, tvSms, tvLocation,tvWiFi;

    /**
     * Starts as an empty model and is replaced from the arguments; the click handlers read
     * whatever instance is held here when they fire.
     */
    QRModel objQR = new QRModel();

    /**
     * The last QR image encoded for saving and the encoder that produced it; both are overwritten
     * on every save.
     */
    public Bitmap bitmap;
    QRGEncoder qrgEncoder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_qr_detail, container, false);

        // The up arrow set here is delivered to onOptionsItemSelected as android.R.id.home.
        mActivity.getSupportActionBar().setTitle("QR Code Reader");
        mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvContent = rootView.findViewById(R.id.fragment_detail_tvContent);

        tvDate = rootView.findViewById(R.id.fragment_detail_tvTime);
        textViewBrowser = rootView.findViewById(R.id.textViewBrowser);
        tvBrowser = rootView.findViewById(R.id.txtBrowser);
        tvAddContact = rootView.findViewById(R.id.txtAddContact);
        tvCall = rootView.findViewById(R.id.txtCall);
        tvLocation = rootView.findViewById(R.id.txtLocation);
        tvWiFi = rootView.findViewById(R.id.txtWifi);
        tvEmail = rootView.findViewById(R.id.txtEmail);
        tvSms = rootView.findViewById(R.id.txtSms);
        tvShare = rootView.findViewById(R.id.txtShare);
        ivType = rootView.findViewById(R.id.raw_history_iv_image);
        setHasOptionsMenu(true);

        // Without arguments there is no model to show, so the whole view is hidden; the listeners
        // below are still attached.
        if (getArguments() != null) {
            objQR = (QRModel) getArguments().getSerializable(QR_EXTRA);
            // setValues must run after every findViewById above, because it writes to those views.
            setValues();
            // When the stored setting is on, opening the detail also copies the raw value to the
            // clipboard and shows a toast.
            if (session.GetKEY(SessionManager.KEY_COPYTOCLIPBOARD)) {
                CopyToClipBoard(objQR.getQr_raw_value());
            }
            setHasOptionsMenu(true);
        } else {
            rootView.setVisibility(View.GONE);
        }

        tvBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (objQR.getQr_format().equalsIgnoreCase("8") && objQR.getQr_content().trim().length() != 0) {

                    if (!objQR.getQr_content().startsWith("http://") && !objQR.getQr_content().startsWith("https://")) {

                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + objQR.getQr_content().replace(";", "")));
                        startActivity(myIntent);
                    } else if (!objQR.getQr_content().isEmpty()) {

                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(objQR.getQr_content().replace(";", "")));
                        startActivity(myIntent);
                    }
                } else if (objQR.getQr_format().equalsIgnoreCase("1") && objQR.getUrl().trim().length() != 0) {

                    Log.e("QRDETAIL", "URL : " + objQR.getUrl());
                    Log.e("QRDETAIL", "URL : " + objQR.getUrl().replace(";", ""));
                    if (!objQR.getUrl().startsWith("http://") && !objQR.getUrl().startsWith("https://")) {
                        Log.e("QRDETAIL", "INSIDE IF");
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + objQR.getUrl().replace(";", "")));
                        startActivity(myIntent);
                    } else if (!objQR.getUrl().isEmpty()) {
                        Log.e("QRDETAIL", "INSIDE ELSE");
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(objQR.getUrl().replace(";", "")));
                        startActivity(myIntent);
                    }
                } else if (!objQR.getQr_content().isEmpty()) {

                    // Reached for every other format, including 3, 5 and 7, whose browser row
                    // setValues shows when a URL exists. For those formats the click searches the
                    // content rather than opening the URL, and nothing happens when the content is
                    // empty.
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY, objQR.getQr_content());
                    startActivity(intent);
                }
            }
        });

        tvAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("QRDETAIL", "NUMBER : " + objQR.getNumber());
                Log.e("QRDETAIL", "ADDRESS : " + objQR.getAddressInfo());
                Log.e("QRDETAIL", "EMAIL : " + objQR.getAddress());
                Log.e("QRDETAIL", "URL : " + objQR.getUrl());

                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                putExtra(intent, ContactsContract.Intents.Insert.NAME, objQR.getName());

                // Numbers are stored as a comma-separated list that may contain double quotes, and
                // the quotes are removed before splitting, so the stored text "111","222" yields
                // 111 and 222. Numbers are added in order only up to the number of keys in
                // Contents.PHONE_KEYS; any further numbers are dropped.
                String[] numbers = objQR.getNumber().replaceAll("\"", "").split(",");
                // split never returns null, so the count is just the array length. An empty number
                // string splits into one empty element, which putExtra then skips.
                int numbersCount = numbers == null ? 0 : numbers.length;
                int max = Math.min(numbersCount, Contents.PHONE_KEYS.length);
                for (int x = 0; x < max; x++) {
                    putExtra(intent, Contents.PHONE_KEYS[x], numbers[x]);
                }


                // Email addresses go through the same quote removal, split and cap, this time
                // against Contents.EMAIL_KEYS.
                String[] emails = objQR.getAddress().replaceAll("\"", "").split(",");
                int emailsCount = emails == null ? 0 : emails.length;
                int maxCount = Math.min(emailsCount, Contents.EMAIL_KEYS.length);
                for (int x = 0; x < maxCount; x++) {
                    putExtra(intent, Contents.EMAIL_KEYS[x], emails[x]);
                }

                // Only the URL goes into the notes. A null URL is skipped, and an empty one leaves
                // the buffer empty, so no NOTES extra is added. The newline join matters only if
                // more entries are put in the array.
                StringBuilder addressBuffer = new StringBuilder();
                String[] addresses = {objQR.getUrl()};
                for (String a : addresses) {
                    if (a != null) {
                        if (addressBuffer.length() > 0)
                            addressBuffer.append('\n');

                        addressBuffer.append(a);
                    }
                }
                if (addressBuffer.length() > 0)
                    putExtra(intent, ContactsContract.Intents.Insert.NOTES, addressBuffer.toString());

                startActivity(intent);

            }
        });
        // Calls the first listed number. On Android 6.0 and later CALL_PHONE is a runtime
        // permission; when it is missing, this click only requests it, and the call is placed from
        // onRequestPermissionsResult under REQUEST_CALL.
        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mActivity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                REQUEST_CALL);
                    } else {

                        // Quotes are stripped and only the first comma-separated entry is dialled,
                        // so "111","222" dials tel:111.
                        String[] numbers = objQR.getNumber().replaceAll("\"", "").split(",");
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + numbers[0]));
                        startActivity(intent);

                    }
                } else {


                    // Before Android 6.0 permissions are granted at install, so the call is placed
                    // directly.
                    String[] numbers = objQR.getNumber().replaceAll("\"", "").split(",");
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + numbers[0]));
                    startActivity(intent);
                }



            }
        });

        // Format "6" sends the stored message to the first listed number. Every other format opens
        // the SMS app with no recipient and a body that quotes the scanned content.
        tvSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (!objQR.getQr_format().equalsIgnoreCase("6")) {
                    // An smsto: URI with an empty recipient leaves the recipient for the user to
                    // choose.
                    Uri uri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", "Here are the contents of a barcode I scanned : " + objQR.getQr_content());
                    startActivity(intent);
                } else {

                    String number = "smsto:" + objQR.getNumber().replaceAll("\"", "").split(",")[0];
                    Uri uri = Uri.parse(number);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", objQR.getMesg());
                    startActivity(intent);
                }


            }
        });


        // Joins the network described by the model's encryption type, SSID and password. The
        // WifiParsedResult constructor takes the encryption first, then the SSID, then the
        // password, so the argument order matters. A toast announces the change, and the work is
        // then handed to WifiConfigManager through the executor built by AsyncTaskExecManager.
        tvWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On 6.0 and later a missing ACCESS_WIFI_STATE grant is requested instead, and the
                // join resumes in onRequestPermissionsResult under REQUEST_WIFI_STATE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE},
                                REQUEST_WIFI_STATE);
                    } else {
                        AsyncTaskExecInterface wifiAsyncTask = (new AsyncTaskExecManager()).build();
                        WifiParsedResult wifiResult = new WifiParsedResult(objQR.getEnc(), objQR.getSsid(), objQR.getPwd());
                        WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
                        Toast.makeText(mActivity, R.string.wifi_changing_network, Toast.LENGTH_LONG).show();
                        wifiAsyncTask.execute(new WifiConfigManager(wifiManager), wifiResult);

                    }
                } else {
                    // Below 6.0 the permission comes with the install, so the join starts at once.
                    AsyncTaskExecInterface wifiAsyncTask = (new AsyncTaskExecManager()).build();
                    WifiParsedResult wifiResult = new WifiParsedResult(objQR.getEnc(), objQR.getSsid(), objQR.getPwd());
                    WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
                    Toast.makeText(mActivity, R.string.wifi_changing_network, Toast.LENGTH_LONG).show();
                    wifiAsyncTask.execute(new WifiConfigManager(wifiManager), wifiResult);
                }


            }
        });

        // Builds a mailto URI addressed to the first listed address, with the subject and body
        // URI-encoded so that spaces or an & in them cannot break the query. For example, a body
        // of a&b is sent as a%26b. The chooser lets the user pick the mail app.
        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String uriText = "mailto:" + objQR.getAddress().replaceAll("\"", "").split(",")[0] + "?subject=" + Uri.encode(objQR.getSubject()) + "&body=" + Uri.encode(objQR.getBody());
                Uri uri = Uri.parse(uriText);
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(uri);
                startActivity(Intent.createChooser(sendIntent, "Send email"));
            }
        });

        // Opens a maps directions query whose destination is the getLat and getLang values joined
        // by a comma; the domain ends in the country TLD returned by LocaleManager.
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google."
                                + LocaleManager.getCountryTLD(mActivity)
                                + "/maps?f=d&daddr="
                                + objQR.getLat() + "," + objQR.getLang())));
            }
        });

        // Offers the content as plain text to any app that accepts ACTION_SEND with the text/plain
        // type.
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, objQR.getQr_content());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

            }
        });


        return rootView;
    }

    /**
     * Fills in the relative date and the raw value, then sets the visible action rows and the type
     * icon for each format code. Codes are compared as strings, ignoring case. A code not listed
     * here changes nothing, and format "11" only sets the icon, leaving every row as the layout
     * declares it.
     */
    public void setValues() {
        tvDate.setText(TimeStamp.getTimeAgo(objQR.getQr_date()));
        tvContent.setText(objQR.getQr_raw_value());

        if (objQR.getQr_format().equalsIgnoreCase("1")) {
            // The browser row is shown only when the URL has non-whitespace text; a URL of spaces
            // leaves the row as the layout set it. Formats 3, 5 and 7 repeat this test but keep
            // the layout's label.
            if ((!objQR.getUrl().isEmpty()) && objQR.getUrl().trim().length() != 0) {
                tvBrowser.setVisibility(View.VISIBLE);
                textViewBrowser.setText("OPEN URL");
            }
            tvAddContact.setVisibility(View.VISIBLE);
            tvCall.setVisibility(View.VISIBLE);
            tvEmail.setVisibility(View.VISIBLE);
            tvSms.setVisibility(View.GONE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.icon_contact);
        } else if (objQR.getQr_format().equalsIgnoreCase("2")) {
            tvBrowser.setVisibility(View.GONE);
            tvAddContact.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.VISIBLE);
            tvSms.setVisibility(View.GONE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.icon_email);
        } else if (objQR.getQr_format().equalsIgnoreCase("3")) {
            if ((!objQR.getUrl().isEmpty()) && objQR.getUrl().trim().length() != 0) {
                tvBrowser.setVisibility(View.VISIBLE);
            }
            tvAddContact.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.VISIBLE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.icon_isbn);
        } else if (objQR.getQr_format().equalsIgnoreCase("4")) {
            tvBrowser.setVisibility(View.GONE);
            tvAddContact.setVisibility(View.VISIBLE);
            tvCall.setVisibility(View.VISIBLE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.GONE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.icon_phone);
        } else if (objQR.getQr_format().equalsIgnoreCase("5")) {
            if ((!objQR.getUrl().isEmpty()) && objQR.getUrl().trim().length() != 0) {
                tvBrowser.setVisibility(View.VISIBLE);
            }
            tvAddContact.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.VISIBLE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.icon_plaintext);
        } else if (objQR.getQr_format().equalsIgnoreCase("6")) {
            tvBrowser.setVisibility(View.GONE);
            tvAddContact.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.VISIBLE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.icon_sms);
        } else if (objQR.getQr_format().equalsIgnoreCase("7")) {
            if ((!objQR.getUrl().isEmpty()) && objQR.getUrl().trim().length() != 0) {
                tvBrowser.setVisibility(View.VISIBLE);
            }
            tvAddContact.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.VISIBLE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.icon_plaintext);
        } else if (objQR.getQr_format().equalsIgnoreCase("8")) {
            // Format "8" always shows the browser row, which matches the click handler's first
            // branch that opens the content itself.
            tvBrowser.setVisibility(View.VISIBLE);
            textViewBrowser.setText("OPEN URL");

            tvAddContact.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.GONE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.icon_weblink);
        } else if (objQR.getQr_format().equalsIgnoreCase("9")) {
            tvBrowser.setVisibility(View.GONE);
            tvAddContact.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.GONE);
            tvLocation.setVisibility(View.GONE);
            // Shows only the Wi-Fi row, whose handler reads the encryption type, SSID and password
            // from the model.
            tvWiFi.setVisibility(View.VISIBLE);
            ivType.setImageResource(R.drawable.icon_wifi);
        } else if (objQR.getQr_format().equalsIgnoreCase("10")) {
            tvBrowser.setVisibility(View.GONE);
            tvAddContact.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.GONE);
            // Shows only the location row, whose handler builds its destination from the getLat
            // and getLang values.
            tvLocation.setVisibility(View.VISIBLE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.icon_location);
        } else if (objQR.getQr_format().equalsIgnoreCase("11")) {
            ivType.setImageResource(R.drawable.icon_calendar);
        }
    }

    /**
     * Reports whether write access to external storage is granted. It is annotated for API 23
     * because Activity.checkSelfPermission exists only from that level; it is called only inside
     * the SDK check in onOptionsItemSelected.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for storage write access. The answer arrives in onRequestPermissionsResult under
     * REQUEST_STORAGE, which then performs the save.
     */
    public void requestPermissionStorage() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_STORAGE);
    }

    /**
     * Clears the menu before inflating, so that only this fragment's items appear while it is
     * shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_detail_fragment, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                // When the static ScanActivity.fromScan flag is set, up loads a new scanner
                // fragment and clears the flag, so a later up press takes the back-stack path
                // instead.
                if (ScanActivity.fromScan) {
                    mActivity.loadFragment(new QrScannerFragment());
                    ScanActivity.fromScan = false;
                    return super.onOptionsItemSelected(item);
                } else {
                    mActivity.toolbar();
                    // Restores the activity's toolbar, then pops the back stack entry named
                    // "detail" and every entry above it, because of POP_BACK_STACK_INCLUSIVE.
                    mActivity.getSupportFragmentManager().popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return super.onOptionsItemSelected(item);
                }
            case R.id.action_save:


                // On 6.0 and later the save runs only when storage permission is granted;
                // otherwise the permission is requested and the same save runs from
                // onRequestPermissionsResult. All three copies of the save steps must be kept in
                // step when one is changed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (checkPermission()) {
                        try {

                            WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

                            Display display = manager.getDefaultDisplay();
                            Point point = new Point();
                            display.getSize(point);
                            int width = point.x;
                            int height = point.y;
                            // The image side is three quarters of the shorter screen side. On a
                            // 1080 by 1920 display that is 1080 * 3 / 4 = 810 pixels, and integer
                            // division truncates, so a side of 1081 also gives 810.
                            int smallerDimension = width < height ? width : height;
                            smallerDimension = smallerDimension * 3 / 4;

                            // Re-encodes the content, not the raw value, as a square QR image of
                            // that size; the null and "TEXT_TYPE" arguments are passed to
                            // QRGEncoder as they stand.
                            qrgEncoder = new QRGEncoder(
                                    objQR.getQr_content(), null,
                                    "TEXT_TYPE",
                                    smallerDimension);
                            // A WriterException is only logged, and bitmap keeps whatever value it
                            // held before.
                            try {
                                bitmap = qrgEncoder.encodeAsBitmap();
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }

                            // Images go into a QRCode folder at the root of external storage;
                            // mkdirs creates it if absent and leaves an existing folder alone. The
                            // millisecond timestamp in the name keeps saves apart, and any file
                            // that already has that name is deleted first.
                            String root = Environment.getExternalStorageDirectory().toString();
                            File myDir = new File(root + "/QRCode");
                            myDir.mkdirs();
                            String fname = "image_" + System.currentTimeMillis() + ".jpg";
                            File file = new File(myDir, fname);
                            if (file.exists()) file.delete();
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                // JPEG at quality 90. The stream is closed on every path.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                out.flush();
                                // Registers the new file with the media scanner, so that gallery
                                // apps can list it without waiting for a rescan.
                                MediaScannerConnection.scanFile(getActivity(),
                                        new String[]{file.getPath()},
                                        new String[]{"image/jpeg"}, null);
                                Toast.makeText(getActivity(), "Photo saved at " + root + "/QRCode", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                // A failure while opening, writing or scanning is logged, and the
                                // success toast after it does not appear.
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        requestPermissionStorage();
                    }

                } else {

                    // Below 6.0 storage access is granted at install, so the same save steps run
                    // directly.
                    try {

                        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

                        Display display = manager.getDefaultDisplay();
                        Point point = new Point();
                        display.getSize(point);
                        int width = point.x;
                        int height = point.y;
                        int smallerDimension = width < height ? width : height;
                        smallerDimension = smallerDimension * 3 / 4;

                        qrgEncoder = new QRGEncoder(
                                objQR.getQr_content(), null,
                                "TEXT_TYPE",
                                smallerDimension);
                        try {
                            bitmap = qrgEncoder.encodeAsBitmap();
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                        String root = Environment.getExternalStorageDirectory().toString();
                        File myDir = new File(root + "/QRCode");
                        myDir.mkdirs();
                        String fname = "image_" + System.currentTimeMillis() + ".jpg";
                        File file = new File(myDir, fname);
                        if (file.exists()) file.delete();
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            MediaScannerConnection.scanFile(getActivity(),
                                    new String[]{file.getPath()},
                                    new String[]{"image/jpeg"}, null);
                            Toast.makeText(getActivity(), "Photo saved at " + root + "/QRCode", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip labelled QRCode, replacing the
     * current clip, then confirms with a toast.
     */
    public void CopyToClipBoard(String content) {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("QRCode", content);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(mContext, getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
    }

    /**
     * Resumes the action that requested a permission, matched by request code. An empty
     * grantResults, which happens when the request is interrupted, counts as a denial. Every
     * denial shows the same snackbar, anchored to the call row and tinted with the primary color.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Places the same first-number call as the click handler.
                    String[] numbers = objQR.getNumber().replaceAll("\"", "").split(",");
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + numbers[0]));
                    startActivity(intent);
                } else {
                    Snackbar snackbar = Snackbar
                            .make(tvCall, getString(R.string.str_permission_denied), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    snackbar.show();
                }
                break;
            case REQUEST_WIFI_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Starts the same network join as the Wi-Fi click handler.
                    AsyncTaskExecInterface wifiAsyncTask = (new AsyncTaskExecManager()).build();
                    WifiParsedResult wifiResult = new WifiParsedResult(objQR.getEnc(), objQR.getSsid(), objQR.getPwd());
                    WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
                    Toast.makeText(mActivity, R.string.wifi_changing_network, Toast.LENGTH_LONG).show();
                    wifiAsyncTask.execute(new WifiConfigManager(wifiManager), wifiResult);

                } else {
                    Snackbar snackbar = Snackbar
                            .make(tvCall, getString(R.string.str_permission_denied), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    snackbar.show();
                }
                break;
            case REQUEST_STORAGE:
                // Runs the same save steps as the options menu, now that storage access is
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {

                        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

                        Display display = manager.getDefaultDisplay();
                        Point point = new Point();
                        display.getSize(point);
                        int width = point.x;
                        int height = point.y;
                        int smallerDimension = width < height ? width : height;
                        smallerDimension = smallerDimension * 3 / 4;

                        qrgEncoder = new QRGEncoder(
                                objQR.getQr_content(), null,
                                "TEXT_TYPE",
                                smallerDimension);
                        try {
                            bitmap = qrgEncoder.encodeAsBitmap();
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                        String root = Environment.getExternalStorageDirectory().toString();
                        File myDir = new File(root + "/QRCode");
                        myDir.mkdirs();
                        String fname = "image_" + System.currentTimeMillis() + ".jpg";
                        File file = new File(myDir, fname);
                        if (file.exists()) file.delete();
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            MediaScannerConnection.scanFile(getActivity(),
                                    new String[]{file.getPath()},
                                    new String[]{"image/jpeg"}, null);
                            Toast.makeText(getActivity(), "Photo saved at " + root + "/QRCode", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Snackbar snackbar = Snackbar
                            .make(tvCall, getString(R.string.str_permission_denied), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    snackbar.show();
                }
                break;
            default:
                // Codes this fragment did not issue are logged and passed on to the base class.
                Log.e("QRDETAIL", "requestCode" + requestCode);
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    // Adds the extra only when the value is non-empty
    private static void putExtra(Intent intent, String key, String value) {
        // Null counts as empty here, so null model fields never produce extras.
        if (value != null && value.length() > 0) {
            intent.putExtra(key, value);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
