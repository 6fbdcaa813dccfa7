/*
 * Binds a list of Stock objects to RecyclerView rows, and each row summarises the stock's first
 * portfolio entry from getPortfolio(0). onCreateViewHolder inflates the row for view type 1, and
 * the holder looks up its views and records their layout text colours. onBindViewHolder then fills
 * in the name, the ticker circle, the overall gain, the two totals and the today figures. It
 * colours gains and losses with the green and red read from preferences at construction. A single
 * NumberFormat, capped at two fraction digits, is shared by every bind, and row taps reach the
 * listener set through SetOnItemClickListener with strategy 0 and the adapter position.
 */
package it.lanrira;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.lanrira.utils.DataUtils;
import it.lanrira.utils.PreferenceUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

public class PortfolioOverviewListAdapter extends BaseRecyclerViewAdapter<PortfolioOverviewListAdapter.ViewHolder> {

    /// - Row click

    private OnItemClickListener mItemClickListener=null;

    /// - MEMBERS

    // PORTFOLIO
    ArrayList<Stock> mStocks;

    /**
     * Colour ints are read from PreferenceUtils once, in the constructor, so a later preference
     * change shows only in adapters built after it.
     */
    private int mColorGreen, mColorRed;

    /**
     * Created for the default locale, so grouping and decimal separators follow the device; for
     * example, 1234.567 prints as 1,234.57 in an English locale.
     */
    private NumberFormat nf;

    /// - EXTERNAL CALL SUPPORT INTERFACES

