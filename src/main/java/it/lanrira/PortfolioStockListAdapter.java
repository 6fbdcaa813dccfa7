/*
 * Fills RecyclerView rows for the stocks of one portfolio, showing only stocks whose Portfolio
 * entry at mPortfolioIndex is marked visible. getItemCount, getItem and
 * countVisibleItemsBeforeStock all translate between adapter positions and the shared mStocks list
 * by skipping hidden entries, so they agree only while that list and its flags match what the
 * RecyclerView was last told. Each bind goes through setItemData, which derives long and short
 * profit, today's gain and annualized gain, converts prices to the portfolio's main currency when
 * needed, colors texts and the ticker circle by sign, and refreshes the alert icon. ViewHolder
 * caches row views, original text colors and click forwarding.
 */
package it.lanrira;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.lanrira.utils.DataUtils;
import it.lanrira.utils.PreferenceUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * mContext and TYPE_ITEM are not declared here and come from BaseRecyclerViewAdapter.
 */
public class PortfolioStockListAdapter extends BaseRecyclerViewAdapter<PortfolioStockListAdapter.ViewHolder> {

    /**
     * Passed to Stock.getPortfolio and to the application's currency lookup; it picks which of a
     * stock's portfolio entries, and so which quantities, prices and visibility flag, this adapter
     * shows.
     */
    private int mPortfolioIndex;
    /**
     * Kept by reference, not copied, so edits made by the owner show up on the next count or bind;
     * entries may be null, which getItem and countVisibleItemsBeforeStock skip.
     */
    protected ArrayList<Stock> mStocks;
    /**
     * Both listeners are optional; while one is null the matching click is dropped.
     */
    private OnItemClickListener mItemClickListener = null;
    private OnItemLongClickListener mItemLongClickListener = null;
    /**
     * Looked up by full ticker in updateAlerts; when null no row shows an alert icon.
     */
    private Alerts mAlerts;
    /**
     * Read once from preferences at construction, so a changed color applies only to a new
     * adapter.
     */
    private int mColorGreen;
    private int mColorRed;
    /**
     * Shared formatter whose maximum fraction digits each section sets before formatting: 3 for
     * prices, 2 for differences and totals. Today's gain and annualized gain don't set it, so they
     * use whatever the previous section left.
     */
    private NumberFormat nf;
    /**
     * Stays null when no context is given, which leaves every row without currency conversion or
     * symbol.
     */
    private MyStocksApplication mApp;

