package com.valvifen.qrbarcodescanner.utils.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.client.result.WifiParsedResult;

/**
 * Joins the Wi-Fi network of a scanned code: turns Wi-Fi on when it is off, then adds the network
 * and enables it. The code's encryption arrives as the Barcode Wi-Fi type in text: "1" open,
 * "2" WPA, "3" WEP.
 */
public class WifiConfigManager extends AsyncTask<WifiParsedResult, Object, Object> {
    private static final String TAG = "WifiConfigManager";
    private static final String TYPE_WPA = "2";
    private static final String TYPE_WEP = "3";

    private final WifiManager wifiManager;

    public WifiConfigManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    @Override
    protected Object doInBackground(WifiParsedResult... args) {
        WifiParsedResult wifiResult = args[0];
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            // Wi-Fi takes a moment to come up; a network can only be added once it is on.
            for (int i = 0; i < 10 && !wifiManager.isWifiEnabled(); i++) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(wifiResult.getSsid());
        String password = wifiResult.getPassword();
        if (TYPE_WPA.equals(wifiResult.getNetworkEncryption())) {
            config.preSharedKey = quoted(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (TYPE_WEP.equals(wifiResult.getNetworkEncryption())) {
            // A WEP key of 10, 26 or 58 hex digits is given as it is; any other is a text key.
            config.wepKeys[0] = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}") ? password : quoted(password);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId < 0) {
            Log.w(TAG, "Unable to add network " + config.SSID);
            return null;
        }
        wifiManager.enableNetwork(networkId, true);
        return null;
    }

    private static String quoted(String value) {
        return '"' + value + '"';
    }
}