    public interface OnItemClickListener
    {
        /**
         * From this adapter, strategy is always 0 and position is the absolute adapter position of
         * the tapped row.
         */
        void onItemClick(final View view, final int strategy, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set to 1 only for view type 1, and onBindViewHolder fills only holders with that id.
         */
        int holderId;

        TextView name, diff, diffPerc;
        TextView buyValueTotal, actualValueTotal;
        TextView diff_today, diffPerc_today;
        TextView circle;
        ColorStateList diffColors, diffPercColors, diffTodayColors, diffPercTodayColors; // the layout's text colors
        ImageView alert;
        RelativeLayout layoutLong;

        public ViewHolder(View v, int type) {
            super(v);
            // Views are looked up only for type 1; for any other type every field stays null and
            // no click handler is attached.
            if (type == 1) {
                holderId = 1;

                layoutLong = (RelativeLayout)v.findViewById(R.id.stockportfoliooverviewrow_layout_long_position);

                name = (TextView) v.findViewById(R.id.stockportfoliooverviewrow_name);
                diff = (TextView) v.findViewById(R.id.stockportfoliooverviewrow_diff);
                diffPerc = (TextView) v.findViewById(R.id.stockportfoliooverviewrow_diffpercentage);

                buyValueTotal = (TextView) v.findViewById(R.id.stockportfoliooverviewrow_buyvaluetotal);
                actualValueTotal = (TextView) v.findViewById(R.id.stockportfoliooverviewrow_actualvaluetotal);

                diff_today = (TextView) v.findViewById(R.id.stockportfoliooverviewrow_today_diff);
                diffPerc_today = (TextView) v.findViewById(R.id.stockportfoliooverviewrow_today_diffpercentage);

                circle = (TextView) v.findViewById(R.id.stockportfoliooverviewrow_circle);

                // Captured before any bind recolours the views, so later binds can put a recycled
                // row back to the layout's default colours.
                diffColors = diff.getTextColors();
                diffPercColors = diffPerc.getTextColors();
                diffTodayColors = diff_today.getTextColors();
                diffPercTodayColors = diffPerc_today.getTextColors();

                // click
                v.setClickable(true);
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than bind time, because rows
                        // move and get recycled; NO_POSITION means the holder is not tied to an
                        // adapter item right now, so the tap is dropped.
                        int position = getAbsoluteAdapterPosition();
                        if (position==RecyclerView.NO_POSITION) return;

                        if(mItemClickListener!=null) mItemClickListener.onItemClick(v, 0, position);
                    }
                });
            }
        }

    }

    /// - METHODS:

    public PortfolioOverviewListAdapter(Context context, int rid, ArrayList<Stock> stocks) {
        // The context is used only to read the two colours and is not stored.
        this.mStocks = stocks;

        this.nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        this.mColorGreen=PreferenceUtils.getStockColorGreen(context);
        this.mColorRed=PreferenceUtils.getStockColorRed(context);
    }

    // click
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener)
    {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Returns null for an index at or past the end instead of throwing, and onBindViewHolder
     * relies on that to skip the row.
     */
    public Stock getItem(int index) {
        if (index < mStocks.size())
            return mStocks.get(index);
        else
            return null;
    }


    /// - Adapter CLASS

    @Override
    public int getItemCount() {
        if (mStocks==null) return 0;
        return mStocks.size();
    }

    @Override
    public void onBindViewHolder(PortfolioOverviewListAdapter.ViewHolder holder, int position) {

        if (holder.holderId==1) {
            Stock stock = getItem(position);
            if (stock == null) return;

            // Only the first portfolio entry is shown; a stock without one returns early and
            // leaves the row's views as an earlier bind left them.
            Portfolio portfolio = stock.getPortfolio(0);
            if (portfolio == null) return;

            PortfolioCurrencyInfo info = portfolio.portfolioCurrencyInfo;
            // The symbol is appended after a single space, and nothing is appended when there is
            // no symbol.
            String currencySymbol = (info.mainCurrencySymbol != null) ? " " + info.mainCurrencySymbol : "";

            // mutate() gives this view its own drawable state, so changing the colour does not
            // recolour other circles that share the same background. Grey is the default, and it
            // stays when the gain is exactly zero.
            GradientDrawable holoGreenBg = (GradientDrawable) holder.circle.getBackground();
            if (holoGreenBg != null) holoGreenBg = (GradientDrawable) holoGreenBg.mutate();
            holder.circle.setText(stock.getTickerForCircle());
            if (holoGreenBg != null) {
                holoGreenBg.setColor(Color.GRAY);
            }

            if (holder.name != null) {
                holder.name.setText(stock.name);
            }

            // priceShort feeds the actual-value total and the today percentage; Price feeds the
            // buy-value total and the gain percentage; the parsed tag feeds the today amount.
            Double tValue = portfolio.priceShort;
            Double positionTValue = portfolio.Price;
            Double tPreviusCloseValue = (portfolio.tag != null) ? DataUtils.safeParseDouble(portfolio.tag) : null;

            if (holder.diff != null && holder.diffPerc != null) {
                // - Overall gain
                Double actualGain = portfolio.quantityShort;
                // The percentage is quantityShort relative to Price: a gain of 50 on 200 gives 25,
                // shown as (+25%) in green. When Price is 0 the percentage stays null and its text
                // stays "-".
                Double actualGainPercentage = (positionTValue != 0) ? (actualGain / positionTValue) * 100 : null;
                String actualGainString = "-";
                String actualGainPercentageString = "-";

                // nf is shared across all binds, so the digit cap is set again before each format.
                nf.setMaximumFractionDigits(2);
                actualGainString = nf.format(actualGain);
                actualGainPercentageString = (actualGainPercentage != null) ? nf.format(actualGainPercentage) + "%" : "-";
                // NumberFormat prints only a minus sign, so "+" is added by hand; the startsWith
                // checks keep a sign from being doubled. An exact zero gets no sign and the
                // layout's text colors.
                holder.diff.setTextColor(holder.diffColors);
                holder.diffPerc.setTextColor(holder.diffPercColors);
                if (actualGain > 0.0d) {
                    if (!actualGainString.startsWith("+")) actualGainString = "+" + actualGainString;
                    if (!actualGainPercentageString.equalsIgnoreCase("-") && !actualGainPercentageString.startsWith("+"))
                        actualGainPercentageString = "+" + actualGainPercentageString;

                    holder.diff.setTextColor(mColorGreen);
                    holder.diffPerc.setTextColor(mColorGreen);
                    if (holoGreenBg != null)
                        holoGreenBg.setColor(mColorGreen);

                } else if (actualGain < 0.0d) {
                    if (!actualGainString.startsWith("-")) actualGainString = "-" + actualGainString;
                    if (!actualGainPercentageString.equalsIgnoreCase("-") && !actualGainPercentageString.startsWith("-"))
                        actualGainPercentageString = "-" + actualGainPercentageString;

                    holder.diff.setTextColor(mColorRed);
                    holder.diffPerc.setTextColor(mColorRed);
                    if (holoGreenBg != null)
                        holoGreenBg.setColor(mColorRed);
                }
                // Parentheses wrap only a real percentage, never the bare "-" placeholder;
                // likewise the currency symbol is appended only to a formatted amount.
                if (!actualGainPercentageString.equalsIgnoreCase("-"))
                    actualGainPercentageString = "(" + actualGainPercentageString + ")";
                if (actualGainString != null && !actualGainString.equalsIgnoreCase("-"))
                    actualGainString = actualGainString + currencySymbol;

                holder.diff.setText(actualGainString);
                holder.diffPerc.setText(actualGainPercentageString);
            }

            // - Totals

            if (holder.buyValueTotal != null) {
                nf.setMaximumFractionDigits(2);
                String curentPriceString = nf.format(positionTValue) + currencySymbol;
                holder.buyValueTotal.setText(curentPriceString);
            }
            if (holder.actualValueTotal != null) {
                nf.setMaximumFractionDigits(2);
                String curentPriceString = nf.format(tValue) + currencySymbol;
                holder.actualValueTotal.setText(curentPriceString);
            }

            // These placeholders stay when there is no tag or when parsing the tag yields null.
            String diffAbsoluteStringColor = "-";
            String diffPercentageStringColor = "-";

            if (tPreviusCloseValue != null) {
                // The today percentage is the parsed tag divided by (priceShort minus tag), times
                // 100. For example, a tag of 2 with priceShort 102 gives 2 / 100 * 100 = 2, shown
                // as (+2%), with the amount shown as +2 followed by the symbol.
                double percentageDiff = tPreviusCloseValue / (tValue - tPreviusCloseValue) * 100;

                //  + COLOR FOR VALUE
                diffAbsoluteStringColor = nf.format(tPreviusCloseValue) + currencySymbol;
                diffPercentageStringColor = nf.format(percentageDiff) + "%";
                // Same sign and color rule as the overall gain.
                holder.diff_today.setTextColor(holder.diffTodayColors);
                holder.diffPerc_today.setTextColor(holder.diffPercTodayColors);
                if (tPreviusCloseValue > 0) {
                    if (!diffAbsoluteStringColor.startsWith("+"))
                        diffAbsoluteStringColor = "+" + diffAbsoluteStringColor;
                    if (!diffPercentageStringColor.startsWith("+"))
                        diffPercentageStringColor = "+" + diffPercentageStringColor;

                    holder.diff_today.setTextColor(mColorGreen);
                    holder.diffPerc_today.setTextColor(mColorGreen);

                } else if (tPreviusCloseValue < 0) {
                    if (!diffAbsoluteStringColor.startsWith("-"))
                        diffAbsoluteStringColor = "-" + diffAbsoluteStringColor;
                    if (!diffPercentageStringColor.startsWith("-"))
                        diffPercentageStringColor = "-" + diffPercentageStringColor;

                    holder.diff_today.setTextColor(mColorRed);
                    holder.diffPerc_today.setTextColor(mColorRed);
                }

                if (diffPercentageStringColor != null && !diffPercentageStringColor.equalsIgnoreCase("-"))
                    diffPercentageStringColor = "(" + diffPercentageStringColor + ")";
            }
            // - Apply changes to the TextView
            if (holder.diff_today != null)
                holder.diff_today.setText(diffAbsoluteStringColor);
            if (holder.diffPerc_today != null)
                holder.diffPerc_today.setText(diffPercentageStringColor);
        }
    }

    @Override
    public PortfolioOverviewListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        PortfolioOverviewListAdapter.ViewHolder vh = null;

        // Only view type 1 inflates the row layout; for any other type vh stays null.
        if (type==1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.portfoliooverviewlistrow, parent, false);
            vh = new PortfolioOverviewListAdapter.ViewHolder(v, type);
        }
        return vh;
    }

}
