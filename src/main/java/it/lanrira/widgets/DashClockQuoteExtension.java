/*
 * Publishes one quote to a DashClock extension: the first item of the saved list chosen in
 * preferences, with an up, down or neutral icon and a click intent that opens the main activity on
 * the matching tab. mStock and mDataTypeToShow are shared by the preference loader, the publishing
 * code and an inner broadcast receiver. onInitialize registers that receiver for quote-update
 * broadcasts. Each full-list update of the shown type replaces mStock and republishes, while
 * onUpdateData rereads preferences before publishing.
 */
package it.lanrira.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import it.lanrira.ActivityMainStocks;
import it.lanrira.AlarmUpdateQuotesReceiver;
import it.lanrira.DailyQuoteUpdateServiceData;
import it.lanrira.QuoteDaily;
import it.lanrira.R;
import it.lanrira.Stock;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.DateUtils;

import java.util.ArrayList;

public class DashClockQuoteExtension extends DashClockExtension {
	
	/**
	 * Item currently published; when null, or when it has no daily quote, the extension is
	 * published hidden.
	 */
	private Stock mStock;
	
	private QuotesUpdateReceiver mQuotesReceiver;
	
	/**
	 * Stays null until preferences are first read, which forces the first load to pick a list.
	 */
	private DailyQuoteUpdateServiceData.dataType mDataTypeToShow = null;
	
	/**
	 * Maps a data type to the navigation item id sent as SELECT_TAB; an unmatched type leaves 0.
	 */
	private int getTabToShow(DailyQuoteUpdateServiceData.dataType type) {
		int tabToShow = 0;
		switch (type) {
		case stocks:
			tabToShow = R.id.nav_stocks;
			break;
		case markets:
			tabToShow = R.id.nav_markets;
			break;
		case funds:
			tabToShow = R.id.nav_funds;
			break;
		case ETFs:
			tabToShow = R.id.nav_etfs;
			break;
		case currencies:
			tabToShow = R.id.nav_currencies;
			break;
		case futures:
			tabToShow = R.id.nav_futures;
			break;
		case BTPs:
			tabToShow = R.id.nav_btps;
			break;
		}
		return tabToShow;
        }
	
