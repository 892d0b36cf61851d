/*
 * Shows search results as cards built from seven index-aligned string lists, and opens an account
 * detail screen on tap. Only the name, account number, last transaction date and balance are bound
 * to a card. A tap copies all seven values for that row into a Bundle for
 * ViewAccountDetailsFragment. The row count comes from custBalance, so every other list must be at
 * least as long.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.welbetro.kulswamydailydeposite.R;

import java.util.ArrayList;
import java.util.List;

public class ListAccountsRecyclerAdapter extends RecyclerView.Adapter<ListAccountsRecyclerAdapter.ViewHolder> {
    /**
     * Each list is replaced by the constructor argument, so these initial empty lists are dropped;
     * one index across all lists is one account.
     */
    public List<String> custBalance = new ArrayList<String>();
    public List<String> custAccountNo = new ArrayList<String>();
    public List<String> openDate = new ArrayList<String>();
    public List<String> lastTransactionDate = new ArrayList<String>();
    public List<String> custAccountName = new ArrayList<String>();
    public List<String> maturityDate = new ArrayList<String>();
    public List<String> custInstallmentBalance = new ArrayList<String>();
    /**
     * Used only to reach the input method service and the focused view when a row is clicked.
     */
    Activity activity;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.textViewCustomerName.setText(custAccountName.get(i));
        viewHolder.item_textViewAccountNumber.setText(custAccountNo.get(i));
        viewHolder.item_textViewLastTransactionDate.setText(lastTransactionDate.get(i));
        // The balance gets a "Rs:" prefix, so 250 becomes Rs:250. openDate, maturityDate and the
        // installment balance are not shown on the card.
        viewHolder.item_textViewBalance.setText("Rs:" + custBalance.get(i));

    }

    @Override
    public int getItemCount() {
        return custBalance.size();
    }

    /**
     * Parameter order differs from field order, and the caller passes lists positionally, so
     * swapping two arguments puts values under the wrong labels without any error.
     */
    public ListAccountsRecyclerAdapter(Activity activity, List<String> custBalance, List<String> custAccountNo
            , List<String> openDate, List<String> custAccountName, List<String> maturityDate
            , List<String> custInstallmentBalance, List<String> lastTxnDate) {
        this.custBalance = custBalance;
        this.custAccountNo = custAccountNo;
        this.openDate = openDate;
        this.custAccountName = custAccountName;
        this.maturityDate = maturityDate;
        this.custInstallmentBalance = custInstallmentBalance;
        this.activity = activity;
        this.lastTransactionDate = lastTxnDate;

    }

    /**
     * Inner class, so the click listener can reach the adapter's lists and activity field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewCustomerName;
        public TextView item_textViewAccountNumber;
        public TextView item_textViewLastTransactionDate;
        public TextView item_textViewBalance;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewCustomerName = (TextView) itemView.findViewById(R.id.item_textViewCustomerName);
            item_textViewAccountNumber = (TextView) itemView.findViewById(R.id.item_textViewAccountNumber);
            // The last-transaction text goes into the view whose id is
            // item_textViewcollectionDate.
            item_textViewLastTransactionDate = (TextView) itemView.findViewById(R.id.item_textViewcollectionDate);

            item_textViewBalance = (TextView) itemView.findViewById(R.id.item_textViewBalance);

            itemView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    // Reads the row's current index at click time rather than capturing it at bind
                    // time.
                    final int position = getAdapterPosition();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View focusedView = activity.getCurrentFocus();
                    if (focusedView != null) {
                        imm.hideSoftInputFromWindow(focusedView.getApplicationWindowToken(), 0);
                    }

                    // This local shadows the activity field and needs the row's context to be an
                    // AppCompatActivity, otherwise the cast throws.
                    AppCompatActivity activity = (AppCompatActivity) view.getContext();

                    // open the account details for the clicked row
                    Fragment myFragment = new ViewAccountDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("custBalance", custBalance.get(position));
                    bundle.putString("custAccountNo", custAccountNo.get(position));
                    bundle.putString("openDate", openDate.get(position));
                    bundle.putString("lastTransactionDate", lastTransactionDate.get(position));
                    bundle.putString("custAccountName", custAccountName.get(position));
                    bundle.putString("maturityDate", maturityDate.get(position));
                    bundle.putString("custInstallmentBalance", custInstallmentBalance.get(position));
                    // The Bundle keys are the names under which the detail fragment receives its
                    // values.
                    myFragment.setArguments(bundle);

                    // The detail fragment replaces whatever is in content_frame, and the
                    // transaction is added to the back stack, so Back pops it and returns to this
                    // list.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myFragment,
                            "ViewAccountDetailsFragment").addToBackStack("ViewAccountDetailsFragment").commit();


                }
            });
        }
    }
}