    public interface OnItemClickListener {
        void onItemClick(View view, int holderId, int position);
    }
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int holderId, int position);
    }

    /**
     * Fixes colors and the number formatter up front; the stock list and alerts are stored as
     * given.
     */
    public PortfolioStockListAdapter(Context context, int showMode, int portfolioId, ArrayList<Stock> stocks, Alerts alerts) {
        mContext = context;
        mPortfolioIndex = portfolioId;
        mStocks = stocks;
        mAlerts = alerts;
        mColorGreen = PreferenceUtils.getStockColorGreen(mContext);
        mColorRed = PreferenceUtils.getStockColorRed(mContext);
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(3);

        // The cast requires the application object to be a MyStocksApplication.
        if (mContext != null) {
            mApp = (MyStocksApplication)mContext.getApplicationContext();
        }
    }

    /**
     * Walks mStocks counting visible entries up to and including the first one whose full ticker
     * matches case-insensitively, starting from -1, so the result is the matched stock's adapter
     * position when it is visible. Example: A visible, B hidden, C visible gives 1 for C and 0 for
     * B, the position of the visible entry before it. Null input gives -1; with no match the loop
     * runs out and returns the visible count minus one.
     */
    private int countVisibleItemsBeforeStock(Stock stock) {
        if(stock == null) return -1;

        int position = -1;
        for (Stock s : mStocks) {
            if(s == null) continue;
            Portfolio pf = s.getPortfolio(mPortfolioIndex);
            if (pf != null && pf.IsVisible)     // is stock visible?
                position++;
            if (s.getFullTicker().equalsIgnoreCase(stock.getFullTicker())) // is this the stock we're looking for?
                break;
        }
        return position;
    }

    /**
     * Writes every field of one row from a stock; most views are null-checked so a layout lacking
     * some of them still binds. Recycled holders keep earlier text and colors, so each section
     * writes either a value or '-' and restores the layout colors before choosing green or red.
     */
    private void setItemData(ViewHolder holder, Stock stock) {
        if(holder == null) return;

        // A null stock only hides the alert icon and the short section, leaving the rest of the
        // row as it was.
        if(stock == null) {
            if(holder.alert != null) holder.alert.setVisibility(View.GONE);
            if(holder.layoutShort != null) holder.layoutShort.setVisibility(View.GONE);
            return;
        }

        Portfolio portfolio = stock.getPortfolio(mPortfolioIndex);
        // Without currency info, prices are shown unconverted and without a symbol.
        PortfolioCurrencyInfo portfolioCurrencyInfo = mApp != null ? mApp.getPortfolioCurrencyInfo(mPortfolioIndex) : null;
        // The symbol carries its leading space so it can be appended directly, and is empty when
        // the portfolio entry or the symbol is missing; '-' placeholders never get it.
        String mainCurrencySymbol = (portfolio != null && portfolioCurrencyInfo != null && portfolioCurrencyInfo.mainCurrencySymbol != null ) ? " " + portfolioCurrencyInfo.mainCurrencySymbol : "";

        if(holder.view != null) holder.view.setTransitionName("header_pl" + stock.name);
        holder.circle.setText(stock.getTickerForCircle());
        // mutate gives this row its own drawable state; drawables loaded from the same resource
        // share state, so recoloring one circle would otherwise recolor the others. Gray stays
        // unless a profit sign picks green or red below.
        GradientDrawable circle_drawable = (GradientDrawable)holder.circle.getBackground();
        if(circle_drawable != null) {
            circle_drawable = (GradientDrawable)circle_drawable.mutate();
            circle_drawable.setColor(Color.GRAY);
        }

        if(holder.name != null) holder.name.setText(stock.name);
        if(holder.ticker_ecxh != null) {
            if(stock.exch != null) holder.ticker_ecxh.setText(stock.ticker + " " + stock.exch);
            else holder.ticker_ecxh.setText(stock.ticker);
        }

        // Shows the current price, converted when required, with three decimals; without a quote
        // this field is left untouched.
        if(holder.value != null) {
            if(stock.dailyQuote != null && stock.dailyQuote.value != null) {
                Double value = stock.dailyQuote.value;
                if(portfolioCurrencyInfo != null && portfolioCurrencyInfo.conversionIsRequired()) value = portfolioCurrencyInfo.GetValueInMainCurrency(value);

                nf.setMaximumFractionDigits(3);
                String v = nf.format(value) + mainCurrencySymbol;

                holder.value.setText(v);
            }
        }

        // current price of the stock
        Double value = null;
        // value is the converted price reused by every gain and market total below; it stays null
        // without a quote, which turns those into '-'.
        if(stock.dailyQuote != null) {
            value = stock.dailyQuote.value;
            if(value != null && portfolioCurrencyInfo != null && portfolioCurrencyInfo.conversionIsRequired()) value = portfolioCurrencyInfo.GetValueInMainCurrency(value);
        }

        // is short position defined for this stock?
        boolean hasShortPosition = (portfolio!= null && portfolio.quantityShort > 0);

        // The short section appears only for a positive short quantity.
        if(holder.layoutShort != null) {
            if(hasShortPosition)
                holder.layoutShort.setVisibility(View.VISIBLE);
            else
                holder.layoutShort.setVisibility(View.GONE);
        }

        // is long position defined for this stock?
        boolean hasLongPosition = (portfolio != null && portfolio.quantity > 0);
        // The long section is hidden only when there is a short position and no long one, so a
        // stock with neither still shows the long section filled with '-'.
        if(holder.layoutLong != null) {
            if(hasLongPosition || !hasShortPosition)
                holder.layoutLong.setVisibility(View.VISIBLE);
            else if(!hasLongPosition && hasShortPosition)
                holder.layoutLong.setVisibility(View.GONE);
        }

        // quantity and avg price
        if(holder.qty_price != null) {
            String qty_price = "-";
            // Needs both a non-zero price and quantity; the quantity is concatenated as it is, not
            // through nf.
            if(portfolio != null && portfolio.Price != 0 && portfolio.quantity != 0) {
                nf.setMaximumFractionDigits(3);
                qty_price = portfolio.quantity + " x " + nf.format(portfolio.Price) + mainCurrencySymbol;
            }
            holder.qty_price.setText(qty_price);
        }

        // difference from the buy price
        if(holder.diff != null && holder.diffPerc != null) {
            String daily_diff = "-";
            String daily_diff_perc = "-";
            Double dailyDiff = null;
            Double dailyDiffPerc = null;
            // Profit against the average buy price. Example: price 10, current 12, quantity 5
            // gives (12 - 10) x 5 = 10 and 10 / 50 x 100 = 20, shown green as '+10' and '(+20%)'.
            // A negative price still yields the difference but leaves the percentage '-'.
            if(portfolio != null && portfolio.quantity > 0 && portfolio.Price != 0 && value != null) {
                dailyDiff = (value - portfolio.Price) * portfolio.quantity;
                if(portfolio.Price > 0)
                    dailyDiffPerc = (dailyDiff / (portfolio.Price * portfolio.quantity)) * 100;

                nf.setMaximumFractionDigits(2);
                daily_diff = nf.format(dailyDiff);
                daily_diff_perc = dailyDiffPerc!=null ? nf.format(dailyDiffPerc) + "%" : "-";

                // NumberFormat writes a minus for negatives but never a plus, and the startsWith
                // checks stop a sign being doubled. A difference of exactly zero gets no sign, the
                // layout's text colors and the gray circle.
                holder.diff.setTextColor(holder.diffColors);
                holder.diffPerc.setTextColor(holder.diffPercColors);
                if(dailyDiff > 0) {
                    if(!daily_diff.startsWith("+")) daily_diff = "+" + daily_diff;
                    if(!daily_diff_perc.equalsIgnoreCase("-") && !daily_diff_perc.startsWith("+")) daily_diff_perc = "+" + daily_diff_perc;

                    holder.diff.setTextColor(mColorGreen);
                    holder.diffPerc.setTextColor(mColorGreen);

                    if(circle_drawable != null) circle_drawable.setColor(mColorGreen);
                }
                else if(dailyDiff < 0) {
                    if(!daily_diff.startsWith("-")) daily_diff = "-" + daily_diff;
                    if(!daily_diff_perc.equalsIgnoreCase("-") && !daily_diff_perc.startsWith("-")) daily_diff_perc = "-" + daily_diff_perc;

                    holder.diff.setTextColor(mColorRed);
                    holder.diffPerc.setTextColor(mColorRed);

                    if(circle_drawable != null) circle_drawable.setColor(mColorRed);
                }

                // Brackets are added only after signing and only to a real percentage, so '-'
                // never becomes '(-)'.
                if(!daily_diff_perc.equalsIgnoreCase("-")) daily_diff_perc = "(" + daily_diff_perc + ")";
            }

            if(daily_diff!=null && !daily_diff.equalsIgnoreCase("-")) daily_diff +=  mainCurrencySymbol;
            holder.diff.setText(daily_diff);
            holder.diffPerc.setText(daily_diff_perc);
        }

        // buy total value
        if(holder.buyValueTotal != null) {
            String total = "-";
            // Cost basis: quantity times average price, with two decimals.
            if(portfolio != null && portfolio.quantity > 0 && portfolio.Price != 0) {
                Double totalD = portfolio.quantity * portfolio.Price;
                nf.setMaximumFractionDigits(2);
                total = nf.format(totalD) + mainCurrencySymbol;
            }

            holder.buyValueTotal.setText(total);
        }

        // actual value of this stock
        if(holder.actualValueTotal != null) {
            String total = "-";
            // Market value at the converted current price; it needs a quote but not a buy price.
            if(portfolio != null && portfolio.quantity > 0 && value != null) {
                Double totalD = portfolio.quantity * value;
                nf.setMaximumFractionDigits(2);
                total = nf.format(totalD) + mainCurrencySymbol;
            }

            holder.actualValueTotal.setText(total);
        }

        // short position - quantity and avg price
        if(holder.qty_price_short != null) {
            String qty_price = "-";
            // '(s)' prefixes every filled short figure; '-' placeholders carry none.
            if(portfolio != null && portfolio.quantityShort != 0 && portfolio.priceShort != 0) {
                nf.setMaximumFractionDigits(3);
                qty_price = "(s)" + portfolio.quantityShort + " x " + nf.format(portfolio.priceShort) + mainCurrencySymbol;
            }
            holder.qty_price_short.setText(qty_price);
        }

        // short position - difference from the sell price
        if(holder.diff_short != null && holder.diffPerc_short != null) {
            String daily_diff_short = "-";
            String daily_diff_perc_short = "-";
            Double dailyDiff_short = null;
            Double dailyDiffPerc_short = null;
            if(portfolio != null && portfolio.quantityShort > 0 && portfolio.priceShort != 0 && value != null) {
                // The sign is flipped because a short gains when the price falls. Example: sold at
                // 10, now 12, quantity 5 gives -(12 - 10) x 5 = -10 and -10 / 50 x 100 = -20,
                // shown red as '-10' and '(-20%)'.
                dailyDiff_short = -(value - portfolio.priceShort) * portfolio.quantityShort;
                if(portfolio.priceShort > 0) dailyDiffPerc_short = (dailyDiff_short / (portfolio.priceShort * portfolio.quantityShort)) * 100;

                nf.setMaximumFractionDigits(2);
                daily_diff_short = nf.format(dailyDiff_short);
                daily_diff_perc_short = dailyDiffPerc_short!=null ? nf.format(dailyDiffPerc_short) + "%" : "-";

                // Restores the layout colors first so a recycled row doesn't keep a previous
                // stock's green or red.
                holder.diff_short.setTextColor(holder.diffShortColors);
                holder.diffPerc_short.setTextColor(holder.diffPercShortColors);
                if(dailyDiff_short > 0) {
                    if(!daily_diff_short.startsWith("+")) daily_diff_short = "+" + daily_diff_short;
                    if(!daily_diff_perc_short.equalsIgnoreCase("-") && !daily_diff_perc_short.startsWith("+")) daily_diff_perc_short = "+" + daily_diff_perc_short;

                    holder.diff_short.setTextColor(mColorGreen);
                    holder.diffPerc_short.setTextColor(mColorGreen);

                    // The short result colors the circle only when there is no long position, so
                    // the long result decides when both exist.
                    if(!hasLongPosition && circle_drawable != null) circle_drawable.setColor(mColorGreen);
                }
                else if(dailyDiff_short < 0) {
                    if(!daily_diff_short.startsWith("-")) daily_diff_short = "-" + daily_diff_short;
                    if(!daily_diff_perc_short.equalsIgnoreCase("-") && !daily_diff_perc_short.startsWith("-")) daily_diff_perc_short = "-" + daily_diff_perc_short;

                    holder.diff_short.setTextColor(mColorRed);
                    holder.diffPerc_short.setTextColor(mColorRed);

                    if(!hasLongPosition && circle_drawable != null) circle_drawable.setColor(mColorRed);
                }

                if(!daily_diff_perc_short.equalsIgnoreCase("-")) daily_diff_perc_short = "(" + daily_diff_perc_short + ")";
            }

            if(daily_diff_short!=null && !daily_diff_short.equalsIgnoreCase("-")) daily_diff_short +=  mainCurrencySymbol;
            holder.diff_short.setText(daily_diff_short);
            holder.diffPerc_short.setText(daily_diff_perc_short);
        }

        // short position - buy total value
        if(holder.buyValueTotal_short != null) {
            String total = "-";
            if(portfolio != null && portfolio.quantityShort > 0 && portfolio.priceShort != 0) {
                Double totalD = portfolio.quantityShort * portfolio.priceShort;
                nf.setMaximumFractionDigits(2);
                total = "(s)" + nf.format(totalD) + mainCurrencySymbol;
            }

            holder.buyValueTotal_short.setText(total);
        }

        // short position - actual value of this stock
        if(holder.actualValueTotal_short != null) {
            String total = "-";
            // Current value of the shorted shares, using the same converted price as the long
            // market value.
            if(portfolio != null && portfolio.quantityShort > 0 && value != null) {
                Double totalD = portfolio.quantityShort * value;
                nf.setMaximumFractionDigits(2);
                total = "(s)" + nf.format(totalD) + mainCurrencySymbol;
            }

            holder.actualValueTotal_short.setText(total);
        }

        // today's gain
        String text_today_diff;
        String text_today_diff_perc;
        Double todayGain = null;
        Double todayPercGain = null;
        // Today's gain needs a quote, its price and a portfolio entry; otherwise both texts are
        // '-'.
        if(stock.dailyQuote != null && stock.dailyQuote.value != null && portfolio != null) {
            double total = 0;
            double totalShort = 0;
            Double dailyPercChange = null;

            // The quote's percentage arrives as text; the '%' is stripped before parsing, and a
            // missing or empty string or a null parse result ends in '-'.
            if(stock.dailyQuote.percentageChange != null && !stock.dailyQuote.percentageChange.isEmpty()) {
                String p = stock.dailyQuote.percentageChange.replace("%", "").trim();
                dailyPercChange = DataUtils.safeParseDouble(p);

                if(dailyPercChange != null) {
                    Double diff_long = null;
                    Double diff_short = null;

                    if(portfolio.quantity > 0) {
                        // Uses the quote price unconverted; only the gain is converted afterwards,
                        // because the percentage is a ratio of two amounts in the same currency
                        // and needs no conversion.
                        total = (portfolio.quantity * stock.dailyQuote.value);
                        diff_long = Stock.calculateDiff(total, dailyPercChange);
                    }
                    if(portfolio.quantityShort > 0) {
                        totalShort = (portfolio.quantityShort * stock.dailyQuote.value);
                        // Negated because a short position loses when the price rises.
                        diff_short = -Stock.calculateDiff(totalShort, dailyPercChange);
                    }

                    // todayGain sums whichever sides exist; with neither a long nor a short
                    // quantity it stays null and both texts stay '-'.
                    if(diff_long != null || diff_short != null) {
                        todayGain = 0d;
                        todayGain = (diff_long != null) ? todayGain + diff_long : todayGain;
                        todayGain = (diff_short != null) ? todayGain + diff_short : todayGain;

                        // Reconstructs the previous day's combined position value as today's value
                        // minus each side's own price move. The gain relative to it is today's
                        // percentage.
                        Double previousClosingPrice = (total + totalShort) - (diff_long != null ? diff_long : 0d) + (diff_short != null ? diff_short : 0d);
                        String percChange = stock.dailyQuote.percentageChange;
                        todayPercGain = (todayGain / previousClosingPrice) * 100;
                        text_today_diff_perc = nf.format(todayPercGain) + "%";

                        if (portfolioCurrencyInfo != null && portfolioCurrencyInfo.conversionIsRequired())
                            todayGain = portfolioCurrencyInfo.GetValueInMainCurrency(todayGain);
                    }
                    else text_today_diff_perc = "-";
                }
                else text_today_diff_perc = "-";
            }
            else text_today_diff_perc = "-";

            // Sign and color follow todayGain; zero keeps the layout colors and no sign. The
            // percentage text needs no '-' check here because it is always a formatted number on
            // this path.
            if(todayGain != null) {
                text_today_diff = nf.format(todayGain);

                holder.diff_today.setTextColor(holder.diffTodayColors);
                holder.diffPerc_today.setTextColor(holder.diffPercTodayColors);
                if(todayGain > 0) {
                    if (!text_today_diff.startsWith("+")) text_today_diff = "+" + text_today_diff;
                    if (!text_today_diff_perc.startsWith("+"))
                        text_today_diff_perc = "+" + text_today_diff_perc;

                    holder.diff_today.setTextColor(mColorGreen);
                    holder.diffPerc_today.setTextColor(mColorGreen);
                } else if (todayGain < 0) {
                    if (!text_today_diff.startsWith("-")) text_today_diff = "-" + text_today_diff;
                    if (!text_today_diff_perc.startsWith("-"))
                        text_today_diff_perc = "-" + text_today_diff_perc;

                    holder.diff_today.setTextColor(mColorRed);
                    holder.diffPerc_today.setTextColor(mColorRed);
                }
            }
            else text_today_diff = "-";
        }
        else {
            text_today_diff = "-";
            text_today_diff_perc = "-";
        }

        // Brackets and the currency symbol are added last, after signing, and skipped for '-'.
        if(text_today_diff_perc != null && !text_today_diff_perc.equalsIgnoreCase("-")) text_today_diff_perc = "(" + text_today_diff_perc + ")";
        if(text_today_diff != null && !text_today_diff.equalsIgnoreCase("-")) text_today_diff +=  mainCurrencySymbol;

        holder.diff_today.setText(text_today_diff);
        holder.diffPerc_today.setText(text_today_diff_perc);

        // Annualized gains
        Double gains = Stock.calcAnnualizedGains(stock, mPortfolioIndex, portfolioCurrencyInfo);
        if(gains != null) {
            if(holder.layoutAnnualisedGain != null) holder.layoutAnnualisedGain.setVisibility(View.VISIBLE);
            if(holder.annualizedGain != null) {
                holder.annualizedGain.setText("(" + nf.format(gains) + "%)");
                // Zero counts as a loss here and is shown red.
                if(gains > 0)
                    holder.annualizedGain.setTextColor(mColorGreen);
                else
                    holder.annualizedGain.setTextColor(mColorRed);
            }
        }
        else {
            if(holder.layoutAnnualisedGain != null) holder.layoutAnnualisedGain.setVisibility(View.GONE);
        }

        // The alert icon is refreshed on every bind, including payload binds.
        updateAlerts(holder, stock);
    }

    /**
     * Shows the alert icon when the stock's entry in mAlerts has an alert set, resolving the icon
     * from the current theme's alert_add attribute.
     */
    private void updateAlerts(ViewHolder holder, Stock stock) {
        if(holder == null || stock == null) return;
        if(mContext == null) return;

        Alert alert = null;
        if(mAlerts != null) alert = mAlerts.get(stock.getFullTicker());
        if(alert != null && alert.isAlertSet() && holder.alert != null) {
            holder.alert.setVisibility(View.VISIBLE);

            int[] attrs = new int[]{R.attr.alert_add};
            TypedArray alertDrawable = mContext.obtainStyledAttributes(attrs);
            // getResourceId falls back to the attribute id itself when the theme defines none;
            // recycle comes after the read because a TypedArray can't be used once returned.
            int resourceId = alertDrawable.getResourceId(0, R.attr.alert_add);
            alertDrawable.recycle();

            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), resourceId, null);
            holder.alert.setImageDrawable(drawable);
        }
        else {
            holder.alert.setVisibility(View.GONE);
        }
    }

    /**
     * Each setter replaces any earlier listener; passing null turns that kind of click off.
     */
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void SetOnItemLongClickListener(final OnItemLongClickListener itemLongClickListener) {
        mItemLongClickListener = itemLongClickListener;
    }

    public void onItemMoved(int from, int to) {
    }

    public void onItemChanged(int position, Stock stock) {
    }

    /**
     * Maps an adapter position to the stock at that rank among visible, non-null entries. Example:
     * A visible, B hidden, C visible; position 1 returns C. A position past the visible ones
     * returns null, which setItemData treats as an empty row.
     */
    public Stock getItem(int position) {
        int index = 0;

        // Visible entries never outnumber the list, so a position at or past its size can't match.
        if(position < mStocks.size()) {
            for(Stock stock:mStocks) {
                if(stock == null) continue;
                Portfolio pf = stock.getPortfolio(mPortfolioIndex);
                if (pf != null && pf.IsVisible) {
                    if(index == position)
                        return stock;
                    index++;
                }
            }
        }
        return null;
    }

    /**
     * Counts stocks with a visible entry for this portfolio; a null list gives 0. It uses the same
     * visibility test as getItem so each counted position maps to a stock.
     */
    @Override
    public int getItemCount(){

        if(mStocks == null) return 0;

        int count = 0;

        for(Stock stock:mStocks) {
            Portfolio pf = stock.getPortfolio(mPortfolioIndex);
            if (pf != null && pf.IsVisible) {
                count++;
            }
        }

        return count;
    }

    /**
     * Call once the stock is in mStocks and visible, so the count ends on its own position; a null
     * stock does nothing.
     */
    public void onItemAdded(Stock stock) {
        if(stock == null) return;

        int position = countVisibleItemsBeforeStock(stock);
        if(position >= 0) notifyItemInserted(position);
    }

    /**
     * Notifies removal at the counted position plus one; a null stock does nothing.
     */
    public void onItemDeleted(Stock stock) {
        if(stock == null) return;

        int position = countVisibleItemsBeforeStock(stock) + 1;
        if(position >= 0) notifyItemRemoved(position);
    }

    //region internal ViewHolder class
    public class ViewHolder extends RecyclerView.ViewHolder{

        // normal
        View view;
        ImageView alert;
        RelativeLayout layoutLong;
        RelativeLayout layoutShort;

        TextView circle;
        TextView name;
        TextView ticker_ecxh;

        TextView value; // actual value

        TextView qty_price; // qty x price
        TextView diff;  // difference
        TextView diffPerc; // difference %
        TextView buyValueTotal; // buy total value
        TextView actualValueTotal; // actual total value

        RelativeLayout layoutAnnualisedGain;
        TextView annualizedGain;

        TextView diff_today; // today's gain
        TextView diffPerc_today; // today's gain (%)

        // short position
        TextView qty_price_short; // qty x price
        TextView diff_short;  // difference
        TextView diffPerc_short; // difference %
        TextView buyValueTotal_short; // buy total value
        TextView actualValueTotal_short; // actual total value
        /**
         * Captured once from the inflated layout before any binding, so setItemData can restore a
         * row's original colors after it has been turned green or red.
         */
        ColorStateList diffColors, diffPercColors, diffTodayColors, diffPercTodayColors, diffShortColors, diffPercShortColors; // the layout's text colors

        /**
         * 1 marks a row built for TYPE_ITEM; onBindViewHolder fills only those, and it stays 0 for
         * any other type.
         */
        int holderId;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            view = itemView;

            // Only TYPE_ITEM rows get their views and listeners; for other types every view field
            // stays null.
            if (viewType == TYPE_ITEM) {
                holderId = 1;

                layoutShort = itemView.findViewById(R.id.stockportfoliorow_layout_short_position);
                layoutLong = itemView.findViewById(R.id.stockportfoliorow_layout_long_position);

                name=itemView.findViewById(R.id.stockportfoliorow_name);
                ticker_ecxh=itemView.findViewById(R.id.stockportfoliorow_ticker_exch);
                value = itemView.findViewById(R.id.stockportfoliorow_value);
                qty_price = itemView.findViewById(R.id.stockportfoliorow_qtyperprice);
                diff = itemView.findViewById(R.id.stockportfoliorow_diff);
                diffPerc = itemView.findViewById(R.id.stockportfoliorow_diffpercentage);
                buyValueTotal = itemView.findViewById(R.id.stockportfoliorow_buyvaluetotal);
                actualValueTotal = itemView.findViewById(R.id.stockportfoliorow_actualvaluetotal);
                alert = itemView.findViewById(R.id.stockportfoliorow_alert);

                diff_today = itemView.findViewById(R.id.stockportfoliorow_today_diff);
                diffPerc_today = itemView.findViewById(R.id.stockportfoliorow_today_diffpercentage);

                qty_price_short = itemView.findViewById(R.id.stockportfoliorow_qtyperprice_short);
                diff_short = itemView.findViewById(R.id.stockportfoliorow_diff_short);
                diffPerc_short = itemView.findViewById(R.id.stockportfoliorow_diffpercentage_short);
                buyValueTotal_short = itemView.findViewById(R.id.stockportfoliorow_buyvaluetotal_short);
                actualValueTotal_short = itemView.findViewById(R.id.stockportfoliorow_actualvaluetotal_short);

                layoutAnnualisedGain = itemView.findViewById(R.id.stockportfoliorow_layout_annualised_gain);
                annualizedGain = itemView.findViewById(R.id.stockportfoliorow_annualised_gain_diffpercentage);

                circle = itemView.findViewById(R.id.stockportfoliorow_circle);

                // These reads require the row layout to contain all six difference text views.
                diffColors = diff.getTextColors();
                diffPercColors = diffPerc.getTextColors();
                diffTodayColors = diff_today.getTextColors();
                diffPercTodayColors = diffPerc_today.getTextColors();
                diffShortColors = diff_short.getTextColors();
                diffPercShortColors = diffPerc_short.getTextColors();

                itemView.setClickable(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAbsoluteAdapterPosition is NO_POSITION while the row is being removed
                        // or its position isn't yet computed, and such clicks are dropped. The
                        // listener gets 0 as holderId, not the field.
                        int position = getAbsoluteAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        if (mItemClickListener != null)
                            mItemClickListener.onItemClick(v, 0, position);
                    }
                });

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = getAbsoluteAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return false;
                        // Returning false without a listener leaves the long press unconsumed, so
                        // other handlers may still receive it.
                        return mItemLongClickListener != null && mItemLongClickListener.onItemLongClick(v, 0, position);
                    }
                });
            }
        }
    }
    //endregion

    @Override
    public PortfolioStockListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates the portfolio row only for TYPE_ITEM and returns null for any other view type.
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so its layout params apply.
        PortfolioStockListAdapter.ViewHolder vh = null;

        if(viewType == TYPE_ITEM) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfoliolistrow, parent, false);
            vh = new PortfolioStockListAdapter.ViewHolder(row, viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(PortfolioStockListAdapter.ViewHolder holder, int position, List<Object> payloads) {

        // A Stock as first payload rebinds the row from that object without looking up the
        // position, for partial updates; any other payload, or none, goes to the base adapter's
        // bind.
        if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof Stock) {
            final Stock stock = (Stock) payloads.get(0);
            if (stock != null) {
                setItemData(holder, stock);
            }
        }
        else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(PortfolioStockListAdapter.ViewHolder holder, int position) {

        // Only rows built as TYPE_ITEM are bound; getItem may return null, which setItemData
        // handles by hiding the alert and short section.
        if(holder.holderId == 1) {
            Stock stock = getItem(position);
            if(holder.view != null && stock != null) holder.view.setTransitionName("header_pl" + stock.name);
            setItemData(holder, stock);
        }
    }
}
