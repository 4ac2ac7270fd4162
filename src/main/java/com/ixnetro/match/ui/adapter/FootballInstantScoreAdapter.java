package com.ixnetro.match.ui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.match.R;
import com.ixnetro.match.model.MatchResultModel;
import com.ixnetro.match.model.PinnedHeaderEntity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Live scores under date headers. A match being played shows its minute, counted from kick-off to
 * the server time of the answer.
 */
public class FootballInstantScoreAdapter extends BaseMultiItemQuickAdapter<PinnedHeaderEntity<MatchResultModel>, BaseViewHolder> {
    private long serverTime;

    public FootballInstantScoreAdapter(List<PinnedHeaderEntity<MatchResultModel>> data) {
        super(data);
        addItemType(1, R.layout.item_instant_score_header);
        addItemType(2, R.layout.item_instant_score);
    }

    public void setData(long version, List<PinnedHeaderEntity<MatchResultModel>> data) {
        serverTime = version;
        setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PinnedHeaderEntity<MatchResultModel> item) {
        if (item.getItemType() == 1) {
            helper.setText(R.id.tv_date, item.getPinnedHeaderName());
            return;
        }
        MatchResultModel match = item.getData();
        String state;
        if ("playing".equals(match.getStatus())) {
            long minute = Math.max(1, (serverTime - match.getMatchTime()) / 60000);
            state = minute + "'";
        } else {
            state = new SimpleDateFormat("HH:mm", Locale.CHINA).format(match.getMatchTime());
        }
        helper.setText(R.id.tv_league, match.getLeague())
                .setText(R.id.tv_state, state)
                .setText(R.id.tv_home_team, match.getHomeTeam())
                .setText(R.id.tv_away_team, match.getAwayTeam())
                .setText(R.id.tv_score, match.getScore() == null ? "VS" : match.getScore())
                .setText(R.id.tv_half_score, match.getHalfScore() == null ? "" : "半场 " + match.getHalfScore());
    }
}
