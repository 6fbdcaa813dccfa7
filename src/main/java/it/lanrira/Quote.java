/*
 * Holds one price sample for a date: the nullable last value plus open, volume, high and low;
 * clear resets it for reuse and clone copies every field into a new Quote.
 */
package it.lanrira;

import java.io.Serializable;
import java.util.Date;

public class Quote implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Date			date;
	/**
	 * Boxed so that null can mean no value; the constructor and clear set it to null, while the
	 * primitive fields fall back to 0.
	 */
	public Double		value;
	public double		openValue;
	public long			volumeValue;
	public double		highValue;
	public double		lowValue;
	
	public Quote()
	{
		this.value = null;
		this.openValue = 0;
		this.volumeValue = 0;
        this.highValue = 0;
        this.lowValue = 0;
	}
	
	public void clear()
	{
		this.value = null;
		this.date = null;
		this.openValue = 0;
		this.volumeValue = 0;
		this.highValue = 0;
		this.lowValue = 0;
	}
	
	public Quote clone()
	{
		Quote nq = new Quote();
		
		nq.value = this.value;
		// The copy shares the same Date object as this quote.
		nq.date = this.date;
		nq.openValue = this.openValue;
		nq.volumeValue = this.volumeValue;
        nq.highValue = this.highValue;
        nq.lowValue = this.lowValue;
		
		return nq;
	}

}
