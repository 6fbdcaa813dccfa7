/*
 * Lists stocks in a RecyclerView with a checkbox per row. The checkbox chooses which stocks are
 * visible in the portfolio slot mPortfolioIndex. Each row shows that portfolio's quantity and
 * price. Tapping either the row or the checkbox ends in onCheckBoxClicked, which writes IsVisible
 * on the stock's Portfolio, or first stores a new Portfolio in that slot when a stock without one
 * is checked.
 */
package it.lanrira;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class EditPortfolioListAdapter extends
        BaseRecyclerViewAdapter<EditPortfolioListAdapter.ViewHolder> {

    private ArrayList<Stock> mStocks;
    private int mPortfolioIndex;
    private NumberFormat nf;

    /**
     * holderId 1 marks a row whose widgets were looked up. Other view types leave them null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        int holderId;
        TextView name;
        TextView qtyperprice;
        CheckBox checkBox;

        public ViewHolder(View itemLayoutView, int viewType) {
            super(itemLayoutView);
            if (viewType == 1) {
                holderId = 1;
                checkBox = itemLayoutView.findViewById(R.id.portfolioeditrow_check);
                name = itemLayoutView.findViewById(R.id.portfolioeditrow_name);
                qtyperprice = itemLayoutView.findViewById(R.id.portfolioeditrow_qtyperprice);

                // The row click flips the checkbox by hand and then handles it like a checkbox
                // tap.
                itemLayoutView.setClickable(true);
                itemLayoutView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int position = getAbsoluteAdapterPosition();
                        // NO_POSITION occurs while the adapter is updating, so the click is
                        // ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        CheckBox chk = v.findViewById(R.id.portfolioeditrow_check);
                        if (chk != null) {
                            boolean chkState = !chk.isChecked();
                            chk.setChecked(chkState);
                            onCheckBoxClicked(chk, position);
                        }
                    }
                });
                checkBox.setClickable(true);
                // A checkbox toggles itself before this listener runs, so only the new state is
                // propagated.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int position = getAbsoluteAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        CheckBox chk = (CheckBox) v;
                        onCheckBoxClicked(chk, position);
                    }

                });
            }
        }
    }

    public EditPortfolioListAdapter(Context context, int itemFilter, int portfolioIndex,
                                    ArrayList<Stock> stocks) {
        super();
        mContext = context;
        mStocks = stocks;
        mPortfolioIndex = portfolioIndex;
        // The format uses the default locale, with at most three decimals.
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(3);
    }

    /**
     * Writes the checkbox state into the stock's portfolio at mPortfolioIndex.
     */
    private void onCheckBoxClicked(CheckBox chk, int position) {

        if (chk == null) return;

        Stock stk = getItem(position);

        if (stk == null) return;

        Portfolio portf = stk.getPortfolio(mPortfolioIndex);

        if (portf == null && chk.isChecked()) {
            // List.set requires that stk.portfolios already has an entry at mPortfolioIndex.
            stk.portfolios.set(mPortfolioIndex, new Portfolio());
        }

        if (portf != null) portf.IsVisible = chk.isChecked();
    }

    public Stock getItem(int position) {
        // A position past the end returns null.
        if (mStocks == null || position >= mStocks.size()) return null;
        return mStocks.get(position);
    }

    @Override
    public int getItemCount() {
        return mStocks != null ? mStocks.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder.holderId == 1) {
            Stock stock = getItem(position);
            Portfolio portfolio = stock.getPortfolio(mPortfolioIndex);

            holder.name.setText(stock.name);
            if (portfolio != null)  {
                String currencySymbol = "";
                if (portfolio.portfolioCurrencyInfo != null && portfolio.portfolioCurrencyInfo.mainCurrencySymbol != null) {
                    currencySymbol = " " + portfolio.portfolioCurrencyInfo.mainCurrencySymbol;
                }
                String value;
                // If price 12.3456 has symbol "$", the text is quantity + " x 12.346 $". With only
                // a quantity, it is the plain quantity without a symbol. With only a price, it is
                // "12.346 $". With neither, it is "-".
                if (portfolio.quantity != 0
                        && portfolio.Price != 0) {
                    value = portfolio.quantity + " x " + nf.format(portfolio.Price) + currencySymbol;
                }
                else {
                    if (portfolio.quantity != 0)
                        value = "" + portfolio.quantity;
                    else
                    if (portfolio.Price != 0)
                        value = nf.format(portfolio.Price) + currencySymbol;
                    else
                        value = "-";
                }
                holder.qtyperprice.setText(value);
                holder.checkBox.setChecked(portfolio.IsVisible);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = null;
        // Only view type 1 gets a layout. Any other type returns null.
        if (viewType == 1) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.portfolioeditrow, parent, false);
            vh = new ViewHolder(itemLayoutView, viewType);
        }
        return vh;
    }


}
