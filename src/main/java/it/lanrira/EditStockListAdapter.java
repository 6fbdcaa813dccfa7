/*
 * Backs a reorderable edit list of stocks, where each row shows a name, a ticker, a checkbox and a
 * grip handle. Touching the grip asks the StartDragListener to start a drag. ItemMoveCallback then
 * calls back into onRowSelected, onRowMoved and onRowClear, which highlight the row, reorder the
 * shared mStocks list in place and remove the highlight. Tapping a row or its checkbox writes the
 * checked state straight into the matching Stock, so the caller's list holds both the new order
 * and the selection.
 */
package it.lanrira;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.lanrira.recyclerViewDraggable.ItemMoveCallback;
import it.lanrira.recyclerViewDraggable.StartDragListener;
import it.lanrira.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;

public class EditStockListAdapter extends BaseRecyclerViewAdapter<EditStockListAdapter.ViewHolder>
                              implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * The caller's list is held by reference, not copied, so every reorder, removal and restore
     * here also changes the caller's list.
     */
    private ArrayList<Stock> mStocks;
    private final StartDragListener mStartDragListener;
    /**
     * Replaced in the constructor by the lightened colour, so the gray default never takes effect.
     */
    private int mMovingbackColor=Color.GRAY;

    public EditStockListAdapter(Context context, int colorId, ArrayList<Stock> stocks, StartDragListener dragListener, int colorid)
    {
        mStocks = stocks;
        mStartDragListener = dragListener;
        // same color lighter on the fly
        mMovingbackColor = ColorUtils.lighten(colorid, 0.4f);
    }

    /**
     * Copies the checkbox's current state into the Stock at that position. Nothing happens for a
     * null checkbox or when getItem finds no stock there.
     */
    private void onCheckBoxClicked(CheckBox checkBox, int position)
    {
        if (checkBox==null) return;
        Stock stk = getItem(position);
        if (stk!=null)
            stk.isChecked = checkBox.isChecked();
    }

    /**
     * Returns null instead of throwing when the list is null or the position is at or past the
     * end.
     */
    public Stock getItem(int position)
    {
        if (mStocks!=null && position<mStocks.size())
            return mStocks.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        return (mStocks!=null?mStocks.size():0);
    }


    /**
     * Called when a drag ends, and resets the background that onRowSelected set.
     */
    @Override
    public void onRowClear(RecyclerView.ViewHolder myViewHolder) {
        ViewHolder holder = (ViewHolder) myViewHolder;
        if (holder!=null)
            holder.rowView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Moves one item by swapping neighbours, so the items in between shift by one. For example,
     * moving 1 to 3 swaps (1,2) and then (2,3): the old item 1 ends at 3 and the old items 2 and 3
     * move up to 1 and 2.
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mStocks, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mStocks, i, i - 1);
            }
        }
        // A single move notification matches the one-item move done by the swaps, so RecyclerView
        // animates it without rebinding every row.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(RecyclerView.ViewHolder myViewHolder) {
        ViewHolder holder = (ViewHolder) myViewHolder;
        if (holder!=null)
            holder.rowView.setBackgroundColor(mMovingbackColor);
    }

    public void removeItem(int position) {
        if (mStocks!=null) {
            mStocks.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The restored item is always unchecked. A position past the end is clamped to an append. For
     * example, with 3 items and position 7, the item is added at index 3 and index 3 is notified.
     */
    public void restoreItem(Stock item, int position) {
        if (mStocks!=null && item!=null) {
            item.isChecked = false;
            if (position > mStocks.size()) {
                position = mStocks.size();
                mStocks.add(item);
            } else {
                mStocks.add(position, item);
            }
            notifyItemInserted(position);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder (ViewHolder myViewHolder, int position)
    {
        // Only holders built for TYPE_ITEM have holderId 1. Any other holder has no child views
        // and is left alone.
        if (myViewHolder.holderId==1)
        {
            Stock stk = getItem(position);
            if (stk!=null)
            {
                myViewHolder.nameEdit.setText(stk.name);
                myViewHolder.tickerEdit.setText(stk.ticker);
                myViewHolder.checkBox.setChecked(stk.isChecked);
            }
            // Start a drag whenever the handle view is touched
            if (mStartDragListener!=null) {
                // The listener is replaced on every bind, so it always refers to the holder that
                // is bound now.
                myViewHolder.grip.setOnTouchListener (new View.OnTouchListener () {
                                                         @SuppressLint("ClickableViewAccessibility")
                                                         @Override
                                                         public boolean onTouch (View v, MotionEvent event) {

                                                             if (event.getAction () == MotionEvent.ACTION_DOWN) {
                                                                 mStartDragListener.requestDrag (myViewHolder);
                                                             }

                                                             // Returning false leaves the touch unconsumed, so
                                                             // the grip's normal touch handling still receives
                                                             // it.
                                                             return false;
                                                         }
                                                     }
                );
            }
        }
    }

    @Override
    public EditStockListAdapter.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
    {
        View rowView;
        ViewHolder viewHolder= null;
        // Only TYPE_ITEM gets an inflated row. Any other view type gets null back.
        if (viewType==TYPE_ITEM) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            rowView = layoutInflater.inflate(R.layout.stockeditrow, parent, false);
            viewHolder = new ViewHolder(rowView, viewType);
        }
        return viewHolder;
    }




    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameEdit;
        TextView tickerEdit;
        CheckBox checkBox;
        ImageView grip;
        int holderId;
        private View rowView;

        public ViewHolder (View itemView, int viewType)
        {
            super(itemView);
            rowView = itemView;
            if (viewType==TYPE_ITEM) {
                holderId = 1;
                checkBox = itemView.findViewById(R.id.stockeditRow_check);
                nameEdit = itemView.findViewById(R.id.stockeditRow_EditName);
                tickerEdit = itemView.findViewById(R.id.stockeditRow_EditTickerName);
                grip = itemView.findViewById(R.id.stockeditRow_tickerGrip);


                // A tap on the row body flips the checkbox itself and then saves the new state.
                itemView.setClickable(true);
                itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            int position = getAbsoluteAdapterPosition();
                            // NO_POSITION is reported while the holder is not attached to a valid
                            // adapter position, for example during removal, so the click is
                            // ignored.
                            if (position==RecyclerView.NO_POSITION) return;

                            CheckBox chk = view.findViewById(R.id.stockeditRow_check);
                            if (chk!=null)
                            {
                                chk.setChecked(!chk.isChecked());
                                onCheckBoxClicked(chk, position);
                            }

                        }
                    }
                );
                checkBox.setClickable(true);
                // The CheckBox has already toggled itself by the time this click fires, so this
                // listener only saves the new state and does not flip it again.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAbsoluteAdapterPosition();
                        if (position==RecyclerView.NO_POSITION) return;
                        CheckBox chk = (CheckBox) view;
                        onCheckBoxClicked(chk,  position);
                    }
                });
            }
        }
    }
}
