/*
 * Serves rows for WidgetFunds. Like the other row factories, it loads the shared
 * WidgetFunds.mStocks from "myFunds" when that is null and re-reads the field on each data
 * refresh. Unlike them, it adds the quote's date to every row.
 */
package it.lanrira.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import it.lanrira.AlarmUpdateQuotesReceiver;
import it.lanrira.R;
import it.lanrira.Stock;
import it.lanrira.utils.DateUtils;

public class WidgetViewsFactoryFunds extends WidgetViewsFactoryBase {
	public WidgetViewsFactoryFunds(Context ctxt, Intent intent) {
        super(ctxt, intent);
	}

	@Override
	public void onCreate() {
        Log.i("WidgetViewsFactoryFunds", "onCreate");

        if (WidgetFunds.mStocks == null) {
            WidgetFunds.mStocks = AlarmUpdateQuotesReceiver.loadMyStockList(ctxt, "myFunds", false);
        }
        mStocks = WidgetFunds.mStocks;
	}
	@Override
	public void onDataSetChanged() {
        Log.d("WidgetViewsFactory", "onDataSetChanged");
        mStocks = WidgetFunds.mStocks;
	}

    @Override
    public int getSelectedTab() {
        return 2;
	}
	
    @Override
    public RemoteViews getViewAt(int position) {
        // Builds the standard row first, then shows the quote date below it. The date line is
        // hidden when the stock, its daily quote or the quote date is missing, so rows without a
        // date take up no extra space.
        final RemoteViews rv = super.getViewAt(position);
        Stock stock = super.getItem(position);

        if(rv != null) {
            if (stock != null && stock.dailyQuote != null && stock.dailyQuote.date != null) {
                String dateString = DateUtils.getMediumFormatDate(ctxt, stock.dailyQuote.date, false);
                rv.setViewVisibility(R.id.widgetListRow_date, View.VISIBLE);
                rv.setTextViewText(R.id.widgetListRow_date, dateString);
            } else {
                rv.setViewVisibility(R.id.widgetListRow_date, View.GONE);
            }
        }

        return(rv);
    }

}
