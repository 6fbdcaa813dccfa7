/*
 * Shows a list of FeedEntry items as rows with a title, publish date and description. Each
 * TYPE_ITEM holder sets up its row click when it is created, and each click reports the row's
 * adapter position to an optional OnItemClickListener. The entry list is the caller's own list,
 * read at bind time.
 */
package it.lanrira;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

public class FeedListAdapter extends BaseRecyclerViewAdapter<FeedListAdapter.ViewHolder>
{
	
    private ArrayList<FeedEntry> feedEntries;
    private OnItemClickListener mItemClickListener = null;

	// Interfaccia per il rilevamento del click
	// Deve essere implementata dall'ogetto che istanzia 
	public interface OnItemClickListener 
    {
        /**
         * The code argument is always 0 for the row clicks raised by this adapter.
         */
        void onItemClick(View view, int code, int position);
    }
	public FeedListAdapter(Context context, int colorId, ArrayList<FeedEntry> stkFeeds)
	{
        feedEntries = stkFeeds;
	}

    /**
	 * Registra un callback da invocare al click di un elemento 
	 * @param listener OnItemClickListener
	 */
	public void SetOnItemClickListener(@Nullable OnItemClickListener listener)
    {
        // Passing null turns off click reporting. Rows stay clickable, but clicks do nothing.
        this.mItemClickListener = listener;
    }

    public FeedEntry getItem(int position)
    {
        // Returns null for a null list or a position at or past its end.
        if (feedEntries!=null && position<feedEntries.size())
            return feedEntries.get(position);
        return null;
    }

	@Override 
    public int getItemCount() {
		return (feedEntries!=null?feedEntries.size():0);
	}

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        TextView publishDate;
        TextView description;
        int holderId;

        public ViewHolder (View itemView, int viewType)
        {
            super(itemView);
            if (viewType==TYPE_ITEM) {
                holderId = 1;
                title = itemView.findViewById(R.id.feedRow_title);
                publishDate = itemView.findViewById(R.id.feedRow_publishdate);
                description = itemView.findViewById(R.id.feedRow_description);

                itemView.setClickable(true);
                itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = getAbsoluteAdapterPosition();
                            // The click is ignored while the holder has no valid adapter position,
                            // for example during a removal animation.
                            if (position==RecyclerView.NO_POSITION) return;
                            if (mItemClickListener!=null) {
                                mItemClickListener.onItemClick(view, 0, position);
                            }
                        }
                    }
                );
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
	{
        View rowView;
        ViewHolder viewHolder= null;
        // Only TYPE_ITEM inflates feedrow. Any other type returns null.
        if (viewType==TYPE_ITEM) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            rowView = layoutInflater.inflate(R.layout.feedrow, parent, false);
            viewHolder = new ViewHolder(rowView, viewType);
        }

        return viewHolder;

	}

	@Override
    public void onBindViewHolder (ViewHolder myViewHolder, int position)
	{

        // Holders of other types have a holderId of 0 and no text views, so they are not bound.
        if (myViewHolder.holderId==1)
        {
            // The list is indexed directly here, without the bounds check that getItem does.
            FeedEntry entry = feedEntries.get(position);
            if (entry!=null)
            {
                myViewHolder.title.setText(entry.title);
                Date publishDate = entry.publishDate;
                // Blanking the text when there is no date stops a recycled row from keeping a
                // previous entry's date.
                if (publishDate!=null)
                    myViewHolder.publishDate.setText(publishDate.toLocaleString());
                else
                    myViewHolder.publishDate.setText("");
                myViewHolder.description.setText(entry.description);
            }
        }
    }


}
