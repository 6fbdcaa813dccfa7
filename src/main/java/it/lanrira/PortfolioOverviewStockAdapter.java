/*
 * Renders each Stock's first portfolio entry into a ListView row, using the same layout, gain,
 * totals and today formatting as PortfolioOverviewListAdapter, with green and red preference
 * colours. A row is inflated only when getView receives no convertView. Its views and their
 * default text colours go into a ViewHolder stored as the view's tag, and a recycled view gets its
 * holder back from that tag. getCount and getItem are overridden to read mStocks, the same list
 * given to the super constructor: a null list counts as empty and an index past the end gives
 * null.
 */
package it.lanrira;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.lanrira.utils.DataUtils;
import it.lanrira.utils.PreferenceUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

public class PortfolioOverviewStockAdapter extends ArrayAdapter<Stock> {

    /// - MEMBERS

    ArrayList<Stock> mStocks;

    /**
     * Read once from preferences in the constructor and reused for every row.
     */
    private int mColorGreen, mColorRed;

    /**
     * Shared by every getView call and capped at two fraction digits before each use.
     */
    private NumberFormat nf;

    /// - METHODS:

    public PortfolioOverviewStockAdapter(Context context, int rid, ArrayList<Stock> stocks) {
        // getView inflates portfoliooverviewlistrow itself rather than using rid.
        super(context, rid, stocks);

        this.mStocks = stocks;

        this.nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        this.mColorGreen=PreferenceUtils.getStockColorGreen(context);
        this.mColorRed=PreferenceUtils.getStockColorRed(context);
    }

    /// - Adapter CLASS

    @Override
    public int getCount() {
        if (mStocks==null) return 0;
        return mStocks.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated and its views looked up only once; the holder kept in the tag lets a
        // recycled convertView skip the findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.portfoliooverviewlistrow, parent, false);
            holder = new ViewHolder();

            holder.layoutLong = (RelativeLayout)convertView.findViewById(R.id.stockportfoliooverviewrow_layout_long_position);

            holder.name = (TextView) convertView.findViewById(R.id.stockportfoliooverviewrow_name);
            holder.diff = (TextView) convertView.findViewById(R.id.stockportfoliooverviewrow_diff);
            holder.diffPerc = (TextView) convertView.findViewById(R.id.stockportfoliooverviewrow_diffpercentage);

            holder.buyValueTotal = (TextView) convertView.findViewById(R.id.stockportfoliooverviewrow_buyvaluetotal);
            holder.actualValueTotal = (TextView) convertView.findViewById(R.id.stockportfoliooverviewrow_actualvaluetotal);

            holder.diff_today = (TextView) convertView.findViewById(R.id.stockportfoliooverviewrow_today_diff);
            holder.diffPerc_today = (TextView) convertView.findViewById(R.id.stockportfoliooverviewrow_today_diffpercentage);

            holder.circle = (TextView) convertView.findViewById(R.id.stockportfoliooverviewrow_circle);

            // Colours are read only from views that were found, and each getView restores them
            // before applying green or red.
            holder.diffColors = (holder.diff != null) ? holder.diff.getTextColors() : null;
            holder.diffPercColors = (holder.diffPerc != null) ? holder.diffPerc.getTextColors() : null;
            holder.diffTodayColors = (holder.diff_today != null) ? holder.diff_today.getTextColors() : null;
            holder.diffPercTodayColors = (holder.diffPerc_today != null) ? holder.diffPerc_today.getTextColors() : null;

            convertView.setTag(holder);

        } else {
            // A recycled view still shows the previous stock, so every field below is either
            // rewritten or reset.
            holder = (ViewHolder) convertView.getTag();
        }


        Stock stock = getItem(position);
        // Returning early here leaves a recycled row showing whatever it held before.
        if (stock == null) return convertView;

        Portfolio portfolio = stock.getPortfolio(0);
        if (portfolio == null) return convertView;

        PortfolioCurrencyInfo info = portfolio.portfolioCurrencyInfo;
        String currencySymbol = (info.mainCurrencySymbol != null) ? " " + info.mainCurrencySymbol : "";

        // mutate() keeps the colour change from reaching other rows that share the drawable; grey
        // is the starting colour and stays when the gain is zero.
        GradientDrawable holoGreenBg = (GradientDrawable)holder.circle.getBackground();
        holder.circle.setText(stock.getTickerForCircle());
        if (holoGreenBg!=null) {
            holoGreenBg = (GradientDrawable) holoGreenBg.mutate();
            holoGreenBg.setColor(Color.GRAY);
        }

        if (holder.name != null) { holder.name.setText(stock.name); }

        Double tValue = portfolio.priceShort;
        Double positionTValue = portfolio.Price;
        Double tPreviusCloseValue = (portfolio.tag!=null) ? DataUtils.safeParseDouble(portfolio.tag) : null;

