/*
 * When the generate button is tapped, encodes the typed text into a square QR bitmap sized from
 * the screen and shows it in ivQrCode; empty text shows a toast and leaves any earlier code in
 * place.
 */
package com.valvifen.qrbarcodescanner.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.valvifen.qrbarcodescanner.R;
import com.valvifen.qrbarcodescanner.utils.QRGEncoder;

/**
 * Makes the QR code of the typed text and shows it.
 */
public class QrGenearteFragment extends BaseFragment {
    EditText edtText;
    ImageView ivQrCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qr_generate, container, false);
        // mActivity is set in onAttach, which runs before onCreateView, so it is ready here.
        mActivity.toolbar();
        edtText = rootView.findViewById(R.id.edtText);
        ivQrCode = rootView.findViewById(R.id.ivQrCode);
        rootView.findViewById(R.id.btnGenerate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edtText.getText().toString();
                // Only a length of zero is refused; text made only of spaces is still encoded.
                if (text.isEmpty()) {
                    Toast.makeText(mContext, R.string.str_enter_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Three quarters of the screen's smaller side, as the detail screen saves it.
                Point point = new Point();
                ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
                try {
                    // Multiplying before dividing keeps the integer maths exact: a 1080 by 1920
                    // screen gives 1080 * 3 / 4 = 810 pixels a side. The null bundle is fine since
                    // QRGEncoder does not read it.
                    ivQrCode.setImageBitmap(new QRGEncoder(text, null, "TEXT_TYPE", Math.min(point.x, point.y) * 3 / 4).encodeAsBitmap());
                } catch (WriterException e) {
                    // On failure the trace is printed and the earlier image stays.
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }
}