	/**
	 * Reads the preference as an index from 0 to 6 and picks the matching type and list tag. Any
	 * other index keeps the previous type and the myQuotes tag. Any exception, such as a
	 * non-numeric value, is swallowed and leaves the fields as they were.
	 */
	private void loadStockFromPreferences() {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String selectDataToShow = sp.getString("pref_dashclock_dataToShow", "0");
			int indexData = Integer.parseInt(selectDataToShow);
			
			// Keeps the old type so the list is reloaded only when the selection changes, for
			// example from stocks to funds. Repeated calls with the same choice keep the mStock
			// set by the receiver.
			DailyQuoteUpdateServiceData.dataType currentDataTypeToShow = mDataTypeToShow;
			String myListTagname = "myQuotes";
			
			switch (indexData) {
			case 0:
				mDataTypeToShow = DailyQuoteUpdateServiceData.dataType.stocks;
				break;
			case 1:
				mDataTypeToShow = DailyQuoteUpdateServiceData.dataType.markets;
				myListTagname = "myMarkets";
				break;
			case 2:
				mDataTypeToShow = DailyQuoteUpdateServiceData.dataType.funds;
				myListTagname = "myFunds";
				break;
			case 3:
				mDataTypeToShow = DailyQuoteUpdateServiceData.dataType.ETFs;
				myListTagname = "myETFs";
				break;
			case 4:
				mDataTypeToShow = DailyQuoteUpdateServiceData.dataType.currencies;
				myListTagname = "myCurrencies";
				break;
			case 5:
				mDataTypeToShow = DailyQuoteUpdateServiceData.dataType.futures;
				myListTagname = "myFutures";
				break;
			case 6:
				mDataTypeToShow = DailyQuoteUpdateServiceData.dataType.BTPs;
				myListTagname = "myBTPs";
				break;
			default:
				break;
			}
			
			if (currentDataTypeToShow == null || currentDataTypeToShow != mDataTypeToShow) {
				mStock = null;
				// A missing or empty list leaves mStock null, which publishes a hidden extension.
				ArrayList<Stock> list = AlarmUpdateQuotesReceiver.loadMyStockList(this, myListTagname, false);
				if (list!= null && list.size() >0) {
					mStock = list.get(0);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        // The receiver exists only after onInitialize, so it may still be null here; unregister
        // failures are logged, not thrown.
        if (mQuotesReceiver != null ) {
    		try {
    			unregisterReceiver(mQuotesReceiver);
    		}
    		catch (Exception exc) {
    			exc.printStackTrace();
    		}
    	}
    }
	
	@Override
	public void onInitialize(boolean isReconnect) {
		super.onInitialize(isReconnect);
		
		loadStockFromPreferences();
		
		// A reconnect calls onInitialize again, and dropping the old receiver first keeps a single
		// receiver publishing for each broadcast.
		if (mQuotesReceiver != null ) {
    		try {
    			unregisterReceiver(mQuotesReceiver);
    		}
    		catch (Exception exc) {
    			exc.printStackTrace();
    		}
    	}
		
		mQuotesReceiver = new QuotesUpdateReceiver();
		// On SDK 26 and above the RECEIVER_NOT_EXPORTED flag is passed, so the receiver is not
		// exported to other apps.
		if (Build.VERSION.SDK_INT >= 26) {
			registerReceiver(mQuotesReceiver, new IntentFilter("it.lanrira.mystocks.QUOTES_UPDATED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(mQuotesReceiver, new IntentFilter("it.lanrira.mystocks.QUOTES_UPDATED"));
		}
	}

    @Override
    public void onUpdateData(int reason) {
        Context context = getApplicationContext();
        
        // Preferences are reread on every refresh, so a changed selection takes effect without
        // reinitializing.
        loadStockFromPreferences();
        
        Stock stock = mStock;
        publishUpdate(context, stock);
    }
    
    public void publishUpdate(Context context, Stock stock) {
    	
    	ExtensionData dataToPublish;
    	
        if (stock != null && stock.dailyQuote != null) {
        	int imageResource = R.drawable.stocks_transparent;
        	
        	// Specify the intent to be executed when the user clicks on the extension
            Intent mIntent = new Intent(this, ActivityMainStocks.class);
            
            Bundle bundle = new Bundle();
            bundle.putString("STOCK_FULLNAME", stock.getFullTicker());
            bundle.putInt("SELECT_TAB", getTabToShow(mDataTypeToShow));
            mIntent.putExtras(bundle);
            
            QuoteDaily quote = stock.dailyQuote;
            // Direction comes first from a leading sign on either change string. If the two signs
            // disagree, the up icon wins because of the else-if below.
            boolean containUpSymbol = (quote.valueChange != null && quote.valueChange.startsWith("+")) || (quote.percentageChange != null && quote.percentageChange.startsWith("+"));
            boolean containDownSymbol = (quote.valueChange != null && quote.valueChange.startsWith("-")) || (quote.percentageChange != null && quote.percentageChange.startsWith("-"));
            
            // Unsigned values fall back to parsing valueChange. For example, "0.25" parses to
            // 0.25, which is above zero, so the icon is up. Zero or a null parse result keeps the
            // neutral transparent icon.
            if (!containUpSymbol && !containDownSymbol && quote.valueChange != null) {
            	Double valueChange = DataUtils.safeParseDouble(quote.valueChange);
            	if (valueChange != null) {
            		if (valueChange > 0) {
            			containUpSymbol = true;
            		}
            		if (valueChange < 0) {
            			containDownSymbol = true;
            		}
            	}
            }
            
            if (containUpSymbol) {
    			imageResource = R.drawable.up;
            }
            else
            if (containDownSymbol) {
            	imageResource = R.drawable.down;
            }
            
            // Publish the extension data update.
            String body = String.format("%s %s (%s)", stock.name, quote.valueChange, quote.percentageChange);
            if (quote.date != null) {
            	String timePrefix = DateUtils.getMediumFormatDate(context, quote.date, true);
            	body += "\r\n" + timePrefix;
            }
        	dataToPublish = new ExtensionData()
            	.visible(true)
            	.icon(imageResource)
            	.status(stock.ticker)
            	.expandedTitle(String.format("%s:%s", stock.ticker, quote.value))
            	.expandedBody(body)
            	.clickIntent(mIntent);
        }
        else{
        	dataToPublish = new ExtensionData()
            	.visible(false)
            	.icon(R.drawable.stocks_transparent)
            	.status("");
        }
        
        publishUpdate(dataToPublish);
    }
    
    /**
     * Inner class, so it can write mStock and read mDataTypeToShow of the running extension.
     */
    public class QuotesUpdateReceiver extends BroadcastReceiver {
    	private QuotesUpdateReceiver() {}
    	
    	@Override
        public void onReceive(Context context, Intent intent) {
            // quotes updated
        	if ("it.lanrira.mystocks.QUOTES_UPDATED".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                	DailyQuoteUpdateServiceData tableData = (DailyQuoteUpdateServiceData)bundle.getSerializable("bundleobj");
                	
                	// Acts only on full-list updates of the type currently shown; partial updates
                	// and other types are ignored.
                	if (tableData != null && tableData.updatingAllList && tableData.type == mDataTypeToShow) {

                		if (tableData.stocks != null && tableData.stocks.size() > 0) {
                			// Starts from the first element, then switches to the element whose
                			// index field is 0 if one exists.
                			mStock = tableData.stocks.get(0);
                		
                			// Prefer the stock at index 0 of the list
                			for (Stock stock : tableData.stocks) {
                				if (stock != null && stock.index == 0) {
                    				mStock = stock;
                    				break;
                    			}
                    		}
                		}
                		
                		// Republishes even when the new list was empty, in which case the previous
                		// mStock is shown again.
                		publishUpdate(context, mStock);
                	}
        		}
        	}
        }
    }
}
