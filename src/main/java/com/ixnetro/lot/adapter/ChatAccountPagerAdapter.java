/*
 * Builds a pager of planner cards from chat accounts, keeping only those of type 2 in their given
 * order. The filtered copy is made once in the constructor, so later changes to the caller's list
 * do not reach the pager. instantiateItem inflates a fresh page for each position, loads the
 * avatar with Glide and adds the page to the container. destroyItem removes that same view, which
 * is also the key isViewFromObject compares.
 */
package com.ixnetro.lot.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.lot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per planner (type 2 account): avatar, nickname and title. A tap on a page reports its
 * account.
 */
public class ChatAccountPagerAdapter extends PagerAdapter {

    public interface OnAccountClickListener {
        void onAccountClick(ChatAccountModel account);
    }

    private final List<ChatAccountModel> accounts = new ArrayList<>();
    private final OnAccountClickListener listener;

    public ChatAccountPagerAdapter(List<ChatAccountModel> accounts, OnAccountClickListener listener) {
        // A null list gives an empty pager; accounts of any other type are dropped, so positions
        // index the filtered list, not the input.
        if (accounts != null) {
            for (ChatAccountModel account : accounts) {
                if (account.type == 2) {
                    this.accounts.add(account);
                }
            }
        }
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final ChatAccountModel account = accounts.get(position);
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_planner_page, container, false);
        ((TextView) page.findViewById(R.id.tv_planner_nick)).setText(account.nickname);
        ((TextView) page.findViewById(R.id.tv_planner_title)).setText(account.title);
        Glide.with(container.getContext())
                .load(account.headImg)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar))
                .into((ImageView) page.findViewById(R.id.imv_planner_photo));
        // With no listener, taps are ignored.
        page.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAccountClick(account);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view returned by instantiateItem; if the user returns to that position, a
        // new page is inflated.
        container.removeView((View) object);
    }
}
