/*
 * Binds a list of bet number strings and a parallel list of prize strings to grid cells, and
 * styles each cell as selected or not from a selection map keyed by position. The lottery class
 * and method in PlayWayModel pick the look. Zodiac-total play uses a rectangle; otherwise
 * BetSelectionHelper's mode code picks one of three ball or color circle styles, or a plain
 * circle. Callers toggle entries in the map returned by getSelection and then redraw the list.
 * bindPrize shows each prize cut to three decimals, and only for logged-in users.
 */
package com.ixnetro.lot.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.PlayWayModel;
import com.ixnetro.lot.util.BetSelectionHelper;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.util.DisplayUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BetRowAdapter extends BaseListAdapter
{
    private Context  context;
    /**
     * Cell labels. Its size drives getCount, and each entry is also passed to LotteryUtils to pick
     * that cell's ball or color resource.
     */
    private List<String> numbers;
    /**
     * Prize strings indexed in step with numbers, so it must hold at least as many entries as
     * numbers.
     */
    private List<String> prizes;
    private PlayWayModel playWayModel;
    private int screenWidth;
    // false:未被选择. true:被选择.
    private Map<Integer, Boolean> selection;

    public BetRowAdapter(Context context, PlayWayModel playWayModel, List<String> numbers, List<String> prizes)
    {
        this.context = context;
        this.playWayModel = playWayModel;
        this.numbers = numbers;
        this.prizes = prizes;
        // Every position of the initial list starts unselected. Lists given later to setNumbers
        // get no new keys, and getView treats a missing key as unselected.
        selection = new HashMap<>();
        for (int i = 0; i < this.numbers.size(); i++)
        {
            selection.put(i, false);
        }
        screenWidth = DisplayUtils.getScreenSize(context).get("width");
    }

    /**
     * Returns the live map, not a copy. Changes made through it show only when rows are bound
     * again, for example after notifyDataSetChanged.
     */
    public Map<Integer, Boolean> getSelection()
    {
        return selection;
    }

    public List<String> getPrizes()
    {
        return prizes;
    }

    /**
     * Does not redraw. New prizes appear only when rows are next bound, for example after
     * setNumbers or notifyDataSetChanged.
     */
    public void setPrizes(List<String> prizes)
    {
        this.prizes = prizes;
    }

    /**
     * Redraws at once but leaves selection untouched, so selections stay tied to positions rather
     * than to the numbers that were shown there.
     */
    public void setNumbers(List<String> numbers)
    {
        this.numbers = numbers;
        this.notifyDataSetChanged();
    }

    public List<String> getNumbers()
    {
        return numbers;
    }

    @Override
    public int getCount()
    {
        return numbers.size();
    }

    @Override
    public Object getItem(int position)
    {
        return numbers.get(position);
    }

    /**
     * Uses the position as the id, so an id names the same number only while the list is not
     * replaced.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // Inflates the row and caches its two TextViews only when no recycled row is offered. A
        // recycled row brings its holder back through the view tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_buy2, null);
            holder = new ViewHolder();
            holder.numberView = (TextView)convertView.findViewById(R.id.tv_buy_number);
            holder.prizeView = (TextView)convertView.findViewById(R.id.tv_prize);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.numberView.setText(numbers.get(position));
        // A missing key counts as unselected. Every branch below sets both the background and the
        // text color, because a recycled row still carries the styling of the row it showed
        // before.
        if (selection.containsKey(position) && selection.get(position))
        {
            if (BetSelectionHelper.isZodiacTotalMode(playWayModel.lotteryClassName, playWayModel.lotteryMethodName))
            {
                DisplayUtils.setItemLayout(holder.numberView, context);
                holder.numberView.setBackgroundResource(R.drawable.shape_rect_p);
            }
            else
            {
                // Mode 1 uses the pressed ball image, 2 the ball image and 3 the color circle for
                // this number, each with the selected flag true. Any other mode falls back to the
                // plain selected circle.
                int selectionType = BetSelectionHelper.getSelectionMode(playWayModel.lotteryClassName, playWayModel.lotteryMethodName);
                if (selectionType == 1)
                {
                    holder.numberView.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(numbers.get(position)));
                }
                else if (selectionType == 2)
                {
                    holder.numberView.setBackgroundResource(LotteryUtils.getBallCircleRes(numbers.get(position), true));
                }
                else if (selectionType == 3)
                {
                    holder.numberView.setBackgroundResource(LotteryUtils.getColorCircleRes(numbers.get(position), true));
                }
                else
                {
                    holder.numberView.setBackgroundResource(R.drawable.shape_circle_p);
                }
            }
            bindPrize(holder, position);
            // Selected cells in every mode get white text.
            holder.numberView.setTextColor(context.getResources().getColor(R.color.white));
        }
        else
        {
            if (BetSelectionHelper.isZodiacTotalMode(playWayModel.lotteryClassName, playWayModel.lotteryMethodName))
            {
                DisplayUtils.setItemLayout(holder.numberView, context);
                holder.numberView.setBackgroundResource(R.drawable.shape_rect_n);
                holder.numberView.setTextColor(context.getResources().getColor(R.color.theme_color));
            }
            else
            {
                // Uses the same mode codes as the selected branch. Modes 2 and 3 also color the
                // text with the number's own color; the others use the theme color.
                int selectionType = BetSelectionHelper.getSelectionMode(playWayModel.lotteryClassName, playWayModel.lotteryMethodName);
                if (selectionType == 1)
                {
                    holder.numberView.setBackgroundResource(LotteryUtils.getBallCircleNormalRes(numbers.get(position)));
                    holder.numberView.setTextColor(context.getResources().getColor(R.color.theme_color));
                }
                else if (selectionType == 2)
                {
                    holder.numberView.setBackgroundResource(LotteryUtils.getBallCircleRes(numbers.get(position), false));
                    holder.numberView.setTextColor(ContextCompat.getColor(context, LotteryUtils.getColorRes(numbers.get(position))));
                }
                else if (selectionType == 3)
                {
                    holder.numberView.setBackgroundResource(LotteryUtils.getColorCircleRes(numbers.get(position), false));
                    holder.numberView.setTextColor(ContextCompat.getColor(context, LotteryUtils.getColorRes(numbers.get(position))));
                }
                else
                {
                    holder.numberView.setBackgroundResource(R.drawable.shape_circle_n);
                    holder.numberView.setTextColor(context.getResources().getColor(R.color.theme_color));
                }
            }
            bindPrize(holder, position);
        }

        return convertView;
    }

    /**
     * Hides the prize for "-1" or when no account is logged in. Otherwise it truncates to three
     * decimals without rounding up: "12.34567" becomes "12.345" and "2" becomes "2.000". A string
     * that is not a decimal number makes the BigDecimal constructor throw NumberFormatException.
     */
    private void bindPrize(ViewHolder viewHolder, int position)
    {
        // "-1" means no prize to show
        if (prizes.get(position).equals("-1") || !AccountProvider.getInstance().isLoggedIn())
        {
            viewHolder.prizeView.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.prizeView.setVisibility(View.VISIBLE);
            String prizeText = prizes.get(position);
            BigDecimal formatPrizeText = new BigDecimal(prizeText);
            // toPlainString keeps exponent forms out of the label, so "1E+3" shows as "1000.000".
            prizeText = formatPrizeText.setScale(3, RoundingMode.DOWN).toPlainString();
            viewHolder.prizeView.setText(prizeText);
        }
    }

    /**
     * Caches the two TextViews found in a row so that recycled rows skip findViewById.
     */
    private final static class ViewHolder
    {
        TextView numberView;
        TextView prizeView;
    }
}
