package it.lanrira;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import it.lanrira.utils.InternalMemoryFileUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Contains a collection of alerts on quotes, markets, ...
 */
public class Alerts implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Static, so one lock is shared by every Alerts instance. Reads and writes of any alerts file
     * from different instances cannot interleave.
     */
    private static final Object sDataLock = new Object();

    /**
     * These names are used as file names in internal storage and are also listed in BackupAgent.
     * Renaming one moves the data to a new file, and the old file is no longer read.
     */
    public static String FILENAMEALERTS_ON_STOCKS = "AlertsOnStocks";
    public static String FILENAMEALERTS_ON_MARKETS = "AlertsOnMarkets";
    public static String FILENAMEALERTS_ON_FUNDS = "AlertsOnFunds";
    public static String FILENAMEALERTS_ON_CURRENCIES = "AlertsOnCurrencies";
    public static String FILENAMEALERTS_ON_ETFS = "AlertsOnEtfs";
    public static String FILENAMEALERTS_ON_BTPS = "AlertsOnBtps";
    public static String FILENAMEALERTS_ON_FUTURES = "AlertsOnFutures";

    public static String INTENT_ALERTS_UPDATED = "it.lanrira.mystocks.ALERTS_UPDATED";
    public static String INTENT_ALERT_SENT = "it.lanrira.mystocks.ALERT_SENT";
    public static String INTENT_ALERT_HEARD = "it.lanrira.mystocks.ALERT_HEARD";
    public static String INTENT_ALERT_SHOW_STOCK = "it.lanrira.mystocks.ALERT_SHOW_STOCK";
    public static String INTENT_ALERT_SEEN_STOCK = "it.lanrira.mystocks.ALERT_SEEN_STOCK";

    /**
     * Keyed by secid, so each stock has at most one alert. A value may be null, which getActive
     * allows for.
     */
    protected HashMap<String, Alert> mAlerts = new HashMap<String, Alert>();
    private String mFileName;

    public Alerts(String filename)
    {
        mFileName = filename;
    }

    /**
     * Adds alert to collection and deletes old one if present
     * @param secid The stock the alert refers to
     * @param alert The alert to add
     */
    public void add(String secid, Alert alert)
    {
        if (mAlerts == null)
            return;

        // A null or empty secid is ignored without any error.
        if (secid == null || secid.isEmpty())
            return;

        // Adding under an existing key replaces that stock's previous alert.
        if (mAlerts.containsKey(secid))
            mAlerts.remove(secid);
        mAlerts.put(secid, alert);
    }

    /**
     * Retrieves the alert of the given stock
     * @param secid The stock
     * @return The alert related to the given stock or null if it doesnt exist
     */
    public Alert get(String secid)
    {
        if (mAlerts == null)
            return null;

        if (secid == null || secid.isEmpty())
            return null;

        if (mAlerts.containsKey(secid))
            return mAlerts.get(secid);

        return null;
    }

    /**
     * Counts the number of active alerts
     * @return number of active alerts
     */
    public int getActive()
    {
        if ((mAlerts == null) || (mAlerts.size() == 0))
            return 0;

        int active = 0;
        for(Alert alert : mAlerts.values())
        {
            if (alert != null && alert.isAlertActive())
                active++;
        }

        return active;
    }

    public String getFilename()
    {
        return mFileName;
    }

    /**
     * Loads the collection from its file
     * @param c current context
     */
    public void load(Context c)
    {
        // The map is reset first. A null context, a missing file or a failed deserialization
        // therefore leaves an empty collection, never the previous entries.
        mAlerts = new HashMap<String, Alert>();

        if (c == null)
            return;

        if (!InternalMemoryFileUtils.fileExist(c, mFileName))
            return;

        @SuppressWarnings({"unchecked"})
        HashMap<String, Alert> lo2 = null;
        synchronized(sDataLock)
        {
            lo2 = (HashMap<String, Alert>)InternalMemoryFileUtils.deserialize(c, mFileName);
        }

        if (lo2 != null)
            mAlerts = lo2;
    }

    /**
     * Notifies other apps (on the device) that alerts have changed
     * @param c current context
     * @param from who requested notification
     */
    public void notifyBroadcastChange(Context c, String from)
    {
        if (c == null)
            return;

        Log.d("Alerts", "notifyBroadcastChange from:" + from);

        Intent data = new Intent(INTENT_ALERTS_UPDATED);
        synchronized(this)
        {
            Bundle extras = new Bundle();
            // Receivers read the collection under "bundleobjAlerts" and the requester under
            // "sender". Keep these keys in step with notifyLocalChange and with the receivers.
            extras.putSerializable("bundleobjAlerts", this);
            extras.putString("sender", from);
            data.putExtras(extras);
            c.sendBroadcast(data);
        }
    }

    /**
     * Notifies itself (inside the same app) that alerts have changed
     * @param c current context
     * @param from who requested notification
     */
    public void notifyLocalChange(Context c, String from)
    {
        // Only receivers registered with LocalBroadcastManager in this process get this intent.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c);
        Log.d("Alerts", "notifyLocalChange from:" + from);

        Intent data = new Intent(INTENT_ALERTS_UPDATED);
        synchronized (this) {
            Bundle extras = new Bundle();
            extras.putSerializable("bundleobjAlerts", this);
            extras.putString("sender", from);
            data.putExtras(extras);
            lbm.sendBroadcast(data);
        }
    }

    /**
     * Removes alert from collection
     * @param secid The stock whose alert is removed
     */
    public void remove(String secid)
    {
        if (mAlerts == null)
            return;

        if (secid == null || secid.isEmpty())
            return;

        if (mAlerts.containsKey(secid))
            mAlerts.remove(secid);
    }

    /**
     * Saves the collection to its file, deleting the file if the collection is empty
     * @param c current context
     */
    public void save(Context c)
    {
        if ((mAlerts == null) || (c == null))
            return;

        // An empty collection deletes the file instead of writing an empty map. A later load then
        // finds no file and starts empty.
        synchronized (mAlerts) {
            if (mAlerts.size() == 0)
                InternalMemoryFileUtils.deleteFile(c, mFileName);
            else
                synchronized(sDataLock)
                {
                    InternalMemoryFileUtils.safeSerialize(c, mFileName, mAlerts);
                }
        }
    }

    /**
     * How many alerts are in the collection?
     * @return Number of alerts
     */
    public int size()
    {
        // This counts every entry, including inactive and null alerts. getActive counts only the
        // active ones.
        return mAlerts != null ? mAlerts.size() : 0;
    }
}
