/*
 * Reads every stored code from DBHelper into historyList once per view creation and shows that
 * same list through HistoryAdapter, so each change edits the list and then notifies the adapter. A
 * tap hands the tapped model to a new QrDetailFragment, and a long press toggles its selected
 * flag. The menu's delete walks the list for selected rows and removes each from the database and
 * the list, while clear empties both at once.
 */
package com.valvifen.qrbarcodescanner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvifen.qrbarcodescanner.R;
import com.valvifen.qrbarcodescanner.ScanActivity;
import com.valvifen.qrbarcodescanner.adapter.HistoryAdapter;
import com.valvifen.qrbarcodescanner.bean.QRModel;
import com.valvifen.qrbarcodescanner.database.DBHelper;

import java.util.ArrayList;

/**
 * Lists the stored codes. A tap opens a code's detail above the list, a long press marks it for
 * the menu's delete, and the menu's clear removes every code.
 */
public class QrHistoryFragment extends BaseFragment {
    DBHelper dbHelper;
    ArrayList<QRModel> historyList;
    HistoryAdapter historyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qr_history, container, false);
        mActivity.toolbar();
        dbHelper = new DBHelper(mActivity);
        historyList = dbHelper.getData();
        historyAdapter = new HistoryAdapter(mActivity, mContext, historyList);
        ListView lvHistory = rootView.findViewById(R.id.lvHistory);
        lvHistory.setAdapter(historyAdapter);
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(QrDetailFragment.QR_EXTRA, historyList.get(position));
                QrDetailFragment qrDetailFragment = new QrDetailFragment();
                qrDetailFragment.setArguments(bundle);
                // ScanActivity keeps these as static fields; both are set before the push so they
                // already hold when pushFragment runs.
                ScanActivity.fromHistory = true;
                ScanActivity.fromScan = false;
                mActivity.pushFragment(qrDetailFragment, "detail");
            }
        });
        lvHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                historyList.get(position).setSelected(!historyList.get(position).isSelected());
                historyAdapter.notifyDataSetChanged();
                // Returning true marks the long press as handled, so the item click listener does
                // not also open the detail.
                return true;
            }
        });
        // Without this call onCreateOptionsMenu is never invoked and the delete and clear actions
        // do not appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_history_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // The loop walks backwards so removing index i leaves the unvisited lower indices
                // in place: with rows 1 and 2 of three selected, i = 2 then i = 1 both go, where a
                // forward walk would skip the row shifted into index 1.
                for (int i = historyList.size() - 1; i >= 0; i--) {
                    if (historyList.get(i).isSelected()) {
                        dbHelper.deleteRecord(historyList.get(i).getQr_content());
                        historyList.remove(i);
                    }
                }
                historyAdapter.notifyDataSetChanged();
                break;
            case R.id.action_clear:
                dbHelper.ClearData();
                historyList.clear();
                historyAdapter.notifyDataSetChanged();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
