package it.lanrira;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * Feed entries for one stock, with its Yahoo and Google tickers. serialVersionUID stays 1, so if
 * the fields change, copies serialized earlier may no longer read back.
 */
public class FeedCollection implements Iterable<FeedEntry>, Serializable
{
	private static final long serialVersionUID = 1L;
	public ArrayList<FeedEntry> feedList = new ArrayList<>();
	public String yahooTicker;
	public String googleTicker;
	public FeedCollection(String yahooTicker, String googleTicker)
	{
		// This replaces the list the field initializer already created.
		feedList = new ArrayList<>();
		this.yahooTicker = yahooTicker;
		this.googleTicker = googleTicker;
	}
	/**
	 * get an entry at index
	 * @param pos index
	 * @return FeedEntry
	 */
	public FeedEntry get(int pos) 
	{
		// Returns null rather than throwing when pos is at or past the end.
		if (feedList.size()>pos)
			return feedList.get(pos);
		return null;
	}
	@Override
	public Iterator<FeedEntry> iterator() {
		return feedList.iterator();
	}
	/**
	 * Feed entry list size
	 * @return size
	 */
	public int size()
	{
		return feedList.size();
	}
	/**
	 * add an FeedEntry to list
	 * @param newfeed FeedEntry
	 */
	public void add(FeedEntry newfeed)
	{
		// Null entries are dropped here. sort() still tolerates nulls.
		if (newfeed!=null)
            feedList.add(newfeed);
    }
	/**
	 * true if list is empty
	 * @return true if list is empty
	 */
	public boolean isEmpty()
	{
		return feedList.isEmpty();
	}
	/**
	 * remove all entries
	 */
	public void clear()
	{
		feedList.clear();
	}

    /**
     * sort feeds in descending order (newer first)
     */
    public void sort()
    {
        if (feedList==null) return;
        // The lock only excludes code that also synchronizes on feedList. add and clear here do
        // not.
        synchronized(feedList)
        {
            Collections.sort(feedList, new Comparator<FeedEntry>() {
                @Override
                public int compare(FeedEntry fOne, FeedEntry fTwo) {

                    // Null entries, and entries without a date, sort last. The rest are ordered by
                    // date, later before earlier.
                    if (fOne == null && fTwo == null) return 0;
                    else if (fOne == null && fTwo != null) return 1;
                    else if (fOne != null && fTwo == null) return -1;

                    // newest first
                    Date publishDate = fOne.publishDate;
                    // Date.compareTo returns -1, 0 or 1, so multiplying by -1 reverses the order
                    // without overflow.
                    return (publishDate == null && fTwo.publishDate == null) ? 0 :
                            (publishDate == null && fTwo.publishDate != null) ? 1 :
                                    (publishDate != null && fTwo.publishDate == null) ? -1 :
                                            publishDate.compareTo(fTwo.publishDate) * -1;

                }
            });
        }
    }
}
