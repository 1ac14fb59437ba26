/*
 * Sets up the activity's toolbar and returns the privacy layout; it keeps no state and handles no
 * input.
 */
package com.valvifen.qrbarcodescanner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvifen.qrbarcodescanner.R;

/**
 * Shows the app's privacy policy text.
 */
public class QrPrivacyFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity.toolbar();
        return inflater.inflate(R.layout.fragment_qr_privacy, container, false);
    }
}
