package com.ixnetro.match.ui.dialog;

import com.ixnetro.match.model.MatchBetItem;
import com.ixnetro.match.model.MatchBetType;
import com.ixnetro.match.model.OddsItem;

import java.util.Iterator;

/**
 * The odds dialog for basketball: a match is bet in one play type only, so picking an outcome of
 * another play type drops the picks made before.
 */
public class SingleOddsDialog extends MultiOddsDialog {

    public static SingleOddsDialog newInstance(MatchBetType betType, MatchBetItem item) {
        SingleOddsDialog dialog = new SingleOddsDialog();
        dialog.setArguments(arguments(betType, item));
        return dialog;
    }

    @Override
    protected void pick(OddsItem odds, boolean select) {
        if (select) {
            for (Iterator<OddsItem> it = item.getSelectedOdds().iterator(); it.hasNext(); ) {
                OddsItem picked = it.next();
                if (picked.mOption.getBetType() != odds.mOption.getBetType()) {
                    picked.isSelect = false;
                    it.remove();
                }
            }
        }
        super.pick(odds, select);
    }
}
