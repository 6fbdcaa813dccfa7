/*
 * Binds a list of Stock objects to RecyclerView rows that show name, ticker, exchange, last value,
 * change, percentage change, quote time and an alert icon, with up and down colors read from
 * preferences. Only view type 1 gets a holder, and its rows report clicks through
 * OnItemClickListener with row 0 and the adapter position. The onItem methods edit the shared
 * stock list in place and send the matching RecyclerView notification, so the views stay in step
 * only when changes go through them. A partial bind whose first payload is a Stock draws the row
 * from that object instead of the list entry.
 */
package it.lanrira;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class StockListAdapter extends BaseRecyclerViewAdapter<StockListAdapter.ViewHolder>
{
    public interface OnItemClickListener {
        public void onItemClick(View view, int row, int item);
    }
    /**
     * For itemType 1 it looks up every row view once and wires the click; any other type leaves
     * the views null and holderId at 0, which onBindViewHolder skips.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView name;
        TextView ticker;
        TextView exch;
        TextView circle;
        TextView value;
        TextView valueChange;
        TextView valuePercentageChange;
        TextView dateTime;
        ImageView alert;

        int holderId;
        View view;

        public ViewHolder(View v, int itemType)
        {
            super(v);

            view = v;
            if(itemType == 1) {  //stock list
                holderId = 1;
                name = (TextView)v.findViewById(R.id.mainRow_name);
                ticker = (TextView)v.findViewById(R.id.mainRow_tickerName);
                exch = (TextView)v.findViewById(R.id.mainRow_tickerExch);
                value = (TextView)v.findViewById(R.id.mainRow_tickerValue);
                valueChange = (TextView)v.findViewById(R.id.mainRow_tickerValueChange);
                valuePercentageChange = (TextView)v.findViewById(R.id.mainRow_tickerValuePercentageChange);
                dateTime = (TextView)v.findViewById(R.id.mainRow_datetime);
                alert = (ImageView)v.findViewById(R.id.mainRow_alert);
                circle = v.findViewById(R.id.mainRow_circle);

                v.setClickable(true);
                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Triggers click upwards to the adapter on click
                        int position = getAbsoluteAdapterPosition();
                        // NO_POSITION means the holder is no longer bound to an item, so the click
                        // is dropped.
                        if (position == RecyclerView.NO_POSITION)
                            return;
                        if (mItemClickListener != null)
                            mItemClickListener.onItemClick(v, 0, position);
                    }
                });
            }
        }
    }

    /**
     * The caller's list is stored by reference, so the onItem methods below change that same list.
     */
    protected ArrayList<Stock> mStocks;
    private Alerts mAlerts;
    private OnItemClickListener mItemClickListener = null;

    private int mColorGreen;
    private int mColorRed;

    public StockListAdapter(Context c, int listType, ArrayList<Stock> stocks, Alerts a)
    {
        super();

        mContext = c;
        mStocks = stocks;
        mAlerts = a;

        // Colors are read once here, so a later preference change reaches only a newly built
        // adapter.
        mColorGreen = PreferenceUtils.getStockColorGreen(c);
        mColorRed = PreferenceUtils.getStockColorRed(c);
    }

    private void setItemData(StockListAdapter.ViewHolder holder, Stock stock)
    {
        if(holder == null || stock == null) return;

        QuoteDaily qd = stock.dailyQuote;

        holder.name.setText(stock.name);
        holder.ticker.setText(stock.ticker);
        holder.exch.setText(stock.exch);
        holder.circle.setText(stock.getTickerForCircle());

        // mutate() gives this row its own drawable state, so recoloring one circle does not
        // recolor other rows that share the background resource.
        GradientDrawable gd = (GradientDrawable)holder.circle.getBackground();
        if(gd != null) {
            gd = (GradientDrawable)gd.mutate();
            gd.setColor(Color.GRAY);
        }

        // Without a value the row shows dashes, and any previous alert icon is hidden.
        if(qd == null || qd.value == null) {
            holder.value.setText("-");
            holder.valueChange.setText( "-");
            holder.valuePercentageChange.setText( "-");
            holder.dateTime.setText( "-");
            if(holder.alert != null) holder.alert.setVisibility(View.GONE);
        }else{

            if(qd.value != null) {
                holder.value.setText(qd.value.toString());
            }

            // Holders are recycled, so colors start from the theme foreground and are not carried
            // over from a previous stock.
            int c = AndroidUtils.getThemeForegroundColor(mContext);
            holder.valueChange.setTextColor(c);
            holder.valuePercentageChange.setTextColor(c);

            boolean doUp = false;
            boolean doDown = false;

            // Direction is taken from a leading sign, first on valueChange and then on
            // percentageChange. If neither is signed, valueChange is parsed: "0.35" counts as up,
            // "-0.2" as down, and "0.00" as neither, which keeps the theme color and a gray
            // circle.
            if(qd.valueChange != null && qd.valueChange.startsWith("+")) doUp = true;
            else if(qd.percentageChange != null && qd.percentageChange.startsWith("+")) doUp = true;

            if(qd.valueChange != null && qd.valueChange.startsWith("-")) doDown = true;
            else if(qd.percentageChange != null && qd.percentageChange.startsWith("-")) doDown = true;

            if(!doUp && !doDown && qd.valueChange != null)
            {
                Double d = DataUtils.safeParseDouble(qd.valueChange);
                if(d != null) {
                    if(d > 0) doUp = true;
                    if(d < 0) doDown = true;
                }
            }

            // The circle is recolored only in this block, so when valueChange is empty it stays
            // gray even with a signed percentage.
            if(qd.valueChange != null && !qd.valueChange.isEmpty()) {
                holder.valueChange.setText(qd.valueChange);
                if(doUp) {
                    holder.valueChange.setTextColor(mColorGreen);
                    holder.valuePercentageChange.setTextColor(mColorGreen);

                    if(gd != null) gd.setColor(mColorGreen);
                }else{
                    if(doDown) {
                        holder.valueChange.setTextColor(mColorRed);
                        holder.valuePercentageChange.setTextColor(mColorRed);
                        if(gd != null) gd.setColor(mColorRed);
                    }
                }
            }

            if(qd.percentageChange != null && !qd.percentageChange.isEmpty()) {

                // The "%" is appended to the model string itself, so later binds see it and do not
                // add it again. Example: "+1.2" is stored as "+1.2%" and shown as "(+1.2%)".
                if(!qd.percentageChange.trim().endsWith("%"))
                    qd.percentageChange += "%";

                holder.valuePercentageChange.setText("(" + qd.percentageChange + ")");
                if(doUp) {
                    holder.valueChange.setTextColor(mColorGreen);
                    holder.valuePercentageChange.setTextColor(mColorGreen);
                }else {
                    if(doDown) {
                        holder.valueChange.setTextColor(mColorRed);
                        holder.valuePercentageChange.setTextColor(mColorRed);
                    }
                }
            }

            if(qd.date != null)
            {
                // Type "m", compared ignoring case, passes false to getMediumFormatDate; any other
                // type, including null, passes true.
                boolean hmOrMonth = true;
                if(stock.type != null && stock.type.equalsIgnoreCase("m"))
                    hmOrMonth = false;

                String datetimeText = DateUtils.getMediumFormatDate(mContext, qd.date, hmOrMonth);
                holder.dateTime.setText(datetimeText);
            }

            boolean isSetAlert = false;
            if(mAlerts != null){
                // Alerts are keyed by the full ticker, and only one that reports isAlertSet shows
                // the icon.
                Alert alert = mAlerts.get(stock.getFullTicker());
                if(alert != null)
                    isSetAlert = alert.isAlertSet();
            }

            if(isSetAlert && holder.alert != null) {
                holder.alert.setVisibility(View.VISIBLE);

                int[] attribute = new int[] { R.attr.alert_add };
                // Resolves the theme attribute alert_add to a drawable resource; if the theme does
                // not define it, the attribute id itself is the fallback. The TypedArray is
                // recycled right after the read.
                TypedArray array = mContext.getTheme().obtainStyledAttributes(attribute);
                int resId = array.getResourceId(0, R.attr.alert_add);
                array.recycle();

                Drawable d = ResourcesCompat.getDrawable(mContext.getResources(), resId, null);
                holder.alert.setImageDrawable(d);
            }else{
                holder.alert.setVisibility(View.GONE);
            }

        }
    }

    public void SetOnItemClickListener(final StockListAdapter.OnItemClickListener itemClickListener)
    {
        mItemClickListener = itemClickListener;
    }

    public Stock getItem(int i)
    {
        if(mStocks == null || i >= mStocks.size())
            return null;
        return mStocks.get(i);
    }

    @Override
    public int getItemCount()
    {
        return mStocks != null ? mStocks.size() : 0;
    }

    public void onItemAdded(int position, Stock st)
    {
        if(mStocks == null) return;
        if(st == null) return;

        // position must be between 0 and size, or List.add throws.
        mStocks.add(position, st);
        notifyItemInserted(position);
    }

    public void onItemChanged(int position, Stock st)
    {
        if(mStocks == null || position >= mStocks.size()) return;
        if(st == null) return;

        // The entry is replaced in place with remove and add, so one change notification is
        // enough.
        mStocks.remove(position);
        mStocks.add(position, st);
        notifyItemChanged(position);
    }

    public void onItemDeleted(int position)
    {
        if(mStocks == null || position >= mStocks.size()) return;

        mStocks.remove(position);
        notifyItemRemoved(position);
    }

    public void onItemMoved(int from, int to)
    {
        if(to == from) return;
        if(mStocks == null || from >= mStocks.size() || from < 0) return;

        Stock stock = mStocks.get(from);
        if(stock == null) return;

        mStocks.remove(from);
        // to is the slot in the list as it was before the removal, so moving down shifts it left
        // by one. Example: [A,B,C,D] from 1 to 3 removes B, inserts at 2 and gives [A,C,B,D]; from
        // 0 to 4 gives insertPos 3, which equals the new size, so A is appended.
        int insertPos = to;
        if(to > from && to > 0) insertPos--;
        if(insertPos < mStocks.size())
            mStocks.add(insertPos, stock);
        else
            mStocks.add(stock);

        // The target is clamped to the last index, which covers the append case.
        notifyItemMoved(from, Math.min(insertPos, mStocks.size() - 1));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        ViewHolder vh = null;

        // Only viewType 1 gets a holder; any other value returns null.
        if(i == 1)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stocklistrow, viewGroup, false);
            vh = new ViewHolder(view, i);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i, List<Object> payloads) {

        // A payload that is not a Stock falls back to the base class's full bind.
        if(payloads == null || payloads.isEmpty() || !(payloads.get(0) instanceof Stock))
            super.onBindViewHolder(holder, i, payloads);
        else {
            Stock st = (Stock) payloads.get(0);
            if(st != null)
                setItemData(holder, st);
        }

    }

    @Override
    public void onBindViewHolder(StockListAdapter.ViewHolder holder, int i)
    {
        // Holders whose holderId is not 1 are left unbound.
        if (holder.holderId == 1) {
            Stock stock = getItem(i);
            if(stock == null) return;
            if (holder.view != null)
                holder.view.setTransitionName("header_sl" + stock.name);

            setItemData(holder, stock);
        }
    }
}
