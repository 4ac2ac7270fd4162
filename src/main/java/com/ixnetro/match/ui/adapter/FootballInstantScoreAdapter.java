/*
 * Binds PinnedHeaderEntity rows to two layouts chosen by item type: type 1 shows only the header's
 * date, and type 2 shows a match's league, state, teams and score. Fresh poll results should come
 * through setData, which keeps the highest version seen and ignores older ones.
 */
package com.ixnetro.match.ui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.match.R;
import com.ixnetro.match.model.MatchResultModel;
import com.ixnetro.match.model.PinnedHeaderEntity;

import java.util.List;

/**
 * Live scores under date headers. An answer older than the one shown (polls can overtake each
 * other) is dropped.
 */
public class FootballInstantScoreAdapter extends BaseMultiItemQuickAdapter<PinnedHeaderEntity<MatchResultModel>, BaseViewHolder> {
    /**
     * Starts at 0, so the first answer with any non-negative version is shown.
     */
    private long version;

    public FootballInstantScoreAdapter(List<PinnedHeaderEntity<MatchResultModel>> data) {
        super(data);
        addItemType(1, R.layout.item_instant_score_header);
        addItemType(2, R.layout.item_instant_score);
    }

    public void setData(long version, List<PinnedHeaderEntity<MatchResultModel>> data) {
        // Equal versions pass, so redelivering the shown answer redraws it; e.g. with 7 shown, 6
        // is dropped while 7 or 8 replaces the list.
        if (version < this.version) {
            return;
        }
        this.version = version;
        setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PinnedHeaderEntity<MatchResultModel> item) {
        if (item.getItemType() == 1) {
            helper.setText(R.id.tv_date, item.getPinnedHeaderName());
            return;
        }
        MatchResultModel match = item.getData();
        // A playing match shows its minute. Otherwise substring(11, 16) of a "yyyy-MM-dd HH:mm:ss"
        // kick-off yields HH:mm, and a null or shorter-than-16 time shows blank. A null score is
        // shown as "VS".
        String state = "playing".equals(match.getStatus()) ? match.getTime()
                : match.getMatchTime() == null || match.getMatchTime().length() < 16 ? "" : match.getMatchTime().substring(11, 16);
        helper.setText(R.id.tv_league, match.getLeague())
                .setText(R.id.tv_state, state)
                .setText(R.id.tv_home_team, match.getHomeTeam())
                .setText(R.id.tv_away_team, match.getGuestTeam())
                .setText(R.id.tv_score, match.getScore() == null ? "VS" : match.getScore());
    }
}
