package it.lanrira;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.lanrira.utils.PreferenceUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Lists one dated gain per Quote, showing the value in green or red.
 */
public class PortfolioGainListAdapter extends BaseRecyclerViewAdapter<PortfolioGainListAdapter.ViewHolder>  {

    private ArrayList<Quote> mPositions;
    private String mCurrency;
    private SimpleDateFormat mDateFormat;
    private NumberFormat nf;
    private int mColorGreen;
    private int mColorRed;
    // Show the right row for available data
    // 1: normal row

    private OnItemClickListener mItemClickListener = null;

    // Provide reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder  {
        int holderId;
        TextView value;
        TextView name;

        /**
         * Only type 1 looks up its views. For any other type, name and value stay null and
         * holderId stays 0, and onBindViewHolder skips such holders.
         */
        public ViewHolder(View v, int viewType) {
            super(v);

            if (viewType==TYPE_ITEM) {
                holderId=1;

                name = (TextView) v.findViewById(R.id.gainRow_name);
                value = (TextView) v.findViewById(R.id.gainRow_value);

                // the gain rows are not clickable
                v.setClickable(false);
            }
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public PortfolioGainListAdapter(Context context, int maxPositionRows, SimpleDateFormat dateFormat, String Currency, ArrayList<Quote> positions) {
        this.mPositions = positions;
        this.mDateFormat = dateFormat;
        this.mCurrency=Currency;
        // Uses default-locale formatting capped at two decimals, so 1234.567 reads "1,234.57" in
        // an English locale.
        nf=NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        mColorGreen= PreferenceUtils.getStockColorGreen(context);
        mColorRed=PreferenceUtils.getStockColorRed(context);
    }

    /**
     * Define the listener which needs to be called when view is clicked
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position, int attributeId);
    }

    /**
     * Setter for listener
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Positions past the end give null instead of throwing.
     */
    public Quote getItem(int position)
    {
        if(position < mPositions.size())
            return mPositions.get(position);
        else
            return null;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return (mPositions != null) ? mPositions.size() : 0;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        ViewHolder vh = null;
        View v = null;

        // Only view type 1 is inflated; any other type returns null.
        if (viewType == TYPE_ITEM) {
            // create a new view
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.portfoliogainlistrow, parent, false);
            vh = new ViewHolder(v, viewType);
        }

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        if(holder.holderId==1) {
            Quote position_data = getItem(position);

            // Set the correct value in the correct bar.
            String currencyExtra="";

            // The currency is appended after a space, e.g. "12.5 EUR".
            if(this.mCurrency!=null)
                currencyExtra=" "+this.mCurrency;

            // if you add a row dynamically invalid position
            if (position_data != null) {
                if (holder.name != null) {
                    String date = "-";
                    if(position_data.date!=null)
                    {
                        date = mDateFormat.format(position_data.date);
                    }
                    holder.name.setText(date);
                }

                if(holder.value!=null)
                {
                    String gainTxt="";

                    // A null value leaves the text empty.
                    if(position_data.value!=null)
                    {
                        gainTxt=nf.format(position_data.value) + currencyExtra;
                        // Positive values get an explicit "+". Negatives already carry
                        // NumberFormat's minus, so the check keeps the sign from doubling. Zero
                        // gets no sign and no colour change.
                        if(position_data.value>0)
                        {
                            if(!gainTxt.startsWith("+"))
                                gainTxt="+"+gainTxt;

                            holder.value.setTextColor(mColorGreen);
                        }
                        else if(position_data.value<0)
                        {
                            if(!gainTxt.startsWith("-"))
                                gainTxt="-"+gainTxt;

                            holder.value.setTextColor(mColorRed);
                        }
                    }

                    holder.value.setText(gainTxt);
                }
            }
        }
    }
}
