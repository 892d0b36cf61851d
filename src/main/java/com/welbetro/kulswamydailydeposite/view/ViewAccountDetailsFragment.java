/*
 * Shows one customer account read-only: onCreateView inflates the details layout, and
 * onViewCreated copies each string argument into the TextView at the same index of VIEW_IDS.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbetro.kulswamydailydeposite.R;

/**
 * One customer account, from the values ListAccountsRecyclerAdapter puts in the arguments.
 */
public class ViewAccountDetailsFragment extends Fragment {

    /**
     * KEYS and VIEW_IDS are parallel arrays: entry i of one pairs with entry i of the other, so
     * both must keep the same length and order, because the loop indexes VIEW_IDS by KEYS.length.
     */
    private static final String[] KEYS = {"custAccountName", "custAccountNo", "custBalance", "openDate",
            "lastTransactionDate", "maturityDate", "custInstallmentBalance"};
    private static final int[] VIEW_IDS = {R.id.custAccountName, R.id.custAccountNo, R.id.custBalance, R.id.openDate,
            R.id.lastTransactionDate, R.id.maturityDate, R.id.custInstallmentBalance};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_account_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ChangeLanguageFragment attaches one with no arguments: it shows nothing then
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        // A missing key gives getString null, and setText(null) leaves that view empty.
        for (int i = 0; i < KEYS.length; i++) {
            ((TextView) view.findViewById(VIEW_IDS[i])).setText(bundle.getString(KEYS[i]));
        }
    }
}
