/*
 * Keeps an ordered list of quotes, with accessors that return null or 0 instead of failing on a
 * missing list or a position past the end, plus date sorting, duplicate-date removal and a min/max
 * lookup over a date window. getValuesRange stops at the first quote after the end date, so it
 * gives complete results only when the list is in ascending date order, as sort produces. The list
 * field is public and sortAndRemoveDuplicateDates replaces it with a new list, so outside
 * references to the old list are not updated.
 */
package it.lanrira;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class QuoteCollection implements Iterable<Quote>, Serializable {
	private static final long serialVersionUID = 1L;
	
	public List<Quote> quoteList = new ArrayList<>();
	
	public QuoteCollection()
	{
		this.quoteList = new ArrayList<>();
	}
		
	public void add(Quote quote)
	{
		// Quotes without a date are dropped without notice; addAll below inserts the given
		// collection without this filter.
		if(this.quoteList != null && quote != null && quote.date != null)
			this.quoteList.add(quote);
	}
	
	public void addAll(Collection<Quote> quotes)
	{
		if(this.quoteList != null && quotes != null)
			this.quoteList.addAll(quotes);
	}

	public void clear()
	{
		if(this.quoteList != null)
			this.quoteList.clear();
	}
	
	public Quote first()
	{
		if(this.quoteList != null && this.quoteList.size() > 0)
			return this.quoteList.get(0);
		return null;
	}
	
	public Quote get(int pos)
	{
		if(this.quoteList != null && this.quoteList.size() > pos )
			return this.quoteList.get(pos);
		return null;		
	}
	
	/**
	 * Only dates strictly between startDate and endDate count, and the result is {min, max}, or
	 * {0, 0} when nothing matches. Example: values 10, 12, 8, 15, 9 on days 1 to 5 with start day
	 * 1 and end day 5 consider days 2 to 4 and return {8, 15}.
	 */
	public double[] getValuesRange(Date startDate, Date endDate)
	{
		double max = 0;
		double min = 0;
		boolean found = false;
		if(this.quoteList != null)
		{
			for(Quote q : this.quoteList)
			{
				if(q.date.after(endDate))
					break;
				if(q.date.after(startDate) && q.date.before(endDate))
				{
					if(q.value > max)
						max = q.value;
					// found makes the first matching value seed min, since min starts at 0 and
					// would otherwise stay below every positive value.
					if(!found || q.value < min)
						min = q.value;
					found = true;
				}
			}
		}
		return new double[]{min,max};
	}
	
	public boolean isEmpty()
	{
		if(quoteList != null)
			return quoteList.isEmpty();
		return true;
	}
	
	@Override
	public Iterator<Quote> iterator() {
		return this.quoteList.iterator();
	}
	
	public Quote last()
	{
		if(this.quoteList != null && this.quoteList.size() > 0)
			return this.quoteList.get(this.quoteList.size()-1);
		return null;
	}
	
	public int size()
	{
		if(this.quoteList != null)
			return this.quoteList.size();
		return 0;
	}
	
	public void sort()
	{
		if(this.quoteList == null) return;

        // Locks on the list itself, the same monitor sortAndRemoveDuplicateDates uses.
        synchronized(this.quoteList) {
		    Collections.sort(this.quoteList, new Comparator<Quote>() {
		        @Override
		        public int compare(final Quote a, final Quote b) {
                    // Null quotes, then quotes with null dates, sort first; the rest are in
                    // ascending date order.
                    if(a == null && b == null) return 0;
                    if(a == null && b != null) return -1;
                    if(a != null && b == null) return 1;

                    if(a.date == null && b.date == null) return 0;
                    if(a.date == null && b.date != null) return -1;
                    if(a.date != null && b.date == null) return 1;

                    return a.date.compareTo(b.date);
		        }
		    });
        }
	}

    public void sortAndRemoveDuplicateDates()
    {
        if(this.quoteList == null) return;

        List<Quote> nl = new ArrayList<>();
        synchronized(this.quoteList) {
            // keeps only the first of consecutive quotes sharing the same date
            long previousTime = 0;
            for(Quote q : this.quoteList)
            {
                // Each time is compared only with the last kept time, so equal dates are collapsed
                // only when they are adjacent, as they are after sort(). Null quotes and quotes
                // without a date are dropped too.
                if(q != null && q.date != null && q.date.getTime() != previousTime)
                {
                    previousTime = q.date.getTime();
                    nl.add(q);
                }
            }
	    }
        // The swap happens after the lock is released, and the new list is a different monitor for
        // later calls.
        this.quoteList = nl;
    }
	
	public QuoteCollection clone()
	{
		// Deep copy: each non-null quote is cloned, and add drops any clone that has no date.
		QuoteCollection nc = new QuoteCollection();
		
		if(this.quoteList != null) {
			for (Quote q : this.quoteList) {
				if (q != null)
					nc.add(q.clone());
			}
		}
		
		return nc;
	}

}
