/*
 * Shows report rows as cards in a RecyclerView, taking each row's date, customer account number,
 * amount and name from four parallel lists at the same index. The lists given to the constructor
 * are stored as they are, and the item count comes only from the amount list.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbetro.kulswamydailydeposite.R;

import java.util.ArrayList;
import java.util.List;

public class ReportsRecyclerAdapter extends RecyclerView.Adapter<ReportsRecyclerAdapter.ViewHolder> {

    /**
     * The four lists are read by position together, so each must be at least as long as
     * collectionAmount, or binding throws IndexOutOfBoundsException.
     */
    public List<String> collectionDate = new ArrayList<String>();
    public List<String> customerAccountNo = new ArrayList<String>();
    public List<String> collectionAmount = new ArrayList<String>();
    public List<String> customerName = new ArrayList<String>();

    /**
     * Replaces the empty default lists with the caller's own list objects; later changes to them
     * appear only after the adapter is notified.
     */
    public ReportsRecyclerAdapter(List<String> collectionDate, List<String> customerAccountNo, List<String> collectionAmount, List<String> customerName) {
        this.collectionDate = collectionDate;
        this.customerAccountNo = customerAccountNo;
        this.collectionAmount = collectionAmount;
        this.customerName = customerName;
    }

    @Override
    public ReportsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_layout_reports, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Binds row i by reading index i from all four lists.
        viewHolder.item_textViewDate.setText(collectionDate.get(i));
        viewHolder.item_textCustNo.setText(customerAccountNo.get(i));
        viewHolder.item_textViewcollectionAmount.setText(collectionAmount.get(i));
        viewHolder.item_textViewcustomerName.setText(customerName.get(i));
    }

    @Override
    public int getItemCount() {
        // Example: with 3 amounts and 2 names, position 2 is still bound and customerName.get(2)
        // throws.
        return collectionAmount.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView item_textViewDate;
        public TextView item_textCustNo;
        public TextView item_textViewcollectionAmount;
        public TextView item_textViewcustomerName;

        public ViewHolder(View itemView) {
            super(itemView);
            // The view lookups are done once per holder, and the results are reused for every row
            // bound to it.
            item_textViewDate = (TextView) itemView.findViewById(R.id.item_textViewDate);
            item_textCustNo = (TextView) itemView.findViewById(R.id.item_textCustNo);
            item_textViewcollectionAmount = (TextView) itemView.findViewById(R.id.item_textViewcollectionAmount);
            item_textViewcustomerName = (TextView) itemView.findViewById(R.id.item_textViewcustomerName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAdapterPosition();
                }
            });
        }
    }
}
