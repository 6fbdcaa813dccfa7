/*
 * Shows a list of stocks in a RecyclerView, one row per stock with its name, ticker and exchange.
 * The constructor keeps the given list, and getItemCount and getItem read it. onCreateViewHolder
 * inflates a row only for the item view type. Each row's click handler reports the clicked
 * position to the listener set through SetOnItemClickListener.
 */
package it.lanrira;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class NewStockListAdapter extends BaseRecyclerViewAdapter<NewStockListAdapter.ViewHolder> {
    private OnItemClickListener mItemClickListener = null;


    private  ArrayList<Stock> mStocks;

    public  void  SetOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener=listener;
    }


    public interface   OnItemClickListener {
        void onItemClick(View v,int pos,int section);
    }

    /**
     * Returns null when there is no list or pos is at or past its end, so callers must check the
     * result.
     */
    public  Stock   getItem(int pos) {
        if (mStocks==null) return null;
        if (pos<mStocks.size())
            return (mStocks.get(pos));
        return null;
    }
    @Override
    public int getItemCount() {
        if (mStocks==null) return 0;
        return (mStocks.size());
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // holderId 1 marks a holder built for an item row; only those have their text views looked
        // up.
        if (holder.holderId == 1) {
            final Stock s=getItem(position);
            if (s!=null) {
                holder.name.setText(s.name);
                holder.ticker.setText(s.ticker);
                holder.exch.setText(s.exch);
            }

        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder=null;

        // Any other view type yields no holder.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stocksearchrow, parent, false);

            holder = new ViewHolder(view, viewType);
        }

        return holder;
    }



    public class ViewHolder  extends RecyclerView.ViewHolder {
        TextView name;
        TextView ticker;
        TextView exch;
        int holderId;


        public ViewHolder(View view,int viewType) {

            super(view);
            if (viewType == TYPE_ITEM) {
                holderId=1;
                name = (TextView) view.findViewById(R.id.stocksearchrow_name);
                ticker = (TextView) view.findViewById(R.id.stocksearchrow_tickerName);
                exch = (TextView) view.findViewById(R.id.stocksearchrow_tickerExch);


                view.setClickable(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = getAbsoluteAdapterPosition();
                        // A row being removed or not yet laid out has no position, and the click
                        // is dropped.
                        if (pos == RecyclerView.NO_POSITION) return;
                        if (mItemClickListener != null) {
                            // The position goes in the third argument and the second is always 0.
                            mItemClickListener.onItemClick(view,0, pos);
                        }
                    }
                });
            }


        }

    }

    public NewStockListAdapter(Context context,int resource, ArrayList<Stock> stocks)  {

        // The same list object is kept, so changes made to it later appear once the adapter is
        // notified.
        mStocks=stocks;
    }

}
