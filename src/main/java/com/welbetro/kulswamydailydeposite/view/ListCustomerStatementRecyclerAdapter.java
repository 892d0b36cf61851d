/*
 * Shows a customer statement as a scrolling list, one card per entry, built from five parallel
 * string lists (date, debit or credit marker, amount, narration, balance) that share one index per
 * row. RecyclerView inflates each card through onCreateViewHolder, where ViewHolder looks up its
 * five text views once. onBindViewHolder then fills those views from the entry at the row's
 * position.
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

public class ListCustomerStatementRecyclerAdapter extends RecyclerView.Adapter<ListCustomerStatementRecyclerAdapter.ViewHolder> {

    /**
     * These empty initial lists are replaced in the constructor, which keeps the caller's list
     * references, so the adapter reads the caller's lists directly rather than copies.
     */
    public List<String> date = new ArrayList<>();
    public List<String> debitORcredit = new ArrayList<>();
    public List<String> Amount = new ArrayList<>();
    public List<String> narration= new ArrayList<>();
    public List<String> bal = new ArrayList<>();

    public ListCustomerStatementRecyclerAdapter(List<String> date,List<String> debitORcredit,
                                                List<String> Amount,List<String> narration,List<String> bal) {
        this.date = date;
        this.debitORcredit = debitORcredit;
        this.Amount = Amount;
        this.narration = narration;
        this.bal = bal;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_layout_customer_statement, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Every list is read at the same position, so each must hold at least getItemCount()
        // entries; a shorter list throws IndexOutOfBoundsException when that row is bound.
        viewHolder.item_textViewDate.setText(date.get(position));
        viewHolder.item_textNarration.setText(narration.get(position));
        viewHolder.item_textViewAmount.setText(Amount.get(position));
        viewHolder.item_textViewDR_CR.setText(debitORcredit.get(position));
        viewHolder.item_textViewBal.setText(bal.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count comes from Amount alone; for example, four amounts with only three dates
        // gives four rows, and binding row 3 fails on the date list.
        return Amount.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView item_textViewDate;
        public TextView item_textNarration;
        public TextView item_textViewAmount;
        public TextView item_textViewDR_CR;
        public TextView item_textViewBal;

        public ViewHolder(View itemView) {
            super(itemView);
            // The views are found once per holder, so rebinding a recycled card during scrolling
            // only sets text.
            item_textViewDate = (TextView)itemView.findViewById(R.id.item_textViewDate);
            item_textNarration = (TextView)itemView.findViewById(R.id.item_textNarration);
            item_textViewAmount = (TextView)itemView.findViewById(R.id.item_textViewAmount);
            item_textViewDR_CR = (TextView)itemView.findViewById(R.id.item_textViewDR_CR);
            item_textViewBal = (TextView)itemView.findViewById(R.id.item_textViewBal);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAdapterPosition();
                }
            });
        }
    }
}
