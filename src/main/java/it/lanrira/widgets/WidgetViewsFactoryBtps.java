/*
 * Serves rows for WidgetBtps. onCreate loads the shared WidgetBtps.mStocks from "myBTPs" if it is
 * null and uses that same list. onDataSetChanged re-reads the static field, so a list the provider
 * has replaced appears on the next data refresh.
 */
package it.lanrira.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.lanrira.AlarmUpdateQuotesReceiver;

public class WidgetViewsFactoryBtps extends WidgetViewsFactoryBase {

    public WidgetViewsFactoryBtps(Context ctxt, Intent intent) {
        super(ctxt, intent);
	}

	@Override
	public void onCreate() {
        Log.d("WidgetViewsFactoryBtps", "onCreate");

        if (WidgetBtps.mStocks == null) {
            WidgetBtps.mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(ctxt, "myBTPs", false);
        }
        mStocks = WidgetBtps.mStocks;
	}
	@Override
	public void onDataSetChanged() {
        Log.d("WidgetViewsFactory", "onDataSetChanged");
        mStocks = WidgetBtps.mStocks;
	}

    @Override
    public int getSelectedTab() {
        return 6;
	}
}
