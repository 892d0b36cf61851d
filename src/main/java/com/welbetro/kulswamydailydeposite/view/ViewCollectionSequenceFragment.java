/*
 * Shows one collection entry read-only: onViewCreated re-enables Back on WelcomeActivity, then
 * fills ten TextViews from the string arguments, pairing KEYS and VIEW_IDS by index.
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
 * One collection, from the values CollectionSequenceRecyclerAdapter puts in the arguments.
 */
public class ViewCollectionSequenceFragment extends Fragment {

    /**
     * Entry i of KEYS is shown in entry i of VIEW_IDS; a new field goes into both arrays at the
     * same position, or the loop reads past the end of VIEW_IDS or leaves a view unfilled.
     */
    private static final String[] KEYS = {"customerName", "custAccountNo", "collectionDate", "collectionAmount",
            "installmentAmt", "custAvailBal", "custLastTxnDate", "custOpenDate", "custMaturityDate", "installmentBal"};
    private static final int[] VIEW_IDS = {R.id.customerName, R.id.custAccountNo, R.id.collectionDate, R.id.collectionAmount,
            R.id.installmentAmt, R.id.custAvailBal, R.id.custLastTxnDate, R.id.custOpenDate, R.id.custMaturityDate, R.id.installmentBal};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_collection_sequence, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back returns from here to the collection sequence
        WelcomeActivity.isBackpressedPossible = true;
        // Unlike ViewAccountDetailsFragment, no empty Bundle is put in place of missing arguments
        // here, so this fragment expects to be created with arguments.
        Bundle bundle = getArguments();
        for (int i = 0; i < KEYS.length; i++) {
            ((TextView) view.findViewById(VIEW_IDS[i])).setText(bundle.getString(KEYS[i]));
        }
    }
}
