/*
 * Shows every outcome of one match grouped by play type and lets the user toggle them, then
 * reports the edited match through OnConfirmListener. newInstance stores the bet type and the
 * result of item.copy() in the arguments, and onCreateView reads that stored item back into the
 * item field. It groups the item's odds by play type, titles each group and lays its outcomes out
 * four to a row. Each tap goes through pick and then re-syncs every outcome view from its
 * OddsItem's isSelect. Confirm passes item to the listener and dismisses; cancel only dismisses.
 */
package com.ixnetro.match.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnetro.match.R;
import com.ixnetro.match.model.MatchBetItem;
import com.ixnetro.match.model.MatchBetType;
import com.ixnetro.match.model.OddsItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every outcome of one match, by play type, to pick from. The picks are made on a copy of the
 * match; confirm hands the copy to the listener.
 */
public class MultiOddsDialog extends DialogFragment {
    /**
     * Indexed by an option's bet type: the first table for lottery id 0, the second for any other
     * id.
     */
    private static final String[] FOOTBALL_PLAYS = {"胜平负", "让球胜平负", "总进球", "比分", "半全场"};
    private static final String[] BASKETBALL_PLAYS = {"胜负", "让分胜负", "大小分", "胜分差"};

    /**
     * Set only in onCreateView, so pick and its overrides can be used only once the view exists.
     */
    protected MatchBetItem item;
    private OnConfirmListener confirmListener;
    /**
     * Every outcome view built by oddsView, kept so that each tap can refresh all of them and not
     * just the tapped one.
     */
    private final List<TextView> oddsViews = new ArrayList<>();

    public interface OnConfirmListener {
        void onConfirm(MatchBetItem item);
    }

    public static MultiOddsDialog newInstance(MatchBetType betType, MatchBetItem item) {
        MultiOddsDialog dialog = new MultiOddsDialog();
        dialog.setArguments(arguments(betType, item));
        return dialog;
    }

    /**
     * The Bundle gets item.copy() rather than the caller's object, which is why picks stay off the
     * caller's item until confirm hands the result over.
     */
    protected static Bundle arguments(MatchBetType betType, MatchBetItem item) {
        Bundle args = new Bundle();
        args.putSerializable("bet_type", betType);
        args.putSerializable("item", item.copy());
        return args;
    }

    public MultiOddsDialog setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_match_odds, container, false);
        item = (MatchBetItem) getArguments().getSerializable("item");
        ((TextView) view.findViewById(R.id.tv_match_name)).setText(item.homeTeam + " VS " + item.awayTeam);
        LinearLayout sections = view.findViewById(R.id.ll_sections);

        // A LinkedHashMap keeps play types in the order in which each first appears in
        // item.getOdds().
        Map<Integer, List<OddsItem>> byPlay = new LinkedHashMap<>();
        for (OddsItem odds : item.getOdds()) {
            List<OddsItem> list = byPlay.get(odds.mOption.getBetType());
            if (list == null) {
                list = new ArrayList<>();
                byPlay.put(odds.mOption.getBetType(), list);
            }
            list.add(odds);
        }
        for (Map.Entry<Integer, List<OddsItem>> play : byPlay.entrySet()) {
            TextView title = new TextView(getContext());
            // The name table is chosen from the first outcome of the group.
            String[] names = play.getValue().get(0).mOption.getLotteryId() == 0 ? FOOTBALL_PLAYS : BASKETBALL_PLAYS;
            // A key outside the table gives an empty title, for example key 4 with the four-name
            // second table.
            title.setText(play.getKey() < names.length ? names[play.getKey()] : "");
            title.setPadding(0, 16, 0, 8);
            sections.addView(title);
            LinearLayout row = null;
            for (int i = 0; i < play.getValue().size(); i++) {
                // Starts a new row at every fourth outcome. With 9 outcomes this gives rows of 4,
                // 4 and 1, and because weights split only among the views present, the single last
                // view fills its whole row.
                if (i % 4 == 0) {
                    row = new LinearLayout(getContext());
                    // Each row is 96 pixels high.
                    sections.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 96));
                }
                row.addView(oddsView(play.getValue().get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (confirmListener != null) {
                // The listener receives the dialog's own item, with its isSelect flags and
                // selected list as they stand after the taps.
                confirmListener.onConfirm(item);
            }
            dismiss();
        });
        return view;
    }

    private TextView oddsView(OddsItem odds) {
        TextView view = new TextView(getContext());
        view.setText(String.format(Locale.CHINA, "%s\n%.2f", odds.mOption.getName(), odds.getOdds()));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.match_odds_bg);
        view.setTextColor(getResources().getColorStateList(R.color.match_odds_text));
        view.setTag(odds);
        view.setSelected(odds.isSelect);
        // The call passes the opposite of the current flag, so an outcome is added to the selected
        // list only when it is not already picked. Every view is then re-synced because an
        // override of pick, such as SingleOddsDialog's, may also unpick other outcomes.
        view.setOnClickListener(v -> {
            pick(odds, !odds.isSelect);
            for (TextView oddsView : oddsViews) {
                oddsView.setSelected(((OddsItem) oddsView.getTag()).isSelect);
            }
        });
        oddsViews.add(view);
        return view;
    }

    /**
     * Picks or drops one outcome.
     */
    protected void pick(OddsItem odds, boolean select) {
        // Sets the flag and edits the selected list together so that the two stay in step; remove
        // finds the outcome by equals.
        odds.isSelect = select;
        if (select) {
            item.getSelectedOdds().add(odds);
        } else {
            item.getSelectedOdds().remove(odds);
        }
    }
}
