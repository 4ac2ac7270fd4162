package com.ixnetro.match.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.match.R;
import com.ixnetro.match.model.MatchBetItem;
import com.ixnetro.match.model.MatchBetType;
import com.ixnetro.match.model.OddsItem;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the bet slip: teams, remove, banker toggle, and the outcomes as toggles that carry their
 * OddsItem as tag. 胜平负-like plays show every outcome of the match; the others show the picked
 * ones, and the odds dialog (ll_bet_detail) changes them.
 */
public class MatchBetDetailAdapter extends BaseQuickAdapter<MatchBetItem, BaseViewHolder> {
    private final MatchBetType betType;
    private int danCount;
    private int passCount;

    public MatchBetDetailAdapter(int layoutResId, List<MatchBetItem> data, MatchBetType betType) {
        super(layoutResId, data);
        this.betType = betType;
    }

    /**
     * A match may become a banker only while the bankers leave room for at least one other match
     * in the smallest chosen pass mode, and there are more matches than that mode passes over.
     */
    public void updatePassState(int danCount, int passCount) {
        this.danCount = danCount;
        this.passCount = passCount;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        if (position >= getData().size()) {
            return RecyclerView.NO_ID;
        }
        return getData().get(position).key.hashCode();
    }

    @Override
    protected void convert(BaseViewHolder helper, MatchBetItem item) {
        boolean danAllowed = item.isDan() || (getData().size() > passCount && danCount < passCount - 1);
        helper.setText(R.id.tv_match_name, item.homeTeam + " VS " + item.awayTeam)
                .addOnClickListener(R.id.iv_close)
                .addOnClickListener(R.id.tv_dan)
                .addOnClickListener(R.id.ll_bet_detail);
        View dan = helper.getView(R.id.tv_dan);
        dan.setSelected(item.isDan());
        dan.setEnabled(danAllowed);

        LinearLayout oddsLayout = helper.getView(R.id.ll_odds);
        oddsLayout.removeAllViews();
        List<OddsItem> shown = showsAllOdds() ? item.getOdds() : item.getSelectedOdds();
        for (OddsItem odds : shown) {
            TextView oddsView = new TextView(mContext);
            oddsView.setText(String.format(Locale.CHINA, "%s %.2f", odds.mOption.getName(), odds.getOdds()));
            oddsView.setGravity(Gravity.CENTER);
            oddsView.setBackgroundResource(R.drawable.match_odds_bg);
            oddsView.setTextColor(mContext.getResources().getColorStateList(R.color.match_odds_text));
            oddsView.setTag(odds);
            oddsView.setSelected(odds.isSelect);
            oddsView.setOnClickListener(v -> {
                int position = helper.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && getOnItemChildClickListener() != null) {
                    getOnItemChildClickListener().onItemChildClick(this, v, position - getHeaderLayoutCount());
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(4, 0, 4, 0);
            oddsLayout.addView(oddsView, lp);
        }
    }

    private boolean showsAllOdds() {
        switch (betType) {
            case FB_SPF:
            case FB_RQ_SPF:
            case BB_SF:
            case BB_RF_SF:
            case BB_DXF:
                return true;
            default:
                return false;
        }
    }
}
