package com.ixnetro.lot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnetro.lot.R;
import com.ixnetro.lot.model.BankCardModel;

import java.util.List;

/**
 * Rows of bound bank cards: bank, card number and holder.
 */
public class BankCardAdapter extends BaseAdapter {
    private final Context context;
    private final List<BankCardModel> cards;

    public BankCardAdapter(Context context, List<BankCardModel> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public BankCardModel getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_card, parent, false);
        }
        BankCardModel card = cards.get(position);
        ((TextView) convertView.findViewById(R.id.tv_card_bank)).setText(card.receivingBank);
        ((TextView) convertView.findViewById(R.id.tv_card_account)).setText(card.bankAccount);
        ((TextView) convertView.findViewById(R.id.tv_card_payee)).setText(card.payee);
        return convertView;
    }
}
