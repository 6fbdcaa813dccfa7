/*
 * Holds one price alert for an instrument. It can have up to three thresholds (price above, price
 * below and percent change), each with its own enable flag, plus a daily-repeat option and the
 * time it was last issued. isAlertSet counts only thresholds that are enabled and non-zero.
 * isAlertActive also suppresses a daily-repeating alert that was already issued today.
 */
package it.lanrira;

import it.lanrira.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class Alert implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String StockName;	
	public String FullTicker;
	
	//alert on price
	public double PriceAbove;
	public boolean PriceAboveEnabled;
	
	public double PriceBelow;
	public boolean PriceBelowEnabled;
	
	//alert on price change percentage
	public double PriceChangePercent;
	public boolean PriceChangePercentEnabled;
		
	
    public boolean repeatDaily;
    
    public Date lastIssued;
    
    public String notes;
	
	public boolean isAlertActive()
	{
		if (isAlertSet() == false)
			return false;
		
		// lastIssued is only checked for daily-repeating alerts. An alert that does not repeat
		// daily stays active after being issued, as long as a threshold is still set.
		if (repeatDaily == true && lastIssued != null)
		{
			Date today = new Date();
			if (DateUtils.isSameDay(today, lastIssued))
				return false;
		}
		
		return true;
	}
	
	public boolean isAlertSet()
	{
		if ( 
			 (PriceAboveEnabled == true && PriceAbove != 0) || 
			 (PriceBelowEnabled == true && PriceBelow != 0) ||
			 (PriceChangePercentEnabled == true && PriceChangePercent != 0)
			 )
		{
			return true;
		}
		
		return false;
	}

	public Alert()
	{
		
	}
	
    public Alert(String name, String fullTicker)
    {
		StockName = name;
		FullTicker = fullTicker;
		
		PriceAbove = 0;
		PriceBelow = 0;
		PriceChangePercent = 0;
    }
}
