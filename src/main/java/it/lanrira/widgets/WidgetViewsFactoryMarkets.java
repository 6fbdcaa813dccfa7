/*
 * Serves rows for WidgetMarkets. onCreate loads the shared WidgetMarkets.mStocks from "myMarkets"
 * if it is null and uses that list. onDataSetChanged re-reads the static field, so a list the
 * provider replaces appears on the next data refresh.
 */
package it.lanrira.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.lanrira.AlarmUpdateQuotesReceiver;

public class WidgetViewsFactoryMarkets extends WidgetViewsFactoryBase {
	public WidgetViewsFactoryMarkets(Context ctxt, Intent intent) {
        super(ctxt, intent);
	}

	@Override
	public void onCreate() {
        Log.d("WidgetViewsFactoryMarkets", "onCreate");

        if (WidgetMarkets.mStocks == null) {
            WidgetMarkets.mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(ctxt, "myMarkets", false);
        }

        mStocks = WidgetMarkets.mStocks;
	}
	@Override
	public void onDataSetChanged() {
        Log.d("WidgetViewsFactory", "onDataSetChanged");
        mStocks = WidgetMarkets.mStocks;
	}

    @Override
    public int getSelectedTab() {
        return 1;
	}
}
