/*
 * Extends a quote with one day's display data: change and percentage strings, range and volume
 * text, the previous close, and a second set of value, change and date in the et_ fields. The copy
 * constructor takes the base price fields and resets the daily ones, and clone starts from it and
 * then copies the daily fields across. The two format methods turn the stored range and volume
 * strings into display text.
 */
package it.lanrira;

import android.content.Context;
import android.content.res.Configuration;

import it.lanrira.utils.DataUtils;

import java.io.Serializable;
import java.util.Date;

public class QuoteDaily extends Quote implements Serializable {
    private static final long serialVersionUID = 1L;

    public String       valueChange;
	public String       percentageChange;
	public String		range;
	public String		volume;
	public double		prevCloseValue;
	
	public double 		et_value;
	public String   	et_valueChange;
	public String   	et_percentageChange;
	public Date			et_date;
	
	public QuoteDaily()
	{
		this.value = null;
		this.valueChange = null;
		this.percentageChange = null;
		this.et_value = 0;
		this.et_valueChange = null;
		this.et_percentageChange = null;
		this.et_date = null;
		this.openValue = 0;
		this.prevCloseValue = 0;
	}
	
	/**
	 * Takes value, date, open, high and low from q and resets the daily fields; q must not be
	 * null.
	 */
	public QuoteDaily(Quote q)
	{
		this.value = q.value;
		this.date = q.date;
		this.openValue = q.openValue;
		this.highValue = q.highValue;
		this.lowValue = q.lowValue;
		this.valueChange = null;
		this.percentageChange = null;
		this.et_value = 0;
		this.et_valueChange = null;
		this.et_percentageChange = null;
		this.et_date = null;
		this.prevCloseValue = 0;
	}

	public void clear()
	{
		super.clear();
		this.valueChange = null;
		this.percentageChange = null;
		this.range = null;
		this.volume = null;
        this.et_value = 0;
        this.et_valueChange = null;
        this.et_percentageChange = null;
        this.et_date = null;
		this.openValue = 0;
		this.prevCloseValue = 0;

	}

    /**
     * Returns "-" when range is null, empty or starts with "null", and otherwise tightens " - " to
     * "-". In portrait, text of 12 or more characters is split over two lines. Example: "100.50 -
     * 110.20" becomes "100.50-110.20" (13 chars) and then "100.50\r\n110.20", while "10.50 -
     * 11.20" stays as "10.50-11.20".
     */
    public String getRangeFormatted(Context ctx)
    {
		String r;
		boolean bLandscape = false;
		if(ctx != null) {
			// A failed orientation lookup is ignored, which leaves the portrait layout in effect.
			try{
				int orientation = ctx.getResources().getConfiguration().orientation;
				if(orientation == Configuration.ORIENTATION_LANDSCAPE)
					bLandscape = true;
			}catch (Exception ignored){}
		}
        r = "-";
        if(this.range != null && !this.range.isEmpty() && !this.range.startsWith("null"))
        {
            r = this.range;
            r = r.replace(" - ", "-");
            if(r.length() >= 12 && !bLandscape)
                r = r.replace("-", "\r\n");
        }
        return r;
    }

    public String getVolumeFormatted()
    {
        String v = this.volume;
        // Non-empty volume text is parsed as a long and reformatted; empty text is returned
        // unchanged.
        if (!DataUtils.isEmptyString(v))
            v = DataUtils.getNumberFormatted(DataUtils.safeParseLng(this.volume));
        return v;
    }
	
	public QuoteDaily clone()
	{
		// The copy constructor resets the daily fields, so each one is copied again here.
		QuoteDaily nqd = new QuoteDaily(this);
		nqd.valueChange = this.valueChange;
		nqd.percentageChange = this.percentageChange;
		nqd.volume = this.volume;
		nqd.prevCloseValue = this.prevCloseValue;
		nqd.range = this.range;
		nqd.et_value = this.et_value;
		nqd.et_valueChange = this.et_valueChange;
		nqd.et_percentageChange = this.et_percentageChange;
		nqd.et_date = this.et_date;
		return nqd;
	}

}
