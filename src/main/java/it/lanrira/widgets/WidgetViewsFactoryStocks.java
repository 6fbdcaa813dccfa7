/*
 * Feeds the widget's stock tab from one static list on WidgetStocks, shared by all instances:
 * onCreate loads it once under the "myQuotes" name, and later refreshes re-read that shared
 * reference.
 */
package it.lanrira.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.lanrira.AlarmUpdateQuotesReceiver;

public class WidgetViewsFactoryStocks extends WidgetViewsFactoryBase {

	public WidgetViewsFactoryStocks(Context ctxt, Intent i) {
		super(ctxt, i);
	}
	
	@Override
	public int getSelectedTab() {
		return 0;
	}
	
	@Override
    public void onCreate() {
    	Log.d("WidgetViewsFactoryStocks", "onCreate");
    	
    	// Loads only when no earlier instance has filled the shared list.
    	if(WidgetStocks.mStocks == null) {
			WidgetStocks.mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(ctxt, "myQuotes", false);
    	}
    	mStocks = WidgetStocks.mStocks;
    }

	@Override
	public void onDataSetChanged() {
		// Takes whatever list the shared field now holds, without reloading it from storage.
		mStocks = WidgetStocks.mStocks;
	}
}
