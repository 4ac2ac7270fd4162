/*
 * Fills each bound-card row from a BankCardModel, using ListItemAdapter's inflate-once-and-rebind
 * path so only the three texts change per position.
 */
package com.ixnetro.lot.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnetro.lot.R;
import com.ixnetro.lot.model.BankCardModel;

import java.util.List;

/**
 * Rows of bound bank cards: bank, card number and holder.
 */
public class BankCardAdapter extends ListItemAdapter<BankCardModel> {
    /**
     * The list is kept by reference; a null list shows no rows.
     */
    public BankCardAdapter(Context context, List<BankCardModel> cards) {
        super(context, cards, R.layout.item_bank_card);
    }

    @Override
    protected void bind(View convertView, BankCardModel item, int position) {
        ((TextView) convertView.findViewById(R.id.tv_card_bank)).setText(item.receivingBank);
        ((TextView) convertView.findViewById(R.id.tv_card_account)).setText(item.bankAccount);
        ((TextView) convertView.findViewById(R.id.tv_card_payee)).setText(item.payee);
    }
}
