package com.valvifen.qrbarcodescanner.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.valvifen.qrbarcodescanner.ScanActivity;
import com.valvifen.qrbarcodescanner.utils.SessionManager;

/**
 * The screens hosted by ScanActivity. mActivity, mContext and session are set once the fragment
 * is attached.
 */
public class BaseFragment extends Fragment {
    protected ScanActivity mActivity;
    protected Context mContext;
    protected SessionManager session;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (ScanActivity) context;
        mContext = context;
        session = new SessionManager(context);
    }
}
