/*
 * Sends messages from the phone to every connected wearable node. It also holds the static path
 * and payload helpers that WearListenerService uses for its per-node replies. An update cycle runs
 * as sendMessageStartUpdateList, then sendMessageUpdatedStock once per stock, then
 * sendMessageEndUpdateList. Each instance method looks up the connected nodes again before
 * sending.
 */
package it.lanrira.wear;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import it.lanrira.DailyQuoteUpdateServiceData.dataType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class WearMessageSender {
    private Context _context;
    private String TAG = WearMessageSender.class.getSimpleName();

    public WearMessageSender(Context context) {
        _context = context;
    }

    /**
     * Blocks on Tasks.await until the node list is known, so it must run off the main thread. On
     * failure or interruption the error is logged and the IDs gathered so far are returned,
     * possibly an empty set. The HashSet drops duplicate IDs.
     */
    private Collection<String> getNodes(Context context) {
        HashSet<String> results = new HashSet<String>();
        Task<List<Node>> nodeListTask =
                Wearable.getNodeClient(context).getConnectedNodes();

        try {
            // Block on the task and get the result synchronously.
            List<Node> nodes = Tasks.await(nodeListTask);

            for (Node node : nodes) {
                results.add(node.getId());
            }

        } catch (ExecutionException exception) {
            Log.e(TAG, "Task failed: " + exception);

        } catch (InterruptedException exception) {
            Log.e(TAG, "Interrupt occurred: " + exception);
        }

        return results;
    }

    /**
     * Maps each list type to the path for a single stock message, for example funds to
     * "/FUND_UPDATED". A type that matches no case returns null.
     */
    public static String getPathUpdatedStock(dataType dt) {
        String pathUpdatedStock = null;
        switch (dt) {
            case stocks:
                pathUpdatedStock = "/STOCK_UPDATED";
                break;
            case markets:
                pathUpdatedStock = "/MARKET_UPDATED";
                break;
            case funds:
                pathUpdatedStock = "/FUND_UPDATED";
                break;
            case ETFs:
                pathUpdatedStock = "/ETF_UPDATED";
                break;
            case currencies:
                pathUpdatedStock = "/CURRENCY_UPDATED";
                break;
            case futures:
                pathUpdatedStock = "/FUTURE_UPDATED";
                break;
            case BTPs:
                pathUpdatedStock = "/BTP_UPDATED";
                break;
        }
        return pathUpdatedStock;
    }

    /**
     * The payload names the list type, for example ETFs becomes "ETFS". It gives the same string
     * as getMessageEndUpdateList, and WearListenerService parses these names back into types.
     */
    public static String getMessageStartUpdateList(dataType dt) {
        String str = null;
        switch (dt) {
            case stocks:
                str = "STOCKS";
                break;
            case markets:
                str = "MARKETS";
                break;
            case funds:
                str = "FUNDS";
                break;
            case ETFs:
                str = "ETFS";
                break;
            case currencies:
                str = "CURRENCIES";
                break;
            case futures:
                str = "FUTURES";
                break;
            case BTPs:
                str = "BTPS";
                break;
        }
        return str;
    }

    public static String getMessageEndUpdateList(dataType dt) {
        String str = null;
        switch (dt) {
            case stocks:
                str = "STOCKS";
                break;
            case markets:
                str = "MARKETS";
                break;
            case funds:
                str = "FUNDS";
                break;
            case ETFs:
                str = "ETFS";
                break;
            case currencies:
                str = "CURRENCIES";
                break;
            case futures:
                str = "FUTURES";
                break;
            case BTPs:
                str = "BTPS";
                break;
        }
        return str;
    }

    /**
     * Sends to each connected node and does not wait for delivery. Only success is logged. When no
     * node is connected, the method returns without sending.
     */
    public void sendMessageToWear(String path, String message) {
        byte[] bdata = (message != null) ? message.getBytes() : null;
        Collection<String> nodelist = getNodes(_context);
        if ((nodelist == null)||(nodelist.size() == 0))
            return;

        for (String messageNode : nodelist) {
            Log.v(TAG, "sending " + messageNode + " " + path + " " + message);

            Wearable.getMessageClient(_context).sendMessage(messageNode, path, bdata).addOnSuccessListener(new OnSuccessListener<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    Log.d(TAG, "Data sent to wear");
                }
            });
        }
    }

    /**
     * When the type maps to no path, nothing is sent.
     */
    public void sendMessageUpdatedStock(dataType dt, String messageForWear) {
        String updatedStock = getPathUpdatedStock(dt);
        if (updatedStock != null)
            sendMessageToWear(updatedStock, messageForWear);
    }

    public void sendMessageEndUpdateList(dataType dt) {
        sendMessageToWear("/END_UPDATE_LIST", getMessageEndUpdateList(dt));
    }

    public void sendMessageStartUpdateList(dataType dt) {
        sendMessageToWear("/START_UPDATE_LIST", getMessageStartUpdateList(dt));
    }
}
