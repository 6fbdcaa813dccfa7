/*
 * Serves rows for WidgetFutures. onCreate loads the shared WidgetFutures.mStocks from "myFutures"
 * if it is null and uses that list. onDataSetChanged re-reads the static field, so a list the
 * provider replaces appears on the next data refresh.
 */
package it.lanrira.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.lanrira.AlarmUpdateQuotesReceiver;

public class WidgetViewsFactoryFutures extends WidgetViewsFactoryBase {
	public WidgetViewsFactoryFutures(Context ctxt, Intent intent) {
        super(ctxt, intent);
	}

	@Override
	public void onCreate() {
        Log.d("WidgetViewsFactoryFutures", "onCreate");

        if (WidgetFutures.mStocks == null) {
            WidgetFutures.mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(ctxt, "myFutures", false);
        }
        mStocks = WidgetFutures.mStocks;
	}
	@Override
	public void onDataSetChanged() {
        Log.d("WidgetViewsFactory", "onDataSetChanged");
        mStocks = WidgetFutures.mStocks;
	}

    @Override
    public int getSelectedTab() {
        return 5;
	}

}
