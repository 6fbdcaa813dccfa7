/*
 * Answers messages from a paired watch on the phone side of the wearable message protocol.
 * onMessageReceived decodes each payload as UTF-8 and dispatches on the path. A start request
 * pushes the tab colours and then either a cached list or an update broadcast. A list request
 * streams one asset list through sendStockListToWear. An update request broadcasts to
 * AlarmUpdateQuotesReceiver. An /OPEN path launches ActivityMainStocks. Every reply goes back only
 * to the node that sent the request, through sendMessageToWear, and uses the path and payload
 * names shared with WearMessageSender.
 */
package it.lanrira.wear;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import it.lanrira.ActivityMainStocks;
import it.lanrira.AlarmUpdateQuotesReceiver;
import it.lanrira.Alerts;
import it.lanrira.DailyQuoteUpdateServiceData.dataType;
import it.lanrira.R;
import it.lanrira.Stock;
import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class WearListenerService extends WearableListenerService {
    private String TAG = WearListenerService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);

        String id = peer.getId();

        Log.d(TAG, "onPeerConnected: " + id);
    }

    /**
     * Sends one message and does not wait for it. Only success is logged, so a failed send is
     * silent. A null node ID aborts before any client call, and a null message is passed on as
     * null data.
     */
    private void sendMessageToWear(String nodeId, String path, String message) {
        if (nodeId == null) {
            Log.d(TAG, "null peer");
            return;
        }

        byte[] bdata = (message != null) ? message.getBytes() : null;

        MessageClient messageClient = Wearable.getMessageClient(this);
        messageClient.sendMessage(nodeId, path, bdata).addOnSuccessListener(new OnSuccessListener<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                Log.d(TAG, "Data sent to wear");
            }
        });
    }

    /**
     * Builds seven colours in fixed tab order, each followed by ';', so the payload has the form
     * "c1;c2;c3;c4;c5;c6;c7;" with a trailing separator. The watch has to split it in that same
     * order.
     */
    private void sendTabColorsToWear(String nodeId) {
        String msg = PreferenceUtils.getColorFromPreferences(WearListenerService.this, ActivityMainStocks.drawerTab.stocks) + ";";
        msg += PreferenceUtils.getColorFromPreferences(WearListenerService.this, ActivityMainStocks.drawerTab.markets) + ";";
        msg += PreferenceUtils.getColorFromPreferences(WearListenerService.this, ActivityMainStocks.drawerTab.funds) + ";";
        msg += PreferenceUtils.getColorFromPreferences(WearListenerService.this, ActivityMainStocks.drawerTab.etfs) + ";";
        msg += PreferenceUtils.getColorFromPreferences(WearListenerService.this, ActivityMainStocks.drawerTab.currencies) + ";";
        msg += PreferenceUtils.getColorFromPreferences(WearListenerService.this, ActivityMainStocks.drawerTab.futures) + ";";
        msg += PreferenceUtils.getColorFromPreferences(WearListenerService.this, ActivityMainStocks.drawerTab.BTPs) + ";";
        sendMessageToWear(nodeId, "/TAB_COLORS", msg);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        byte[] bData = messageEvent.getData();
        String str = null;
        try {
            str = (bData != null)?new String(bData, "UTF-8"):null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String peer = messageEvent.getSourceNodeId();
        String path = messageEvent.getPath();

        Log.d(TAG, "msg rcvd:"+path+" - "+str);

        boolean isNetworkAvailable = ConnectivityUtils.isNetworkAvailable(this);
        // When offline, an update request becomes a list request, so the watch receives the stored
        // list instead of nothing. If the payload is null, the /LOAD_LIST branch skips it and the
        // request ends with no reply.
        if (!isNetworkAvailable && path.equals("/UPDATE_STOCKS"))
            path = "/LOAD_LIST";

        if (path.equals("/START")) {
            sendTabColorsToWear(peer);

            // Offline, the watch still gets the cached stocks list right away. Online, only the
            // broadcast is sent, and no list is sent from here.
            if (!isNetworkAvailable) {
                dataType dt = dataType.stocks;
                sendStockListToWear(peer, dt);
            }

            if (isNetworkAvailable) {
                Intent intent = new Intent(this, AlarmUpdateQuotesReceiver.class);
                intent.setAction("it.lanrira.mystocks.QUOTES_UPDATE_ALARM");

                PreferenceUtils.DataToSyncWrapper dataToSync = new PreferenceUtils.DataToSyncWrapper();
                dataToSync.updateStocks = true;

                Bundle bundle = new Bundle();
                bundle.putSerializable("bundleobjDataToSync", dataToSync);
                // These extras mark the update as requested from the watch and ask that the
                // sync-time check be skipped.
                bundle.putBoolean("skipSyncTimeCheck", true);
                bundle.putBoolean("requestUpdateFromAndroidWear", true);

                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
        }
        else if ((str != null) && (path.equals("/LOAD_LIST"))) {
            dataType dt = dataType.stocks;

            // Payload names match those from WearMessageSender.getMessageStartUpdateList. An
            // unrecognised name keeps the stocks default.
            if (str.equals("STOCKS")) dt = dataType.stocks;
            else if (str.equals("MARKETS")) dt = dataType.markets;
            else if (str.equals("FUNDS")) dt = dataType.funds;
            else if (str.equals("ETFS")) dt = dataType.ETFs;
            else if (str.equals("CURRENCIES")) dt = dataType.currencies;
            else if (str.equals("FUTURES")) dt = dataType.futures;
            else if (str.equals("BTPS")) dt = dataType.BTPs;

            sendStockListToWear(peer, dt);
        }
        else if (path.equals("/UPDATE_STOCKS")) {
                if (isNetworkAvailable) {
                    Intent intent = new Intent(this, AlarmUpdateQuotesReceiver.class);
                    intent.setAction("it.lanrira.mystocks.QUOTES_UPDATE_ALARM");

                    // An empty or null payload broadcasts the intent with no extras. An
                    // unrecognised name still attaches a DataToSyncWrapper, but with no update
                    // flag set.
                    if ((str != null)&&(!str.isEmpty())) {
                        PreferenceUtils.DataToSyncWrapper dataToSync = new PreferenceUtils.DataToSyncWrapper();

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundleobjDataToSync", dataToSync);
                        bundle.putBoolean("skipSyncTimeCheck", true);
                        bundle.putBoolean("requestUpdateFromAndroidWear", true);

                        if (str.equals("STOCKS")) dataToSync.updateStocks = true;
                        else if (str.equals("MARKETS")) dataToSync.updateMarkets = true;
                        else if (str.equals("FUNDS")) dataToSync.updateFunds = true;
                        else if (str.equals("ETFS")) dataToSync.updateETFs = true;
                        else if (str.equals("CURRENCIES")) dataToSync.updateCurrencies = true;
                        else if (str.equals("FUTURES")) dataToSync.updateFutures = true;
                        else if (str.equals("BTPS")) dataToSync.updateBTPs = true;

                        intent.putExtras(bundle);
                    }

                    sendBroadcast(intent);
                }
        }

        // This is a separate if, not part of the chain above, so it is checked for every path. Any
        // path starting with /OPEN needs a non-null payload, which is passed as the full stock
        // name. An unlisted /OPEN suffix falls back to the stocks tab.
        if (path.startsWith("/OPEN")) {
            if (str != null) {
                int selectTab = R.id.nav_stocks;
                if (path.equals("/OPENSTOCKS")) {
                    selectTab = R.id.nav_stocks;
                } else if (path.equals("/OPENMARKETS")) {
                    selectTab = R.id.nav_markets;
                } else if (path.equals("/OPENFUNDS")) {
                    selectTab = R.id.nav_funds;
                } else if (path.equals("/OPENETFS")) {
                    selectTab = R.id.nav_etfs;
                } else if (path.equals("/OPENCURRENCIES")) {
                    selectTab = R.id.nav_currencies;
                } else if (path.equals("/OPENFUTURES")) {
                    selectTab = R.id.nav_futures;
                } else if (path.equals("/OPENBTPS")) {
                    selectTab = R.id.nav_btps;
                }

                Intent bec_in = new Intent(this, ActivityMainStocks.class);
                bec_in.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
                // The activity is started from a service context, so NEW_TASK is required.
                bec_in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bundle = new Bundle();
                bundle.putString("STOCK_FULLNAME", str);
                bundle.putInt("SELECT_TAB", selectTab);

                bec_in.putExtras(bundle);

                startActivity(bec_in);
            }
        }
    }

    /**
     * Streams one list as a START marker, one message per stock and an END marker. Both markers
     * carry the type name. A null or empty list sends nothing at all, not even the markers.
     */
    private void sendStockListToWear(String node, dataType dt) {
        int i = 0;
        ArrayList<Stock> currentList = null;
        switch (dt) {
            case stocks:
                currentList = AlarmUpdateQuotesReceiver.loadMyStockList(this, "myQuotes", false);
                break;
            case markets:
                currentList = AlarmUpdateQuotesReceiver.loadMyStockList(this, "myMarkets", false);
                break;
            case funds:
                currentList = AlarmUpdateQuotesReceiver.loadMyStockList(this, "myFunds", false);
                break;
            case currencies:
                currentList = AlarmUpdateQuotesReceiver.loadMyStockList(this, "myCurrencies", false);
                break;
            case ETFs:
                currentList = AlarmUpdateQuotesReceiver.loadMyStockList(this, "myETFs", false);
                break;
            case futures:
                currentList = AlarmUpdateQuotesReceiver.loadMyStockList(this, "myFutures", false);
                break;
            case BTPs:
                currentList = AlarmUpdateQuotesReceiver.loadMyStockList(this, "myBTPs", false);
                break;
        }

        // The two display preferences are read once per list, not once per stock.
        if ((currentList != null)&&(currentList.size() != 0)) {
            sendMessageToWear(node, "/START_UPDATE_LIST", WearMessageSender.getMessageStartUpdateList(dt));

            String updatedStock = WearMessageSender.getPathUpdatedStock(dt);

            final boolean isQuoteShowFullNameEnabled = PreferenceUtils.getIsAndroidWearShowFullNameEnabled(this);
            final boolean isQuoteShowChangePercEnabled = PreferenceUtils.getIsAndroidWearShowChangePercEnabled(this);

            for (Stock stock : currentList) {
                if ((stock != null) && (stock.dailyQuote != null)) {
                    // The stored index is used when it is non-negative; otherwise the running
                    // counter is used. The counter counts only stocks that were sent, including
                    // those with their own index. Example: [A index -1, B with no dailyQuote, C
                    // index -1] sends A as 0, skips B, and sends C as 1.
                    int index = (stock.index >= 0)?stock.index:i;
                    String message = stock.getMessageForWear(index, isQuoteShowFullNameEnabled, isQuoteShowChangePercEnabled);
                    sendMessageToWear(node, updatedStock, message);
                    i++;
                }
            }

            sendMessageToWear(node, "/END_UPDATE_LIST", WearMessageSender.getMessageStartUpdateList(dt));
        }
    }
}
