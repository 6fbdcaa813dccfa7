/*
 * Shows a stock's portfolio positions as rows in a RecyclerView list, one row per recorded
 * operation: its kind, quantity times average price, total value, gain, dividend gain, date and
 * notes. Rows are built by onCreateViewHolder and filled by setItemData, either from the backing
 * list or from a PortfolioPosition passed as a bind payload. The adapter holds a reference to the
 * caller's list, so deleteItem and restoreItem change that same list and then notify the view. Row
 * taps go to the item listener, and taps on the delete icon go to the delete listener only when
 * canDeletePortfolioPosition allows it.
 */
package it.lanrira;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PortfolioPositionListAdapter  extends BaseRecyclerViewAdapter<PortfolioPositionListAdapter.ViewHolder> {

    /**
     * Both listeners may stay null; the click handlers check for null, so a tap then does nothing.
     */
    private OnItemClickListener mItemClickListener = null;
    private OnDeleteItemClickListener mDeleteItemClickListener = null;
    private ArrayList<PortfolioPosition> mPositions;

    private Stock mStock;
    private int mPortfolioIndex;
    private int mColorGreen;
    private int mColorRed;
    /**
     * One formatter is shared by every row and field; setItemData changes its fraction digits
     * between fields, so each use has to set the digits it needs first.
     */
    private NumberFormat nf;

    private MyStocksApplication mApp;
    private ActivityMainStocks mActivity;

    /**
     * Fallback labels, kept when the constructor gets a null context; otherwise they are replaced
     * with the app's string resources.
     */
    private String stringBuy = "Buy";
    private String stringSell = "Sell";
    private String stringShortSell = "Short Sell";
    private String stringShortCover = "Recovering";
    private String stringDividend = "Dividend";

    public interface OnItemClickListener {
        public void onItemClick(View view, int viewType, int adaptorPosition);
    }

    public interface OnDeleteItemClickListener {
        public void onItemDeleteClick(View view, int viewType, int adaptorPosition);
    }

    /**
     * Caches the row's child views so binding a recycled row does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set to 1 only for TYPE_ITEM rows, and onBindViewHolder fills only holders with that
         * mark.
         */
        int holderId;

        TextView buySell;
        TextView qty_price;
        TextView buyValueTotal;
        TextView gain;
        TextView dividendGain;
        TextView buyDate;
        TextView notes;
        ImageView delete;

        public ViewHolder(View view, int viewType) {
            super(view);
            if (viewType == TYPE_ITEM) {
                holderId = 1;

                buySell = (TextView) view.findViewById(R.id.portfoliopositionrow_buysell);
                qty_price = (TextView) view.findViewById(R.id.portfoliopositionrow_qtyperprice);
                buyValueTotal = (TextView) view.findViewById(R.id.portfoliopositionrow_buyvaluetotal);
                gain = (TextView) view.findViewById(R.id.portfoliopositionrow_gain);
                dividendGain = (TextView) view.findViewById(R.id.portfoliopositionrow_dividendGain);
                buyDate = (TextView) view.findViewById(R.id.portfoliopositionrow_date);
                notes = (TextView) view.findViewById(R.id.portfoliopositionrow_notes);
                delete = (ImageView) view.findViewById(R.id.portfoliopositionrow_delete);

                view.setClickable(true);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not at bind time, because rows move
                        // when items are inserted or removed; NO_POSITION means the row is no
                        // longer tied to an item.
                        int adapterPosition = getAbsoluteAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) //static final int NO_POSITION = -1;
                            return;
                        if (mItemClickListener != null)
                            mItemClickListener.onItemClick(v, 0, adapterPosition);
                    }
                });

                delete.setClickable(true);
                delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = getAbsoluteAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) //static final int NO_POSITION = -1;
                            return;
                        // The delete icon does nothing if removing this position would leave more
                        // shares sold than bought among the remaining rows.
                        if (mDeleteItemClickListener != null && canDeletePortfolioPosition(adapterPosition))
                            mDeleteItemClickListener.onItemDeleteClick(v, 0, adapterPosition);
                    }
                });
            }
        }
    }

    // Constructor; the second argument is not used
    public PortfolioPositionListAdapter(Context context, int unused, int portfolioIndex, ArrayList<PortfolioPosition> positions, Stock stock) {
        super();
        mContext = context;
        mStock = stock;
        mPositions = positions;
        mPortfolioIndex = portfolioIndex;
        // Sets up the shared formatter, the gain colours and the labels once, so binding each row
        // needs no lookups.
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(3);
        mColorGreen = PreferenceUtils.getStockColorGreen(context);
        mColorRed = PreferenceUtils.getStockColorRed(context);

        if (mContext != null) {
            mApp = (MyStocksApplication) mContext.getApplicationContext();
        }

        // The context must be an ActivityMainStocks, or this cast throws a ClassCastException.
        mActivity = (ActivityMainStocks) context;

        if (this.mContext != null) {
            stringBuy = mContext.getResources().getString(R.string.string_buy);
            stringSell = mContext.getResources().getString(R.string.string_sell);
            stringShortSell = mContext.getResources().getString(R.string.string_short_sell);
            stringShortCover = mContext.getResources().getString(R.string.string_short_cover);
            stringDividend = mContext.getResources().getString(R.string.string_dividend);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        ViewHolder holder = null;

        if (viewType == TYPE_ITEM) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.portfoliopositionrow, viewGroup, false);

            holder = new ViewHolder(itemView, viewType);
        }
        // Returns null for any viewType other than TYPE_ITEM.
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, List<Object> payloads) {
        // A payload whose first element is a PortfolioPosition redraws the row from that object
        // and skips the list lookup; anything else, including no payload, gets a full bind.
        if (payloads == null || payloads.isEmpty() || !(payloads.get(0) instanceof PortfolioPosition)) {
            // perform full update
            super.onBindViewHolder(holder, position, payloads);
            return;
        } else {
            // the first payload is a PortfolioPosition, so perform partial update
            final PortfolioPosition object = (PortfolioPosition) payloads.get(0);
            if (object != null)
                setItemData((ViewHolder) holder, object);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (holder.holderId == 1) {
            // getItem gives null for a position past the end of the list, and that row is then
            // left as it is.
            PortfolioPosition temp = getItem(position);
            if (temp != null)
                setItemData((ViewHolder) holder, temp);
        }
    }

    private PortfolioCurrencyInfo getPortfolioCurrencyInfo(){
        // Without the application object there is no currency info, and setItemData then asks for
        // the converted average price and skips dividend conversion.
        if (mApp != null)
            return mApp.getPortfolioCurrencyInfo(mPortfolioIndex);
        return null;
    }

    private void setItemData(ViewHolder holder, PortfolioPosition pPosition) {
        if (holder == null || pPosition == null)
            return;

        PortfolioCurrencyInfo info = getPortfolioCurrencyInfo();
        String mainCurrencySymbol = "";

        if (pPosition.mainCurrencySymbol != null)
            mainCurrencySymbol = " " + pPosition.mainCurrencySymbol;

        // When currency info is missing the average price is requested as if conversion were
        // required.
        Double avPrice = pPosition.getAveragePrice(info != null ? info.conversionIsRequired() : true);

        if (holder.buySell != null){
            String buySell = "-";
            // Codes other than B, S, SS, SB and D, or a null type, leave the label as "-".
            if (pPosition.type != null) {
                if (pPosition.type.equals("B"))
                    buySell = stringBuy;
                else if (pPosition.type.equals("S"))
                    buySell = stringSell;
                else if (pPosition.type.equals("SS"))
                    buySell = stringShortSell;
                else if (pPosition.type.equals("SB"))
                    buySell = stringShortCover;
                else if (pPosition.type.equals("D"))
                    buySell = stringDividend;
            }
            holder.buySell.setText(buySell);
        }

        // A dividend row hides the price, value and gain fields with INVISIBLE, so they keep their
        // space; their text is still set below.
        if ("D".equals(pPosition.type)) {
            if (holder.qty_price != null)
                holder.qty_price.setVisibility(View.INVISIBLE);
            if (holder.buyValueTotal != null)
                holder.buyValueTotal.setVisibility(View.INVISIBLE);
            if (holder.gain != null)
                holder.gain.setVisibility(View.INVISIBLE);
        }
        else {
            if (holder.qty_price != null)
                holder.qty_price.setVisibility(View.VISIBLE);
            if (holder.buyValueTotal != null)
                holder.buyValueTotal.setVisibility(View.VISIBLE);
            if (holder.gain != null)
                holder.gain.setVisibility(View.VISIBLE);
        }

        if (holder.qty_price != null){
            String text = "-";
                // A non-zero quantity, including a negative one, shows the price with up to 3
                // decimals; for example 10 at 12.5 with symbol "$" shows "10 x 12.5 $".
                if (pPosition.quantity != 0 && avPrice != null) {
                        nf.setMaximumFractionDigits(3);
                        text = pPosition.quantity + " x " + nf.format(avPrice) + mainCurrencySymbol;
                }
            holder.qty_price.setText(text);
        }

        // value (quantity x price) always in main currency
        nf.setMaximumFractionDigits(2);
        if (holder.buyValueTotal != null){
            String text = "-";
            // The total is shown only when both quantity and average price are positive; for
            // example 10 x 12.5 shows "125 $".
            if (pPosition.quantity > 0 && avPrice != null && avPrice > 0) {
                Double totalInMainCurrency = pPosition.quantity * avPrice;
                text = nf.format(totalInMainCurrency) + mainCurrencySymbol;
            }
            holder.buyValueTotal.setText(text);
        }

        // gain
        if (holder.gain != null){
            String text = "";
            // A zero gain leaves the text empty and does not change the text colour.
            if (pPosition.gain != 0){
                text = nf.format(pPosition.gain) + mainCurrencySymbol;

                String strGainPercentage = null;
                if (pPosition.gainPercentage != 0)
                    strGainPercentage = (nf.format(pPosition.gainPercentage));

                // NumberFormat already puts a minus sign on negative values, so the startsWith
                // checks add a sign only where it is missing; for example gain 4.5 at 2% shows
                // "+4.5 $ (+2%)" in green, and -4.5 at -2% shows "-4.5 $ (-2%)" in red.
                if (pPosition.gain > 0) {
                    if (!text.startsWith("+"))
                        text = "+" + text;
                    if (strGainPercentage != null && !strGainPercentage.startsWith("+"))
                        strGainPercentage = "+" + strGainPercentage;
                    holder.gain.setTextColor(mColorGreen);
                }
                else if (pPosition.gain < 0) {
                    if (!text.startsWith("-"))
                        text = "-" + text;
                    if (strGainPercentage != null && !strGainPercentage.startsWith("-"))
                        strGainPercentage = "-" + strGainPercentage;
                    holder.gain.setTextColor(mColorRed);
                }

                if (strGainPercentage != null)
                    text = text + " (" + strGainPercentage + "%)";
            }
            holder.gain.setText(text);
        }

        // dividend gain
        if (holder.dividendGain != null) {
            String strDividendgain = "";
            if (pPosition.dividendGain != 0){
                Double dividendGain = pPosition.dividendGain;
                // Only the dividend amount is converted to the main currency here; the gain above
                // is shown as stored in the position.
                if (info != null && info.conversionIsRequired()){
                    dividendGain = info.GetValueInMainCurrency(dividendGain);
                }

                strDividendgain = nf.format(dividendGain) + mainCurrencySymbol;
                String strPercentage = null;

                if (pPosition.dividendGainPercentage != 0)
                    strPercentage = (nf.format(pPosition.dividendGainPercentage));

                // Only a positive dividend gain gets a "+" sign and the green colour.
                if (pPosition.dividendGain > 0) {
                    if (!strDividendgain.startsWith("+"))
                        strDividendgain = "+" + strDividendgain;
                    if (strPercentage != null && !strPercentage.startsWith("+"))
                        strPercentage = "+" + strPercentage;
                    holder.dividendGain.setTextColor(mColorGreen);
                }

                if (strPercentage != null)
                    strDividendgain = strDividendgain + " (" + strPercentage + "%)";
            }
            holder.dividendGain.setText(strDividendgain);
        }

        // date
        if (holder.buyDate != null){
            String text = "-";
            Date operationDate = pPosition.operationDate;
            if (operationDate != null) {
                // The date is wrapped in parentheses, and "-" is shown when there is no operation
                // date.
                text = "(" + DateUtils.getMediumFormatDate(mContext, operationDate, false) + ")";
            }
            holder.buyDate.setText(text);
        }

        // notes
        if (holder.notes != null) {
            // Empty or null notes use GONE, so the row takes no space for them.
            if (pPosition.notes != null && pPosition.notes.length() > 0) {
                holder.notes.setVisibility(View.VISIBLE);
                holder.notes.setText(pPosition.notes);
            }
            else {
                holder.notes.setVisibility(View.GONE);
            }
        }
    }

    public void SetOnDeleteItemClickListener(final OnDeleteItemClickListener itemDeleteClickListener) {
        mDeleteItemClickListener = itemDeleteClickListener;
    }

    public void SetOnItemClickListener(final OnItemClickListener clickListener) {
        mItemClickListener = clickListener;
    }

    /**
     * A sell can always be removed. For any other row, it sums B quantities minus S quantities
     * over every other row and allows removal when the sum is not negative. For example, with B
     * 10, S 5, B 3, removing the B 3 leaves 10 - 5 = 5, so it is allowed, while removing the B 10
     * leaves 3 - 5 = -2, so it is refused. SS, SB and D rows do not count toward the sum, and a
     * position past the end of the list returns false.
     */
    public boolean canDeletePortfolioPosition(int position){
        PortfolioPosition temp = getItem(position);
        if (temp != null) {
            if (temp.type != null && temp.type.equals("S"))
                return true;
            else {
                int shares = 0;
                for (int i = 0; i < getItemCount(); i++){
                    if (i != position){
                        // If the row's own type is null nothing is added, so the sum stays 0 and
                        // removal is allowed.
                        if (temp.type != null){
                            PortfolioPosition other = getItem(i);
                            if (other != null){
                                if (other.type != null && other.quantity != 0) {
                                    if (other.type != null && other.type.equals("S")) {
                                        shares -= other.quantity;
                                    }
                                    else if (other.type != null && other.type.equals("B")) {
                                        shares += other.quantity;
                                    }
                                }
                            }
                        }
                    }
                }
                if (shares >= 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns null for positions at or past the end of the list instead of throwing.
     */
    public PortfolioPosition getItem(int position){
        if (position < mPositions.size())
            return mPositions.get(position);
        return null;
    }

    public void deleteItem(int position) {
        // Removes from the shared list and tells RecyclerView to animate only that row.
        if (mPositions != null && position < mPositions.size()) {
            mPositions.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void restoreItem(PortfolioPosition item, int position) {
        if (mPositions != null) {
            // The position must be between 0 and the current size, or ArrayList.add throws.
            mPositions.add(position, item);
            notifyItemInserted(position);
        }
    }

    /**
     * This only swaps the references and sends no notification, so the caller has to refresh the
     * view after it.
     */
    public void setPositions(ArrayList<PortfolioPosition> positions, Stock stock) {
        mStock = stock;
        if (positions != mPositions)
            mPositions = positions;
    }

    @Override
    public int getItemCount() {
        // With no list the adapter reports zero rows.
        return mPositions == null ? 0 : mPositions.size();
    }
}
