/*
 * Publishes stock alerts to DashClock. A local broadcast receiver caches the alerted stocks and a
 * drawer tab number when an alert is sent, and clears the cache when alerts are marked seen; each
 * time, it republishes. DashClock update requests republish the cached state as it stands.
 * publishUpdate maps the tab number to a navigation id and builds the visible status, title, body
 * and a click intent for the main activity, or hides the extension when there are no stocks.
 */
package it.lanrira.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import it.lanrira.ActivityMainStocks;
import it.lanrira.Alerts;
import it.lanrira.R;
import it.lanrira.Stock;

import java.util.ArrayList;

public class DashClockAlertExtension extends DashClockExtension {
    /**
     * Registered in onInitialize and unregistered there again on a reconnect, and in onDestroy.
     */
    private AlertsReceiver mAlertsReceiver;
    /**
     * Shared between the receiver and onUpdateData; null means there is no alert to show.
     */
    private ArrayList<Stock> mStocks;
    /**
     * Tab number from the last alert broadcast; publishUpdate maps 1 to 6 to drawer ids and
     * anything else to the stocks tab.
     */
    private int mDrawerTabToShow;

    @Override
    public void onInitialize(boolean isReconnect) {
        super.onInitialize(isReconnect);
        // Drops the receiver from an earlier initialisation, so a reconnect does not leave it
        // registered twice and handling each broadcast twice.
        if (mAlertsReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlertsReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mAlertsReceiver = new AlertsReceiver();
        // One receiver is registered for both actions, and onReceive tells them apart by the
        // intent's action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlertsReceiver, new IntentFilter(Alerts.INTENT_ALERT_SENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlertsReceiver, new IntentFilter(Alerts.INTENT_ALERT_SEEN_STOCK));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAlertsReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlertsReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpdateData(int reason) {
        // Republishes the cached state; before any alert broadcast arrives, mStocks is null, so
        // the extension is hidden.
        publishUpdate(mStocks, mDrawerTabToShow);
    }

    private void publishUpdate(ArrayList<Stock> stocks, int tabToShow) {

        // For example, 3 maps to the ETF tab, while -1 (sent after alerts are seen) or 0 falls to
        // the default stocks tab.
        int tabIndexToShow = R.id.nav_stocks;
        switch (tabToShow) {
            case 1:
                tabIndexToShow = R.id.nav_markets;
                break;
            case 2:
                tabIndexToShow = R.id.nav_funds;
                break;
            case 3:
                tabIndexToShow = R.id.nav_etfs;
                break;
            case 4:
                tabIndexToShow = R.id.nav_currencies;
                break;
            case 5:
                tabIndexToShow = R.id.nav_futures;
                break;
            case 6:
                tabIndexToShow = R.id.nav_btps;
                break;
            default:
                tabIndexToShow = R.id.nav_stocks;
                break;
        }

        ExtensionData extensionData = null;
        String status = null;
        String titleText = null;
        String bodyText = null;

        if (stocks != null && stocks.size() > 0) {
            Bundle bValues = new Bundle();
            Intent intent = new Intent(this, ActivityMainStocks.class);
            // With one stock, the status is its name and the full ticker goes into the click
            // extras. With several, the status is the alert label plus the count, and the body has
            // one "name value" row per stock, joined by CRLF.
            if (stocks.size() == 1) {
                Stock stock = stocks.get(0);
                bValues.putString("STOCK_FULLNAME", stock.getFullTicker());
                status = stock.name;
                titleText = getResources().getString(R.string.string_alert) + ":" + stock.name;
                bodyText = stock.name + " " + stock.dailyQuote.value.toString();
            } else {
                status = getResources().getString(R.string.string_alert) + ":" + stocks.size();
                titleText = "MyStocks " + status;
                for (Stock stock : stocks) {
                    String sRow = stock.name + " " + stock.dailyQuote.value.toString();
                    if (bodyText == null || bodyText.isEmpty())
                        bodyText = sRow;
                    else
                        bodyText += "\r\n" + sRow;
                }
            }

            // Both the single and the multiple case give the click intent this action and the
            // selected tab id.
            intent.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
            bValues.putInt("SELECT_TAB", tabIndexToShow);
            intent.putExtras(bValues);

            extensionData = new ExtensionData()
                    .visible(true)
                    .icon(R.drawable.outline_alarm_on_white_24)
                    .status(status)
                    .expandedTitle(titleText)
                    .expandedBody(bodyText)
                    .clickIntent(intent);

        } else {
            // With a null or empty list, the extension is marked not visible.
            extensionData = new ExtensionData()
                    .visible(false)
                    .icon(R.drawable.outline_alarm_on_white_24)
                    .status("No alert");

        }
        publishUpdate(extensionData);
    }

    public class AlertsReceiver extends BroadcastReceiver {
        private AlertsReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Alerts.INTENT_ALERT_SENT.equals(intent.getAction())) {
                Bundle bValues = intent.getExtras();
                if (bValues != null) {
                    // Replaces the cached list wholesale. A missing tab extra reads as 0, which
                    // maps to the stocks tab.
                    mStocks = (ArrayList<Stock>) bValues.getSerializable("bundleobj");
                    mDrawerTabToShow = bValues.getInt("drawerTabToShow");
                    publishUpdate(mStocks, mDrawerTabToShow);
                }
            } else if (Alerts.INTENT_ALERT_SEEN_STOCK.equals(intent.getAction())) {
                Bundle bValues = intent.getExtras();
                if (bValues != null) {
                    String sStockToRemove = bValues.getString("STOCK_FULLNAME");
                    if (mStocks != null) {
                        // A single cached stock is cleared only when its full ticker matches the
                        // seen one, ignoring case; a list of several is cleared whatever stock was
                        // named.
                        if (mStocks.size()==1) {
                            if (sStockToRemove != null) {
                                if (sStockToRemove.equalsIgnoreCase(mStocks.get(0).getFullTicker())) {
                                    mStocks = null;
                                }
                            }
                        }else if (mStocks.size()>1){
                            //remove all
                            mStocks = null;
                        }

                        // Runs only when a list was cached; tab -1 falls to the default stocks
                        // tab.
                        publishUpdate(mStocks, -1);
                    }
                }
            }
        }
    }
}