        if (holder.diff != null && holder.diffPerc != null) {
            // - Overall gain
            Double actualGain = portfolio.quantityShort;
            // For example, quantityShort -30 on a Price of 120 gives -25. It formats as "-25%",
            // keeps its own minus because the startsWith check sees it, and is shown as (-25%) in
            // red.
            Double actualGainPercentage = (positionTValue!=0) ? (actualGain/positionTValue)*100 : null;
            String actualGainString = "-";
            String actualGainPercentageString = "-";

            // Reset to the layout colours first, so a row that was green or red shows neither when
            // the gain is exactly zero.
            holder.diff.setTextColor(holder.diffColors);
            holder.diffPerc.setTextColor(holder.diffPercColors);
            nf.setMaximumFractionDigits(2);
            actualGainString = nf.format(actualGain);
            actualGainPercentageString = (actualGainPercentage!=null) ? nf.format(actualGainPercentage) + "%" : "-";
            if (actualGain > 0.0d) {
                if (!actualGainString.startsWith("+")) actualGainString = "+" + actualGainString;
                if (!actualGainPercentageString.equalsIgnoreCase("-") && !actualGainPercentageString.startsWith("+"))
                    actualGainPercentageString = "+" + actualGainPercentageString;

                holder.diff.setTextColor(mColorGreen);
                holder.diffPerc.setTextColor(mColorGreen);
                if (holoGreenBg!=null) holoGreenBg.setColor(mColorGreen);

            } else if (actualGain < 0.0d){
                if (!actualGainString.startsWith("-")) actualGainString = "-" + actualGainString;
                if (!actualGainPercentageString.equalsIgnoreCase("-") && !actualGainPercentageString.startsWith("-"))
                    actualGainPercentageString = "-" + actualGainPercentageString;

                holder.diff.setTextColor(mColorRed);
                holder.diffPerc.setTextColor(mColorRed);
                if (holoGreenBg!=null) holoGreenBg.setColor(mColorRed);
            }
            // Only a formatted percentage gets parentheses; the amount gets the currency symbol
            // instead, and the "-" placeholder gets neither.
            if (!actualGainPercentageString.equalsIgnoreCase("-")) actualGainPercentageString = "(" + actualGainPercentageString + ")";
            if (actualGainString != null && !actualGainString.equalsIgnoreCase("-")) actualGainString = actualGainString+currencySymbol;

            holder.diff.setText(actualGainString);
            holder.diffPerc.setText(actualGainPercentageString);
        }
        // - Totals

        if (holder.buyValueTotal!=null) {
            nf.setMaximumFractionDigits(2);
            // Price is shown as the buy-value total, and priceShort below as the actual-value
            // total.
            String curentPriceString = nf.format(positionTValue)+currencySymbol;
            holder.buyValueTotal.setText(curentPriceString);
        }
        if (holder.actualValueTotal!=null) {
            nf.setMaximumFractionDigits(2);
            String curentPriceString = nf.format(tValue)+currencySymbol;
            holder.actualValueTotal.setText(curentPriceString);
        }

        String diffAbsoluteStringColor = "-";
        String diffPercentageStringColor = "-";

        // The today colours are reset before the tag is checked, so rows without a tag also lose
        // an earlier green or red.
        if (holder.diff_today!=null) holder.diff_today.setTextColor(holder.diffTodayColors);
        if (holder.diffPerc_today!=null) holder.diffPerc_today.setTextColor(holder.diffPercTodayColors);

        if (tPreviusCloseValue != null) {
            // For example, a tag of -3 with priceShort 97 gives -3 / 100 * 100 = -3, shown as
            // (-3%), with the amount shown as -3 followed by the symbol, both in red.
            double percentageDiff = tPreviusCloseValue / (tValue - tPreviusCloseValue) * 100;

            //  + COLOR FOR VALUE
            diffAbsoluteStringColor = nf.format(tPreviusCloseValue)+currencySymbol;
            diffPercentageStringColor =nf.format(percentageDiff)+"%";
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

            if (diffPercentageStringColor!=null && !diffPercentageStringColor.equalsIgnoreCase("-")) diffPercentageStringColor = "(" + diffPercentageStringColor + ")";
        }

        // - Apply changes to the TextView
        if (holder.diff_today!=null)
            holder.diff_today.setText(diffAbsoluteStringColor);
        if (holder.diffPerc_today!=null)
            holder.diffPerc_today.setText(diffPercentageStringColor);

        return convertView;
    }

    @Override
    public Stock getItem(int index) {
        // An index at or past the end gives null, and getView then returns the row unchanged.
        if (index < mStocks.size())
            return (Stock) mStocks.get(index);
        else
            return null;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; its fields are filled once per
     * inflated row and read on every later getView.
     */
    public static class ViewHolder {
        // DEFAULT
        TextView name, diff, diffPerc;
        TextView buyValueTotal, actualValueTotal;
        TextView diff_today, diffPerc_today;
        TextView circle;
        ColorStateList diffColors, diffPercColors, diffTodayColors, diffPercTodayColors;
        ImageView alert;
        RelativeLayout layoutLong;
    }
}
