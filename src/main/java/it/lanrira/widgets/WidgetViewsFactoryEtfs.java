/*
 * Serves rows for WidgetEtfs. onCreate loads the shared WidgetEtfs.mStocks from "myETFs" if it is
 * null and uses that list. onDataSetChanged re-reads the static field, so a list the provider
 * replaces appears on the next data refresh.
 */
package it.lanrira.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.lanrira.AlarmUpdateQuotesReceiver;

public class WidgetViewsFactoryEtfs  extends WidgetViewsFactoryBase {
	public WidgetViewsFactoryEtfs(Context ctxt, Intent intent) {
        super(ctxt, intent);
	}

	@Override
	public void onCreate() {
        Log.i("WidgetViewsFactoryEtfs", "onCreate");

        if (WidgetEtfs.mStocks == null) {
            WidgetEtfs.mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(ctxt, "myETFs", false);
        }
        mStocks = WidgetEtfs.mStocks;
	}
	@Override
	public void onDataSetChanged() {
        Log.d("WidgetViewsFactory", "onDataSetChanged");
        mStocks = WidgetEtfs.mStocks;
	}

    @Override
    public int getSelectedTab() {
        return 3;
	}
}
