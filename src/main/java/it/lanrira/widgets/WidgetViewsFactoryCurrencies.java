/*
 * Serves rows for WidgetCurrencies. onCreate loads the shared WidgetCurrencies.mStocks from
 * "myCurrencies" if it is null and uses that list. onDataSetChanged re-reads the static field, so
 * a list the provider replaces appears on the next data refresh.
 */
package it.lanrira.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.lanrira.AlarmUpdateQuotesReceiver;

public class WidgetViewsFactoryCurrencies extends WidgetViewsFactoryBase {
	public WidgetViewsFactoryCurrencies(Context ctxt, Intent intent) {
        super(ctxt, intent);
	}

	@Override
	public void onCreate() {
        Log.d("WidgetViewsFactoryCurrencies", "onCreate");

        if (WidgetCurrencies.mStocks == null) {
            WidgetCurrencies.mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(ctxt, "myCurrencies", false);
        }
        mStocks = WidgetCurrencies.mStocks;
	}
	@Override
	public void onDataSetChanged() {
        mStocks = WidgetCurrencies.mStocks;
	}

    @Override
    public int getSelectedTab() {
        return 4;
	}
}
