/*
 * Serializable description of one quote-update request and its outcome, passed between callers,
 * the update service and broadcast receivers.
 */
package it.lanrira;

import java.io.Serializable;
import java.util.ArrayList;

public class DailyQuoteUpdateServiceData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum dataType {
		stocks,
		markets,
		funds,
		currencies,
		ETFs,
		futures,
		BTPs
    }

	public dataType type;
	public ArrayList<Stock> stocks;
	public boolean updateDailyQuote;
	public boolean updateIntraday;
	public Alerts alerts;
	public boolean sendNotification;
	/**
	 * Set to false at construction; the service writes the fetch outcome here.
	 */
	public boolean result;
    /**
     * Not set by the constructor, so it starts false unless the caller assigns it.
     */
    public boolean updatingAllList;
	
	public DailyQuoteUpdateServiceData (dataType type, ArrayList<Stock> stocks, boolean updateDailyQuote, boolean updateIntraday, Alerts alerts, boolean sendNotification)
	{
		this.type = type;
		this.stocks = stocks;
		this.updateDailyQuote = updateDailyQuote;
		this.updateIntraday = updateIntraday;
		this.alerts = alerts;
		this.sendNotification = sendNotification;
		this.result = false;
	}
}
