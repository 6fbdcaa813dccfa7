/*
 * Serializable, iterable list of update requests that is carried in an intent and processed in
 * order by the update service.
 */
package it.lanrira;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DailyQuoteUpdateServiceDataCollection implements Iterable<DailyQuoteUpdateServiceData>, Serializable
{
	private static final long serialVersionUID = 1L;

	public List<DailyQuoteUpdateServiceData> dataList;
	
	public DailyQuoteUpdateServiceDataCollection()
	{
		dataList = new ArrayList<DailyQuoteUpdateServiceData>();	
	}
	
	public void add(DailyQuoteUpdateServiceData dailyQuoteUpdateServiceDataItem)
	{
		// Null items are silently dropped, so the service never receives null entries added
		// through this method.
		if (dataList != null && dailyQuoteUpdateServiceDataItem != null) dataList.add(dailyQuoteUpdateServiceDataItem);
	}
	
	public void clear()
	{
		if (dataList != null) dataList.clear();
	}
	
	public boolean isEmpty()
	{
		// A null list counts as empty, so the service treats it as nothing to update.
		if (dataList != null) 
			return dataList.isEmpty();
		else 
			return true;
	}

	@Override
	public Iterator<DailyQuoteUpdateServiceData> iterator() {
		return dataList.iterator();
	}
	
	public int size()
	{
		if (dataList != null) 
			return dataList.size();
		else 
			return 0;
	}	
}
