/*
 * Turns eleven parallel string lists, one entry per customer record, into cards that show the
 * name, account number, last transaction date and balance, plus a status button coloured by
 * collection status. The lists are kept as the caller's own references, not copies. getItemCount
 * uses the size of collectionAmount, so every other list must be at least that long. Tapping a
 * card hides the soft keyboard, packs ten of that row's fields into a Bundle, and replaces the
 * content frame with ViewCollectionSequenceFragment on the back stack.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.welbetro.kulswamydailydeposite.R;

import java.util.ArrayList;
import java.util.List;

public class CollectionSequenceRecyclerAdapter extends RecyclerView.Adapter<CollectionSequenceRecyclerAdapter.ViewHolder> {

    /**
     * These empty defaults are replaced by the constructor's arguments, so they only matter before
     * construction finishes.
     */
    public List<String> collectionAmount = new ArrayList<>();
    public List<String> custAccountNo = new ArrayList<>();
    public List<String> collectionDate = new ArrayList<>();
    public List<String> customerName = new ArrayList<>();
    public List<String> installmentAmt= new ArrayList<>();
    public List<String> custAvailBal = new ArrayList<>();
    public List<String> custLastTxnDate = new ArrayList<>();
    public List<String> custMaturityDate = new ArrayList<>();
    public List<String> custOpenDate = new ArrayList<>();
    public List<String> installmentBal = new ArrayList<>();
    public List<String> collectionStatus = new ArrayList<>();

    Activity activity;

    /**
     * Stores the given list references; changes the caller makes to those lists show up at the
     * next bind.
     */
    public CollectionSequenceRecyclerAdapter(Activity activity, List<String> collectionAmount, List<String> custAccountNo, List<String> collectionDate, List<String> customerName, List<String> installmentAmt,  List<String> custAvailBal, List<String> custLastTxnDate, List<String> custMaturityDate, List<String> custOpenDate, List<String> installmentBal, List<String> collectionStatus) {
        this.collectionAmount = collectionAmount;
        this.custAccountNo = custAccountNo;
        this.collectionDate = collectionDate;
        this.customerName = customerName;
        this.installmentAmt = installmentAmt;
        this.activity = activity;
        this.custAvailBal = custAvailBal;
        this.custLastTxnDate = custLastTxnDate;
        this.custMaturityDate = custMaturityDate;
        this.custOpenDate = custOpenDate;
        this.installmentBal = installmentBal;
        this.collectionStatus = collectionStatus;

    }

    @Override
    public CollectionSequenceRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_layout_collection_sequence, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(CollectionSequenceRecyclerAdapter.ViewHolder viewHolder, int position) {
        // The same position indexes every list, which is what keeps a card's fields from a single
        // record.
        viewHolder.textViewCustomerName.setText(customerName.get(position));
        viewHolder.item_textViewAccountNumber.setText(custAccountNo.get(position));
        // The date view is filled from custLastTxnDate, while the collectionDate value is only
        // passed on through the click bundle.
        viewHolder.item_textViewcollectionDate.setText(custLastTxnDate.get(position));
        // The balance text gets a "Rs:" prefix, so "1500" is shown as "Rs:1500".
        viewHolder.item_textViewBalance.setText("Rs:"+custAvailBal.get(position));


        // Status "Y", in any letter case, gets the red drawable, and every other value, "N"
        // included, gets green. Setting it in both branches matters because holders are recycled.
        if (collectionStatus.get(position).equalsIgnoreCase("Y")) {
            viewHolder.btn_collectionStatus.setBackgroundResource(R.drawable.filter_red);

        }else{

            viewHolder.btn_collectionStatus.setBackgroundResource(R.drawable.filter_green);
        }




    }


    @Override
    public int getItemCount() {
        // The item count follows collectionAmount alone.
        return collectionAmount.size();
    }

    /**
     * Looks up the card's views once per holder and adds the click listener that opens the detail
     * screen.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewCustomerName;
        public TextView item_textViewAccountNumber;
        public TextView item_textViewcollectionDate;
        public TextView item_textViewBalance;
        public Button btn_collectionStatus;


        public ViewHolder(View itemView) {
            super(itemView);
            textViewCustomerName = (TextView) itemView.findViewById(R.id.item_textViewCustomerName);
            item_textViewAccountNumber = (TextView) itemView.findViewById(R.id.item_textViewAccountNumber);
            item_textViewcollectionDate = (TextView) itemView.findViewById(R.id.item_textViewcollectionDate);
            item_textViewBalance = (TextView) itemView.findViewById(R.id.item_textViewBalance);
            btn_collectionStatus = (Button) itemView.findViewById(R.id.btn_collectionStatus);


            itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   // The position is read at click time, so it matches the row currently bound to
                   // this recycled holder.
                   final int position = getAdapterPosition();

                   // The keyboard is hidden only when some view in the activity has focus.
                   InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                   View focusedView = activity.getCurrentFocus();
                   if (focusedView != null) {
                       imm.hideSoftInputFromWindow(focusedView.getApplicationWindowToken(),0);
                   }
                   // This cast requires the card's context to be an AppCompatActivity, because
                   // that class provides getSupportFragmentManager.
                   AppCompatActivity activity = (AppCompatActivity) view.getContext();
                   android.support.v4.app.Fragment myFragment = new ViewCollectionSequenceFragment();

                   // Ten fields go into the bundle under keys matching the list names;
                   // collectionStatus is not passed.
                   Bundle bundle = new Bundle();
                   bundle.putString("collectionAmount",collectionAmount.get(position));
                   bundle.putString("custAccountNo",custAccountNo.get(position));
                   bundle.putString("collectionDate",collectionDate.get(position));
                   bundle.putString("customerName",customerName.get(position));
                   bundle.putString("installmentAmt",installmentAmt.get(position));
                   bundle.putString("custAvailBal",custAvailBal.get(position));
                   bundle.putString("custLastTxnDate",custLastTxnDate.get(position));
                   bundle.putString("custMaturityDate",custMaturityDate.get(position));
                   bundle.putString("custOpenDate",custOpenDate.get(position));
                   bundle.putString("installmentBal",installmentBal.get(position));


                   myFragment.setArguments(bundle);

                   // Replacing the content frame and adding the transaction to the back stack
                   // means Back returns to this list.
                   activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myFragment, "ViewCollectionSequenceFragment").
                           addToBackStack("ViewCollectionSequenceFragment").commit();

                }
            });

        }
    }
}
