/*
 * Holds one listed instrument: its ticker identity, its daily, intraday and historical quotes, its
 * fundamentals, its portfolio positions, and timestamps of each download. Tickers exist in two
 * notations, an exchange-prefixed form such as BIT:ENI and a suffixed form such as ENI.MI. The
 * private mappers convert between them, and the suffixed form also drives time-zone lookup. The
 * NeedUpdate checks decide whether to download again, and updateActualQuote merges a fresh
 * download into a kept instance. Static helpers sort lists in place under the list's lock, find
 * stocks, and fold portfolio gains into monthly and yearly series.
 */
package it.lanrira;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;

import it.lanrira.utils.DataUtils;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.ExchangeTimeZone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Iteration walks historicalQuotes. Fields marked transient are not serialized, so timeZone is
 * rebuilt lazily by getTimeZone after deserialization.
 */
public class Stock implements Iterable<Quote>, Serializable{

	private static final long serialVersionUID = 1L;
	private static final String SERIALIZATION_STOCK_HISTORICAL = "historical_";
	private static final String SERIALIZATION_STOCK_INTRADAY = "intraday_";
	private static final String SERIALIZATION_STOCK_ANALIST_OPINION ="analyst_";

	public String ticker;
	public boolean isTickerFromYahoo;
	public boolean isTickerFromMorningstar;

	protected String tickerYahoo;
	public String name;
	public String type;
	public String exch;

	/**
	 * Cache filled on first use by getTimeZone from the suffixed ticker.
	 */
	public transient TimeZone timeZone;

	/**
	 * Field initializers give every instance, including ones from the no-argument constructor and
	 * cloneShallow, empty collections instead of nulls.
	 */
	public PortfolioCollection portfolios = new PortfolioCollection();
	public QuoteCollection historicalQuotes = new QuoteCollection();
	public QuoteCollection intraDayQuotes = new QuoteCollection();
	public QuoteDaily dailyQuote = new QuoteDaily();
	public AnalystOpinions analystOpinions = new AnalystOpinions();

	public Date lastPreviousQuoteUpdate;
	public Date lastActualQuoteUpdate;
	public Date lastHistoricalQuotesUpdate;
	public Date lastIntraDayQuotesUpdate;
	public Date lastAnalystOpinionUpdate;
	public Date lastDividendYieldUpdate;

	/**
	 * Zero means no rate is known; updateActualQuote copies only a non-zero incoming rate, so a
	 * download without a rate keeps the old one.
	 */
	public double currencyConversionRate=0;

	/**
	 * Position of the stock in the user's list; sortByIndex and cloneAndSortByIndex order by it,
	 * and -1 marks an unset value.
	 */
	public int index = -1;
	public String averageVolume;
	public String pe;
	public String eps;
	public String rangeYear;
	public String marketCapitalization;
	public String dividend;
	public String yield;
	public Date exDividendDate;
	public Date earningsDate;
	
	/**
	 * UI selection state and an arbitrary attachment; both are transient, so they are lost on
	 * serialization, but cloneShallow carries them over.
	 */
	public transient boolean isChecked;
	public transient Object tag;


	
	public Stock(){
		
	}
	public Stock(String ticker){
		this.ticker=ticker;
	}

	public Stock(String name,
			String ticker,
			String exch,
			String type,
			int index,
			Boolean isTickerFromYahoo){

		this.name=name;
		this.ticker=ticker;
		this.exch=exch;
		this.type=type;
		this.index=index;
		this.isTickerFromYahoo=isTickerFromYahoo;
		
		//--- inizialize some fundamental properties to avoid null errors
		this.portfolios = new PortfolioCollection();
		
		this.historicalQuotes = new QuoteCollection();
		this.intraDayQuotes = new QuoteCollection();
		
		this.dailyQuote = new QuoteDaily();
		this.dailyQuote=new QuoteDaily();
		this.analystOpinions =new AnalystOpinions();

	}


	
	
	/**
	 * Copies scalar fields and shares the same Date, TimeZone and tag references. The quote
	 * collections, daily quote, analyst opinions and portfolios are not copied: the new instance
	 * keeps the fresh empty ones from its field initializers. clone builds on this and then fills
	 * them with copies.
	 */
	public Stock cloneShallow(){
		
		Stock stock=new Stock();
		
		stock.type=this.type;
		stock.index=this.index;
		stock.ticker=this.ticker;
		stock.isTickerFromYahoo=this.isTickerFromYahoo;
		stock.isTickerFromMorningstar=this.isTickerFromMorningstar;
		stock.name=this.name;
		stock.exch=this.exch;
		stock.rangeYear=this.rangeYear;
		stock.tickerYahoo=this.tickerYahoo;
		stock.averageVolume=this.averageVolume;
		stock.pe=this.pe;
		stock.eps=this.eps;
		
		stock.marketCapitalization=this.marketCapitalization;
		
		stock.dividend=this.dividend;
		stock.yield=this.yield;
		stock.exDividendDate=this.exDividendDate;
		stock.earningsDate=this.earningsDate;
		
		stock.lastPreviousQuoteUpdate=this.lastPreviousQuoteUpdate;
		stock.lastActualQuoteUpdate=this.lastActualQuoteUpdate;
		stock.lastIntraDayQuotesUpdate=this.lastIntraDayQuotesUpdate;
		stock.lastHistoricalQuotesUpdate=this.lastHistoricalQuotesUpdate;
		stock.lastAnalystOpinionUpdate=this.lastAnalystOpinionUpdate;
		stock.lastDividendYieldUpdate=this.lastDividendYieldUpdate;
		
		stock.currencyConversionRate=this.currencyConversionRate;
		stock.isChecked=this.isChecked;
		stock.timeZone=this.timeZone;
		stock.tag=this.tag;
		
		return stock;
		
	}
	
	/**
	 * Converts Datetime timezone from UTC to local
	 * 
	 * @see getTimeZone
	 * @see ExchangeTimeZone 
	 * @param timeStamp milliseconds from 1970
	 * @return if success shifted date else null
	 * 
	 */
	public Date getDateFromTimeStamp(Long timeStamp) {

		if (timeStamp == null)
			return null;

		Date ldate = null;

		try {
			
			// The calendar is built with getTimeZone, so this call also fills the cached time zone
			// if it was still empty.
			Calendar cal = Calendar.getInstance(this.getTimeZone());
			cal.setTimeInMillis(timeStamp);
			ldate = cal.getTime();
			
		} catch (Exception ex) {
			ldate = null;
		}

		return ldate;
	}
	
	/**
	 * Converts Datetime timezone from UTC to local
	 * 
	 * @see getDateFromTimeStamp
	 * @param timeStamp seconds from 1970
	 * @return if success shifted date else null
	 * 
	 */
	public Date getDateFromTimeStamp(String timeStamp) {

		if (timeStamp == null)
			return null;

		if (timeStamp.isEmpty())
			return null;

		Date ldate = null;

		try {

			String dateTime = timeStamp;

			// The text holds seconds since 1970 and the Long overload expects milliseconds, so
			// "1700000000" becomes 1700000000000. If the parse yields null, unboxing for the
			// multiplication throws, and the catch below turns that into a null result.
			Long time = DataUtils.safeParseLng(dateTime);
			time = time * 1000;
			
			ldate = getDateFromTimeStamp(time);

		} catch (Exception ex) {
			ldate = null;
		}

		return ldate;
	}
	
	/**
	 * Drops everything after the first dot of the ticker and appends the exchange code that
	 * matches exch, so ticker "ENI.MI" with exch "mi" gives "ENI:BIT". A null exch returns the
	 * ticker unchanged, and an exch with no entry in the chain returns null.
	 */
	@SuppressLint("DefaultLocale")
	private String getGoogleTickerFromYahooTicker() {

		if (this.exch == null)
			return this.ticker;
		
		String iticker = this.ticker;

		if (iticker != null && iticker.contains(".")) {
			
			final String[] split = this.ticker.split("\\.");
			iticker=split[0];
		}

		if (this.exch.equalsIgnoreCase("to"))
			return iticker + ":tse";
		if (this.exch.equalsIgnoreCase("v"))
			return iticker + ":cve";
		if (this.exch.equalsIgnoreCase("mi"))
			return iticker + ":BIT";
		if (this.exch.equalsIgnoreCase("pa"))
			return iticker + ":EPA";
		if (this.exch.equalsIgnoreCase("be"))
			return iticker + ":BER";
		if (this.exch.equalsIgnoreCase("de"))
			return iticker + ".ETR";
		if (this.exch.equalsIgnoreCase("f"))
			return iticker + ":FRA";
		if (this.exch.equalsIgnoreCase("sg"))
			return iticker + ":STU";
		
		if (this.exch.equalsIgnoreCase("br"))
			return iticker + ":EBR";
		if (this.exch.equalsIgnoreCase("mc"))
			return iticker + ":MCE";
		if (this.exch.equalsIgnoreCase("ir"))
			return iticker + ":ISE";
		if (this.exch.equalsIgnoreCase("LS"))
			return iticker + ".ELI";
		
		if (this.exch.equalsIgnoreCase("as"))
			return iticker + ":AMS";
		if (this.exch.equalsIgnoreCase("ol"))
			return iticker + ":OSL";
		if (this.exch.equalsIgnoreCase("st"))
			return iticker + ":STO";
		if (this.exch.equalsIgnoreCase("co"))
			return iticker + ":CPH";
		
		if (this.exch.equalsIgnoreCase("vx"))
			return iticker + ":VTX";
		if (this.exch.equalsIgnoreCase("l"))
			return iticker + ":LON";
		
		if (this.exch.equalsIgnoreCase("ta"))
			return iticker + ":TLV";
		
		if (this.exch.equalsIgnoreCase("ks"))
			return iticker + ":SEO";
		if (this.exch.equalsIgnoreCase("kq"))
			return iticker + ":KDQ";
		if (this.exch.equalsIgnoreCase("hk"))
			return iticker + ":HKG";
		if (this.exch.equalsIgnoreCase("ss"))
			return iticker + ":SHA";
		if (this.exch.equalsIgnoreCase("sz"))
			return iticker + ":SHE";
		if (this.exch.equalsIgnoreCase("tw"))
			return iticker + ":TPE";
		if (this.exch.equalsIgnoreCase("si"))
			return iticker + ":SIN";

		if (this.exch.equalsIgnoreCase("ax"))
			return iticker + ":ASX";
		if (this.exch.equalsIgnoreCase("nz"))
			return iticker + ":NZE";
		
		if (this.exch.equalsIgnoreCase("ns"))
			return iticker + ":NSE";
		if (this.exch.equalsIgnoreCase("bo"))
			return iticker + ":BSE";
		if (this.exch.equalsIgnoreCase("sa"))
			return iticker + ":BVMF";
		if (this.exch.equalsIgnoreCase("me"))
			return iticker + ":MCX";
		if (this.exch.equalsIgnoreCase("jk"))
			return iticker + ":JAK";
		if (this.exch.equalsIgnoreCase("kl"))
			return iticker + ":KUL";
		

		if (this.exch.equalsIgnoreCase("sw"))
			return iticker + ":SWX";
		if (this.exch.equalsIgnoreCase("ba"))
			return iticker + ":BCBA";
		if (this.exch.equalsIgnoreCase("jo"))
			return iticker + ".JSE";
		

		return null;
	}

	/**
	 * Provides Stock time zone taken from Yahoo suffix extension
	 * 
	 * @see ExchangeTimeZone
	 * 
	 * @return a valid precise TimeZone
	 */
	public TimeZone getTimeZone() {

		// A null cache triggers a lookup from the full suffixed ticker. That call may also fill
		// tickerYahoo as a side effect.
		if (this.timeZone == null) {
			
			this.timeZone=ExchangeTimeZone.getStockTimeZone(this.getYahooFullTicker());
			
		}
			
		return this.timeZone;
	}
	
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone=timeZone;
	}
	
	/**
	 * Stock needs updating only every 5 minutes
	 * 
	 * @param useExchangeTimeZone
	 */
	public boolean dailyQuoteNeedUpdate(boolean useExchangeTimeZone) {

		// A stock never downloaded always needs an update. The elapsed-time test below applies to
		// every other case.
		if (this.lastActualQuoteUpdate == null) // means that stock has never be
			// downloaded
			return true;

		// With exchange time zones on, a quote that has a value but is dated on another day than
		// today is taken as final, for example over a weekend. It is then not downloaded again,
		// however old the timestamp is.
		if (useExchangeTimeZone) {

			if (this.dailyQuote != null && this.dailyQuote.date != null) {

				if (!DateUtils.isSameDay(new Date(), this.dailyQuote.date)) {
					if (this.dailyQuote.value != null) {
						// if Daily is not equals a Today, and it is present a value, means that last update
						// is definitively correct (for example if it is weekend)
						return false;
					}
				}
				
				
			}
		}
		
		long secDiff = 0;
		
		// Absolute difference in seconds, so a timestamp in the future also counts by its
		// distance. With 300 as the limit, an update 4 minutes old is skipped and one 6 minutes
		// old is repeated.
		secDiff =Math.abs((DateUtils.getTimeMilliSeconds(new Date()) - DateUtils.getTimeMilliSeconds(this.lastActualQuoteUpdate)) / 1000);
		
		if (secDiff < 300) {
			return false;
		}

		return true;
	}
	
	/**
	 * Reports a quote as late only on weekdays, by the device calendar, and only for a quote dated
	 * today that is at least 5 minutes away from now. A quote from an earlier day is never
	 * flagged.
	 */
	public boolean dailyQuoteIsDelayed() {

		if (this.dailyQuote == null) {
			return false;
		}

		// check only on working days
		boolean weekend = false;
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
			weekend = true;
		}

		if (weekend)
			return false;

		Date now = new Date();

		Date quoteDate = this.dailyQuote.date;

		if (quoteDate == null) {
			return false;
		}

		if (DateUtils.isSameDay(now, quoteDate)) {
			
			long delayInMinutes = Math.abs(DateUtils.getMinutesBetween(this.dailyQuote.date,now));
			
			if (delayInMinutes>=5){
				
				return true;
				
			}
		}

		return false;

	}

	/**
	 * Needs a download when there is no timestamp or no quote. It is skipped once a download
	 * already happened today, and also when the newest quote is at most 3 days old, so a Friday
	 * close still counts as current on Monday.
	 */
	public boolean historicalQuotesNeedUpdate() {
		
		if (this.lastHistoricalQuotesUpdate == null) // means that stock havent't historical quotes
			return true;
		
		if (this.historicalQuotes == null || this.historicalQuotes.size() == 0)
			return true;
		
		Date now = new Date();

		if (DateUtils.isSameDay(this.lastHistoricalQuotesUpdate, now)){
			// no updates if update are already done today
			return false;
		}
			
		Quote lastquote = this.historicalQuotes.last();

		if (lastquote != null) {
			if (lastquote.date != null) {
				
				long daysDiff = Math.abs(DateUtils.getDaysBetween(lastquote.date, now));
				
				if (daysDiff<=3)
					return false;
									
			}
		}

		return true;
	}
	
	/**
	 * Stock need updating only every 5 minutes
	 * 
	 * @param useExchangeTimeZone
	 */
	public boolean intradayQuotesNeedUpdate(boolean useExchangeTimeZone) {

		if (this.lastIntraDayQuotesUpdate == null) // means that stock has never be
		// downloaded
		{
			return true;
		}

		// Same weekend rule as dailyQuoteNeedUpdate, but here it also requires more than 50
		// intraday quotes held, so a partly filled list from the last trading day is still
		// downloaded.
		if (useExchangeTimeZone) {

			if (this.dailyQuote != null && this.dailyQuote.date != null) {

				if (!DateUtils.isSameDay(new Date(), this.dailyQuote.date)) {
					
					// if Daily is not equals a Today, intraday quotes must be already populated with quotes of last trading day
					if (this.intraDayQuotes!=null && this.intraDayQuotes.size()>50){
						return false;
					}
				}
			}
		}

		// An empty or null intraday list falls straight through to true. Otherwise a download
		// older than 300 seconds is needed again.
		if (this.intraDayQuotes!=null && this.intraDayQuotes.size()>0) {
			
			long date1 = DateUtils.getTimeMilliSeconds(new Date());
			
			Date d=this.lastIntraDayQuotesUpdate;
			if (d==null) {
				
				Quote lastquote = this.intraDayQuotes.last();
			
				if (lastquote != null) {
					if (lastquote.date != null) {
						d=lastquote.date;
					}
				}
				
			}
			
			if (d!=null) {
				
				long date2 = DateUtils.getTimeMilliSeconds(d);
				long secDiff =Math.abs((date1 - date2) / 1000);
				
				if (secDiff < 300) {
					return false;
				}
				
			}
			
		}
		
		return true;
	}

	/**
	 * Get the common ticker representation of Stock
	 */
	public String getFullTicker() {

		String postfix = this.ticker;

		if (this.exch != null) {
			if (!this.exch.isEmpty())
				postfix = this.exch + ":" + postfix;
		}

		return postfix;

	}

	/**
	 * Get the common ticker representation of Stock in Google format
	 */
	public String getGoogleFullTicker() {

		// A prefixed ticker is returned as getFullTicker builds it. A suffixed one goes through
		// the mapper and can come back null when its exch has no entry.
		String googleTicker = getFullTicker();

		if (this.isTickerFromYahoo) {
			googleTicker = getGoogleTickerFromYahooTicker();
		}

		return googleTicker;
	}
	
	/**
	 * Non-empty text is parsed as a whole number and reformatted by DataUtils, while null or empty
	 * text is returned unchanged.
	 */
	public String getMarketCapFormatted() {
		
		String theValue=this.marketCapitalization;
		
		if (!DataUtils.isEmptyString(theValue))
			theValue = DataUtils.getNumberFormatted(DataUtils.safeParseLng(this.marketCapitalization));         
        
        return theValue;
	}
	
	public String getAverageVolumeFormatted() {
		
		String theValue=this.averageVolume;
		
		if (!DataUtils.isEmptyString(theValue))
			theValue = DataUtils.getNumberFormatted(DataUtils.safeParseLng(this.averageVolume));         
        
        return theValue;
	}

	/**
	 * Orientation is read from the context. A null context, or any exception while reading the
	 * configuration, is treated as portrait.
	 */
	public String getRangeYearFormatted(Context context) {

		boolean landscape = false;

		if (context != null) {
			try {
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					landscape = true;
				}
			} catch (Exception ex) {
			}
		}

		String formatted = "-";

		// Missing ranges, and ranges whose text starts with "null", show as "-".
		if (this.rangeYear != null && !this.rangeYear.isEmpty() && !this.rangeYear.startsWith("null")) {

			// " - " collapses to "-", so "123.45 - 234.56" becomes the 13-character
			// "123.45-234.56". In portrait that is at least 12 characters, so the dash becomes a
			// line break and the bounds show on two lines.
			formatted = this.rangeYear.replace(" - ", "-");

			// long ranges are split on two lines in portrait mode
			if (formatted.length() >= 12 && !landscape) {
				formatted = formatted.replace("-", "\r\n");
			}
		}

		return formatted;
	}

	/**
	 * Builds five pipe-separated fields: position, name or ticker, full ticker, value and change,
	 * for example "3|AAPL|NASDAQ:AAPL|190.5|1.2%". dailyQuote is read without a null check, so it
	 * must be set before calling this.
	 */
	public String getMessageForWear(int position, boolean useName, boolean showPercentage) {

		String value = this.dailyQuote.value != null ? this.dailyQuote.value.toString() : "-";

		String change;

		if (showPercentage) {
			// A "%" is always appended and then a doubled "%%" is collapsed, so "1.2" and "1.2%"
			// both end up as "1.2%".
			change = (this.dailyQuote.percentageChange != null ? this.dailyQuote.percentageChange + "%" : "-").replace("%%", "%");
		}
		else {
			change = this.dailyQuote.valueChange != null ? this.dailyQuote.valueChange : "-";
		}

		return position + "|" + (useName ? this.name : this.ticker) + "|" + getFullTicker() + "|" + value + "|" + change;
	}

	/**
	 * Number of days of intraday quotes to download, between 1 and 5
	 */
	public int getMissingIntradayQuoteDays() {

		Date lastDate = null;

		if (this.intraDayQuotes != null) {
			Quote lastquote = this.intraDayQuotes.last();
			if (lastquote != null) {
				lastDate = lastquote.date;
			}
		}

		if (lastDate == null)
			return 5;

		// The day count is clamped to the range 1 to 5. A count of 9 becomes 5, and 0 or any
		// negative count becomes 1, so at least one day is always requested.
		int days = (int) DateUtils.getDaysBetween(new Date(), lastDate);

		if (days > 5)
			days = 5;

		if (days <= 0)
			days = 1;

		return days;
	}


	/**
	 * Rewrites a prefixed ticker into suffixed form in place and sets the flag, leaving exch
	 * untouched. If the stock is already suffixed, or the mapper finds nothing, the ticker is kept
	 * as it is. With a null exch the mapper returns the ticker itself, so the flag turns true
	 * while the ticker does not change.
	 */
	public boolean fixYahooTicker() {
		
		if (!this.isTickerFromYahoo) {

			String yahooTicker=getYahooTickerFromGoogleTicker();
			
			if (yahooTicker!=null && !yahooTicker.isEmpty()){

				this.ticker = yahooTicker;
				this.isTickerFromYahoo = true;
				
			}
			
		}

		return this.isTickerFromYahoo;
	}

	/**
	 * The result is cached in tickerYahoo. A null or empty cache is computed again on every call,
	 * so an unmapped ticker is looked up each time.
	 */
	public String getYahooFullTicker() {

		if (this.tickerYahoo == null || this.tickerYahoo.isEmpty())
			
			if (this.isTickerFromYahoo)
				this.tickerYahoo = this.ticker;
			else
				this.tickerYahoo = getYahooTickerFromGoogleTicker();

		return this.tickerYahoo;

	}

	/**
	 * Every check in the chain runs, since none is an else branch, but the exchange names differ,
	 * so at most one matches. For example "BIT" with ticker "ENI" gives "ENI.MI", and the three US
	 * exchanges keep the bare ticker. A null exch returns the bare ticker, and an unknown exchange
	 * returns null.
	 */
	private String getYahooTickerFromGoogleTicker() {

		if (exch==null)
			return this.ticker;
		
		String yticker=null;

		if (exch.equalsIgnoreCase("nasdaq"))
			yticker= this.ticker;
		if (exch.equalsIgnoreCase("nyse"))
			yticker= this.ticker;
		if (exch.equalsIgnoreCase("amex"))
			yticker= this.ticker;
		if (exch.equalsIgnoreCase("tse"))
			yticker= this.ticker + ".TO";
		if (exch.equalsIgnoreCase("cve"))
			yticker= this.ticker + ".V";
		if (exch.equalsIgnoreCase("bit"))
			yticker= this.ticker + ".MI";
		if (exch.equalsIgnoreCase("epa"))
			yticker= this.ticker + ".PA";
		if (exch.equalsIgnoreCase("ber"))
			yticker= this.ticker + ".BE";
		if (exch.equalsIgnoreCase("etr"))
			yticker= this.ticker + ".DE";
		if (exch.equalsIgnoreCase("fra"))
			yticker= this.ticker + ".F";
		if (exch.equalsIgnoreCase("stu"))
			yticker= this.ticker + ".SG";

		if (exch.equalsIgnoreCase("ebr"))
			yticker= this.ticker + ".BR";

		if (exch.equalsIgnoreCase("mce"))
			yticker= this.ticker + ".MC";
		
		if (exch.equalsIgnoreCase("bme"))
			yticker= this.ticker + ".MC";
		
		if (exch.equalsIgnoreCase("ise"))
			yticker= this.ticker + ".IR";
		if (exch.equalsIgnoreCase("eli"))
			yticker= this.ticker + ".LS";
		
		if (exch.equalsIgnoreCase("ams"))
			yticker= this.ticker + ".AS";
		if (exch.equalsIgnoreCase("osl"))
			yticker= this.ticker + ".OL";
		if (exch.equalsIgnoreCase("sto"))
			yticker= this.ticker + ".ST";
		if (exch.equalsIgnoreCase("cph"))
			yticker= this.ticker + ".CO";
		
		if (exch.equalsIgnoreCase("vtx"))
			yticker= this.ticker + ".VX";
		if (exch.equalsIgnoreCase("lon"))
			yticker= this.ticker + ".L";
		
		if (exch.equalsIgnoreCase("tlv"))
			yticker= this.ticker + ".TA";
		
		if (exch.equalsIgnoreCase("seo"))
			yticker= this.ticker + ".KS";
		if (exch.equalsIgnoreCase("kdq"))
			yticker= this.ticker + ".KQ";
		if (exch.equalsIgnoreCase("hkg"))
			yticker= this.ticker + ".HK";
		if (exch.equalsIgnoreCase("sha"))
			yticker= this.ticker + ".SS";
		if (exch.equalsIgnoreCase("she"))
			yticker= this.ticker + ".SZ";
		if (exch.equalsIgnoreCase("tpe"))
			yticker= this.ticker + ".TW";
		if (exch.equalsIgnoreCase("sin"))
			yticker= this.ticker + ".SI";

		if (exch.equalsIgnoreCase("asx"))
			yticker= this.ticker + ".AX";
		
		if (exch.equalsIgnoreCase("nze"))
			yticker= this.ticker + ".NZ";
		
		if (exch.equalsIgnoreCase("nse"))
			yticker= this.ticker + ".NS";
		
		if (exch.equalsIgnoreCase("bse"))
			yticker= this.ticker + ".BO";
		
		if (exch.equalsIgnoreCase("bvmf"))
			yticker= this.ticker + ".SA";

		if (exch.equalsIgnoreCase("mcx"))
			yticker= this.ticker + ".ME";
		
		if (exch.equalsIgnoreCase("jak"))
			yticker= this.ticker + ".JK";
		
		if (exch.equalsIgnoreCase("kul"))
			yticker= this.ticker + ".KL";
		
		if (exch.equalsIgnoreCase("swx"))
			yticker= this.ticker + ".SW";
		
		if (exch.equalsIgnoreCase("bcba"))
			yticker= this.ticker + ".BA";
		
		if (exch.equalsIgnoreCase("jse"))
			yticker= this.ticker + ".JO";

		// indexes
		if (yticker==null && exch != null ) {

			// Indexes are matched on the whole "ticker:exch" key without regard to case, so "DAX"
			// on "INDEXDB" gives "^GDAXI". An unmapped index whose ticker starts with "." has
			// every dot turned into "^", so ".DJI" becomes "^DJI".
			if (exch.toLowerCase().startsWith("index")) {

				String key=this.ticker+ ":" + this.exch;
				
				if (key.equalsIgnoreCase("ftsemib:indexftse"))
					yticker = this.ticker + ".MI";
				if (key.equalsIgnoreCase("ndx:indexnasdaq"))
					yticker = "^NDX";
				if (key.equalsIgnoreCase(".inx:indexsp"))
					yticker = "^GSPC";
				
				if (key.equalsIgnoreCase("px1:indexeuro"))
					yticker = "^FCHI";
				if (key.equalsIgnoreCase("dax:indexdb"))
					yticker = "^GDAXI";
				if (key.equalsIgnoreCase("ukx:indexftse"))
					yticker = "^FTSE";
				if (key.equalsIgnoreCase("ni225:indexnikkei"))
					yticker = "^N225";
				if (key.equalsIgnoreCase("ib:indexbme"))
					yticker = "^IBEX";
				
				if (key.equalsIgnoreCase("sxpp:indexstoxx"))
					yticker = "SXPP.Z";
				
				if (key.equalsIgnoreCase("vix:indexcboe"))
					yticker = "^VIX";
				if (key.equalsIgnoreCase("vxn:indexcboe"))
					yticker = "^VXN";
				
				if (key.equalsIgnoreCase("xjo:indexasx"))
					yticker = "^AXJO";

				if (yticker==null) {
					
					if (this.ticker.startsWith(".")) {
						yticker=this.ticker.replace(".", "^");
					}
				}
				
			}
		}
		
		return yticker;

	}

	/**
	 * Returns the upper-cased first letter of the ticker, taking the second character when the
	 * first is "." or "^", so "^GSPC" gives "G". A null or empty ticker gives "".
	 */
	public String getTickerForCircle() {

		String smallTicker = "";

		boolean isForex = false;

		if (this.ticker != null) {
			if (this.ticker.length() > 0) {
				smallTicker = this.ticker.substring(0, 1).toUpperCase(Locale.getDefault());

				if (smallTicker.equalsIgnoreCase(".") || smallTicker.equalsIgnoreCase("^")) {
					if (this.ticker.length() > 1) {
						smallTicker = this.ticker.substring(1, 2).toUpperCase(Locale.getDefault());
					}
				}

				if (this.type != null) {
					String type = this.type.toLowerCase(Locale.getDefault());
					if (type.startsWith("c")) {
						isForex = true;
					}
				}

			}
		}

		// For types starting with "c", the "=X" suffix is removed first. "EURUSD=X" becomes
		// "EURUSD", and its fourth character is added to give "EU". A pair of 4 characters or
		// fewer gets "U" in front instead, so "JPY=X" gives "UJ".
		if (isForex) {
			
			String tickerToCheck=this.ticker.replace("=X", "");
			if (tickerToCheck.length() > 4) {
				smallTicker = smallTicker + tickerToCheck.substring(3, 4).toUpperCase(Locale.getDefault());
			}
			else {
				smallTicker = "U"+smallTicker;
			}
			
		}

		return smallTicker;

	}

	/**
	 * Each kind of cached data gets its own prefix before the shared name. For example,
	 * NASDAQ:AAPL is stored as "historical_NASDAQ_AAPL".
	 */
	public String getSerializationFileNameForHistorical() {

		String fileName = SERIALIZATION_STOCK_HISTORICAL + _getSerializationFileName();

		return fileName;
	} 

	public String getSerializationFileNameForIntraDay() {

		String fileName = SERIALIZATION_STOCK_INTRADAY + _getSerializationFileName();

		return fileName;
	} 
	public String getSerializationFileNameForAnalistOpinion() {

		String fileName = SERIALIZATION_STOCK_ANALIST_OPINION + _getSerializationFileName();

		return fileName;
	} 

	/**
	 * Colons are replaced with underscores so that the full ticker can be used as a file name.
	 */
	private String _getSerializationFileName() {

		String fileName = this.getFullTicker();

		if (fileName != null) {
			if (!fileName.isEmpty()) {
				fileName = fileName.replace(":", "_");
			}
		}

		return fileName;
	}

	@Override
	public String toString() {

		return this.ticker;
	}
	
	/**
	 * Removes ".", ":" and "^" so that "^GSPC" becomes "GSPC". A null or empty ticker is returned
	 * as it is.
	 */
	public String getTransitionName() {

		String tblTicker = this.ticker;
		
		if (tblTicker == null || tblTicker.isEmpty()) {
			return tblTicker;
		}
		
		tblTicker = tblTicker.replace(".", "").replace(":", "").replace("^", "");
		
		return tblTicker;
	}

	@Override
	public Iterator<Quote> iterator() {

		return historicalQuotes.iterator();
	}

	/**
	 * Starts from cloneShallow and then replaces the quote data and opinions with their own
	 * clones, using empty objects where the source has null. When the source has no portfolios,
	 * the clone keeps the empty collection that cloneShallow gave it.
	 */
	@Override
	public Stock clone() {

		Stock stock = this.cloneShallow();
		
		stock.dailyQuote = this.dailyQuote != null ? this.dailyQuote.clone() : new QuoteDaily();
		stock.historicalQuotes = this.historicalQuotes != null ? this.historicalQuotes.clone() : new QuoteCollection();
		stock.intraDayQuotes = this.intraDayQuotes != null ? this.intraDayQuotes.clone() : new QuoteCollection();
		stock.analystOpinions =this.analystOpinions != null ? this.analystOpinions.clone() : new AnalystOpinions();

		if (this.portfolios != null)
			stock.portfolios = this.portfolios.clone();

		return stock;
	}

	/**
	 * A null collection gives null. Any other result, including an index out of range, depends on
	 * PortfolioCollection.get.
	 */
	public Portfolio getPortfolio(int portfolioIndex) {
		
		Portfolio folio=null;
		
		if (this.portfolios!=null){

			folio =this.portfolios.get(portfolioIndex);
		}
		
		return folio;
	}

	/**
	 * Merges a freshly downloaded stock into this kept instance, and a null argument does nothing.
	 * The daily quote is only replaced when the incoming one has a value and the two skip rules
	 * below do not apply. The incoming quote object is then shared by assignment, not copied.
	 */
	public void updateActualQuote(Stock stock) {

		if (stock == null)
			return;

		if (stock.dailyQuote != null && stock.dailyQuote.value != null) {

			boolean skip = false;

			// on weekends a quote without percentage change is ignored
			String percentageChange = stock.dailyQuote.percentageChange;
			if (percentageChange == null || percentageChange.isEmpty()) {
				int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
					skip = true;
				}
			}

			// keep the current quote if it is newer by at most 20 minutes
			if (!skip && this.dailyQuote != null && this.dailyQuote.date != null && stock.dailyQuote.date != null
					&& this.dailyQuote.date.after(stock.dailyQuote.date)
					&& DateUtils.getMinutesBetween(stock.dailyQuote.date, this.dailyQuote.date) <= 20) {
				skip = true;
			}

			if (!skip) {
				this.dailyQuote = stock.dailyQuote;
				this.lastActualQuoteUpdate = stock.lastActualQuoteUpdate;
			}
		}

		// These timestamps are copied without condition, nulls included, unlike the fields below.
		this.lastPreviousQuoteUpdate = stock.lastPreviousQuoteUpdate;
		this.lastDividendYieldUpdate = stock.lastDividendYieldUpdate;
		this.lastHistoricalQuotesUpdate = stock.lastHistoricalQuotesUpdate;

		// pe, eps and rangeYear take any non-null value, empty text included. Market cap and
		// average volume need non-empty text, so a blank download keeps the old figures.
		if (stock.pe != null)
			this.pe = stock.pe;

		if (stock.eps != null)
			this.eps = stock.eps;

		if (stock.marketCapitalization != null && !stock.marketCapitalization.isEmpty())
			this.marketCapitalization = stock.marketCapitalization;

		if (stock.rangeYear != null)
			this.rangeYear = stock.rangeYear;

		if (stock.averageVolume != null && !stock.averageVolume.isEmpty())
			this.averageVolume = stock.averageVolume;

		// For dividend and yield, empty incoming text clears the kept value, while null leaves it
		// untouched.
		if (stock.dividend != null) {
			if (stock.dividend.isEmpty())
				this.dividend = null;
			else
				this.dividend = stock.dividend;
		}

		if (stock.yield != null) {
			if (stock.yield.isEmpty())
				this.yield = null;
			else
				this.yield = stock.yield;
		}

		// Both dates are copied as received. The ex-dividend date is then dropped whenever no
		// dividend remains after the merge.
		this.exDividendDate = stock.exDividendDate;
		this.earningsDate = stock.earningsDate;

		if (this.dividend == null || this.dividend.isEmpty())
			this.exDividendDate = null;

		// The cached suffixed ticker and time zone are only filled in when this instance lacks
		// them, and never overwritten.
		if (stock.tickerYahoo != null && this.tickerYahoo == null)
			this.tickerYahoo = stock.tickerYahoo;

		if (this.timeZone == null && stock.timeZone != null)
			this.timeZone = stock.timeZone;

		if (stock.currencyConversionRate != 0)
			this.currencyConversionRate = stock.currencyConversionRate;
	}

	/**
	 * Applies updateActualQuote, then takes the incoming intraday list by reference together with
	 * its timestamp, provided that list is not null.
	 */
	public void updateActualQuoteAndIntraday(Stock stock) {

		if (stock == null)
			return;

		updateActualQuote(stock);

		if (stock.intraDayQuotes != null) {
			this.intraDayQuotes = stock.intraDayQuotes;
			this.lastIntraDayQuotesUpdate = stock.lastIntraDayQuotesUpdate;
		}
	}
	
	
	
	/**
	 * A desc of true sorts descending. Null or false sorts ascending. Null elements go first when
	 * ascending and last when descending. Sorting runs while holding the list's monitor, so other
	 * code that locks the same list never sees a half-sorted order.
	 */
	public static void sortByIndex(
			final List<Stock> listStocks,
			final Boolean desc) {

		if (listStocks == null || listStocks.size() <= 1)
			return;

		int factor = -1;
		
		if (desc==null || !desc)
			factor=1;
		
		final int reverseFactor=factor;
		
		synchronized (listStocks) {

			Collections.sort(listStocks, new Comparator<Stock>() {
				@Override
				public int compare(Stock o1, Stock o2) {

					if (o1 == null && o2 == null)
						return 0;

					if (o1 == null)
						return -1 * reverseFactor;

					if (o2 == null)
						return 1 * reverseFactor;

					int comp =Double.compare(o1.index, o2.index);
					comp=comp*reverseFactor;
						
					return comp;
				}
			});
		}
	}
	
	/**
	 * Orders by the daily percentage change with "%" removed, so "-1.25%" compares as -1.25. A
	 * null stock, daily quote or change, or text that cannot be parsed, ranks below every parsed
	 * value in ascending order.
	 */
	public static void sortByGain(
			final List<Stock> listStocks,
			final Boolean desc) {

		if (listStocks == null || listStocks.size() <= 1)
			return;

		int factor = -1;
		
		if (desc==null || !desc)
			factor=1;
		
		final int reverseFactor=factor;
		
		synchronized (listStocks) {

			Collections.sort(listStocks, new Comparator<Stock>() {
				@Override
				public int compare(Stock o1, Stock o2) {

					if (o1 == null && o2 == null)
						return 0;

					if (o1 == null)
						return -1 * reverseFactor;

					if (o2 == null)
						return 1 * reverseFactor;
					
					QuoteDaily dy1=o1.dailyQuote;
					QuoteDaily dy2=o2.dailyQuote;
					
					if (dy1 == null && dy2 == null)
						return 0;

					if (dy1 == null)
						return -1 * reverseFactor;

					if (dy2 == null)
						return 1 * reverseFactor;

					String per1=dy1.percentageChange;
					String per2=dy2.percentageChange;
					
					if (per1 == null && per2 == null)
						return 0;

					if (per1 == null)
						return -1 * reverseFactor;

					if (per2 == null)
						return 1 * reverseFactor;
					
					Double d1 =DataUtils.safeParseDouble(per1.replace("%","").trim());  
					Double d2 =DataUtils.safeParseDouble(per2.replace("%","").trim());
					
					if (d1 == null && d2 == null)
						return 0;

					if (d1 == null)
						return -1 * reverseFactor;

					if (d2 == null)
						return 1 * reverseFactor;
					
					int comp =d1.compareTo(d2);
					comp=comp*reverseFactor;
					
					
						
					return comp;
				}
			});
		}
	}

	/**
	 * Orders by the gain of the position held in the given portfolio. Stocks without a daily
	 * quote, without that portfolio, or without a percentage change rank lowest when ascending,
	 * even though the change text is not used in the computation.
	 */
	public static void sortByPortfolioGain(final List<Stock> listStocks, final int portfolioIndex,final MyStocksApplication app,final Boolean desc) {

		if (listStocks == null || listStocks.size() <= 1)
			return;
		
		int factor =-1;
		
		if (desc==null || !desc)
			factor=1;
		
		final int reverseFactor=factor;
				
		synchronized (listStocks) {

			Collections.sort(listStocks, new Comparator<Stock>() {
				@Override
				public int compare(Stock o1, Stock o2) {

					if (o1 == null && o2 == null)
						return 0;

					if (o1 == null)
						return -1 * reverseFactor;

					if (o2 == null)
						return 1 * reverseFactor;
					
					QuoteDaily dy1=o1.dailyQuote;
					QuoteDaily dy2=o2.dailyQuote;
					
					if (dy1 == null && dy2 == null)
						return 0;

					if (dy1 == null)
						return -1 * reverseFactor;

					if (dy2 == null)
						return 1 * reverseFactor;
					
					Portfolio p1 = o1.getPortfolio(portfolioIndex);
					Portfolio p2 = o2.getPortfolio(portfolioIndex);
					
					if (p1 == null && p2 == null)
						return 0;

					if (p1 == null)
						return -1 * reverseFactor;

					if (p2 == null)
						return 1 * reverseFactor;
					
					String per1=o1.dailyQuote.percentageChange;
					String per2=o2.dailyQuote.percentageChange;
					
					if (per1 == null && per2 == null)
						return 0;

					if (per1 == null)
						return -1 * reverseFactor;

					if (per2 == null)
						return 1 * reverseFactor;

					
					Double dif1 = null;
					Double dif2 = null;
					
					PortfolioCurrencyInfo portfolioCurrency=null;
					
					// The currency info is fetched on every comparison. With a null app, prices
					// are compared without conversion.
					if (app!=null) {
						portfolioCurrency=app.getPortfolioCurrencyInfo(portfolioIndex);
					}
					
					if (p1!=null){
						
						if (p1.quantity>0 && p1.Price!=0 && o1.dailyQuote!=null && o1.dailyQuote.value!=null){
							
							double quote=o1.dailyQuote.value;
							
							if (portfolioCurrency!=null && portfolioCurrency.conversionIsRequired()) {
								quote=portfolioCurrency.GetValueInMainCurrency(quote);
							}
							
				            // The percentage gain is (value - price) * quantity / (price *
				            // quantity) * 100. For example, value 110, price 100 and quantity 5
				            // give 50 / 500 * 100 = 10. A position with no quantity or a zero
				            // price gets no gain and ranks lowest when ascending.
				            quote=quote-p1.Price;
				            quote=quote*p1.quantity; 
				            quote=quote/(p1.Price*p1.quantity);
				            quote=quote*100;
				            dif1=Double.valueOf(quote);
						}
					}
					
					if (p2!=null && p2.quantity>0 && p2.Price!=0  && p2.Price>0 && o2.dailyQuote!=null && o2.dailyQuote.value!=null){
						
						double quote=o2.dailyQuote.value;

						if (portfolioCurrency!=null && portfolioCurrency.conversionIsRequired()) {
							quote=portfolioCurrency.GetValueInMainCurrency(quote);
						}
						
			            quote=quote-p2.Price;
			            quote=quote*p2.quantity; 
			            quote=quote/(p2.Price*p2.quantity);
			            quote=quote*100;
			            dif2=Double.valueOf(quote);
					}

					if (dif1==null && dif2==null)
						return 0;
					
					if (dif1==null)
						return -1 * reverseFactor;
					
					if (dif2==null)
						return 1 * reverseFactor;
					
					
					int comp =Double.compare(dif1, dif2);
					comp=comp*reverseFactor;
					
					return comp;
				}
			});
		}
	}
	
	/**
	 * Compares exch text without regard to case. Missing exchanges rank lowest when ascending.
	 */
	public static void sortByMarket(final List<Stock> listStocks, final Boolean desc) {

		if (listStocks == null || listStocks.size() <= 1)
			return;

		int factor = -1;
		
		if (desc==null || !desc)
			factor=1;
		
		final int reverseFactor=factor;
		
		synchronized (listStocks) {

			Collections.sort(listStocks, new Comparator<Stock>() {
				@Override
				public int compare(Stock o1, Stock o2) {

					if (o1 == null && o2 == null)
						return 0;

					if (o1 == null)
						return -1 * reverseFactor;

					if (o2 == null)
						return 1 * reverseFactor;

					
					String n1=o1.exch;
					String n2=o2.exch;
					
					if (n1==null && n2==null)
						return 0;
					
					if (n1==null)
						return -1 * reverseFactor;
					
					if (n2==null)
						return 1 * reverseFactor;
					
					int comp =n1.compareToIgnoreCase(n2);
					comp=comp*reverseFactor;
						
					return comp;
				}
			});
		}
	}
	
	/**
	 * Compares names without regard to case. Missing names rank lowest when ascending.
	 */
	public static void sortByName(final List<Stock> listStocks, final Boolean desc) {

		if (listStocks == null || listStocks.size() <= 1)
			return;

		int factor = -1;
		
		if (desc==null || !desc)
			factor=1;
		
		final int reverseFactor=factor;
		
		synchronized (listStocks) {

			Collections.sort(listStocks, new Comparator<Stock>() {
				@Override
				public int compare(Stock o1, Stock o2) {

					if (o1 == null && o2 == null)
						return 0;

					if (o1 == null)
						return -1 * reverseFactor;

					if (o2 == null)
						return 1 * reverseFactor;

					
					String n1=o1.name;
					String n2=o2.name;
					
					if (n1==null && n2==null)
						return 0;
					
					if (n1==null)
						return -1 * reverseFactor;
					
					if (n2==null)
						return 1 * reverseFactor;
					
					int comp =n1.compareToIgnoreCase(n2);
					comp=comp*reverseFactor;
						
					return comp;
				}
			});
		}
	}

	/**
	 * The comparison depends on order: two lists with the same full tickers in a different order
	 * count as different. Two null lists count as equal, while one null list or a size mismatch
	 * does not.
	 */
	public static boolean areSameStockList(final ArrayList<Stock> stocks1, final ArrayList<Stock> stocks2) {

		if (stocks1 == null && stocks2 == null)
			return true;

		if (stocks1 == null || stocks2 == null)
			return false;

		if (stocks1.size() != stocks2.size())
			return false;

		for (int i = 0; i < stocks1.size(); i++) {

			Stock stock1 = stocks1.get(i);
			Stock stock2 = stocks2.get(i);

			if (!DataUtils.isSameString(stock1.getFullTicker(), stock2.getFullTicker()))
				return false;
		}

		return true;
	}

	/**
	 * Returns the first stock whose ticker matches without regard to case. Stocks with a null or
	 * empty ticker are skipped, and a null or empty search value returns null.
	 */
	public static Stock findByTicker(final ArrayList<Stock> stocks, final String tickerName) {

		if (stocks == null)
			return null;
		
		if (tickerName == null || tickerName.isEmpty())
			return null;

		for (Stock stock : stocks) {

			String s =stock.ticker;
			
			if (s==null || s.isEmpty())
				continue;
			
			if (!s.equalsIgnoreCase(tickerName))
				continue;

			return stock;
		}

		return null;
	}
	
	/**
	 * Same search as findByTicker, but against the display name.
	 */
	public static Stock findByName(final ArrayList<Stock> stocks, final String tickerName) {

		if (stocks == null)
			return null;
		
		if (tickerName == null || tickerName.isEmpty())
			return null;

		for (Stock stock : stocks) {

			String s =stock.name;
			
			if (s==null || s.isEmpty())
				continue;
			
			if (!s.equalsIgnoreCase(tickerName))
				continue;

			return stock;
		}

		return null;
	}

	/**
	 * Matches against the "exch:ticker" form, so "nasdaq:aapl" finds the stock with exch NASDAQ
	 * and ticker AAPL.
	 */
	public static Stock findByFullTicker(final ArrayList<Stock> stocks, final String tickerName) {

		if (stocks == null)
			return null;
		
		if (tickerName == null || tickerName.isEmpty())
			return null;

		for (Stock stock : stocks) {

			String s =stock.getFullTicker();
			
			if (s==null || s.isEmpty())
				continue;
			
			if (!s.equalsIgnoreCase(tickerName))
				continue;

			return stock;
		}

		return null;
	}

	/**
	 * Returns a new list holding the same Stock instances sorted ascending by index, so the
	 * caller's list order is left as it was. A null input gives null.
	 */
	public static ArrayList<Stock>cloneAndSortByIndex(final ArrayList<Stock> stocks) {

		ArrayList<Stock>clone=new ArrayList<Stock>();
		
		if (stocks == null) {
			return null;
		}

		for (Stock stock : stocks) {
			clone.add(stock);
		}
		
		Stock.sortByIndex(clone, false);
		
		return clone;
	}
	
	/**
	 * Sums each stock's monthly and yearly portfolio gains over the whole period covered by its
	 * positions. The sums are written, newest first, as the historical quotes of monthStock and
	 * yearStock, replacing their previous contents. A null list or null target returns without any
	 * change.
	 */
	public static void calcGains(
			final ArrayList<Stock> iStocks,
			final int iportfolio,
			final Stock monthStock,
			final Stock yearStock) {
		

		if (iStocks==null || monthStock==null || yearStock==null) {
			return;
		}
		
		Date stocksFirstDate=null;
		Date stocksLstDate=null;

		// The first pass finds the earliest first-position date and the latest last-position date.
		// It does not look at IsVisible, so hidden portfolios still widen the date range.
		for (Stock st : iStocks) {
			
			Portfolio portfolio = st.getPortfolio(iportfolio);
			
			if (portfolio==null)
				continue;
			if (portfolio.positions==null){
				continue;
			}
			if (portfolio.positions.size()<=0){
				continue;
			}
			
			Date fDate=portfolio.positions.first().operationDate;
			Date lDate=portfolio.positions.last().operationDate;
			
			if (fDate!=null) {
				if (stocksFirstDate==null || fDate.before(stocksFirstDate)) {
					stocksFirstDate=fDate;
				}
			}
			
			if (lDate!=null) {
				if (stocksLstDate==null || lDate.after(stocksLstDate)) {
					stocksLstDate=lDate;
				}
			}
		}
		
		if (stocksLstDate==null) {
			stocksLstDate=new Date();
		}
		
		// The start is set to 00:01:00 and the end is pushed to 23:59:59 of the following day. For
		// example, positions from 2021-03-15 to 2022-07-02 give a range that ends 2022-07-03
		// 23:59:59.
		stocksFirstDate=DateUtils.setHours(stocksFirstDate, 0);
		stocksFirstDate=DateUtils.setMinutes(stocksFirstDate, 1);
		stocksFirstDate=DateUtils.setSeconds(stocksFirstDate, 0);
		
		stocksLstDate=DateUtils.addDays(stocksLstDate, 1);
		stocksLstDate=DateUtils.setHours(stocksLstDate, 23);
		stocksLstDate=DateUtils.setMinutes(stocksLstDate, 59);
		stocksLstDate=DateUtils.setSeconds(stocksLstDate, 59);
		
		// The comparator reverses the natural date order, so both maps, and the quote lists built
		// from them, run from newest to oldest.
		Comparator<Date>comAsc= new Comparator<Date>() {
			
			@Override
			public int compare(Date lhs, Date rhs) {
				
				return rhs.compareTo(lhs);
			}
		};
		
		Map<Date, Quote> monthDic = new TreeMap<Date, Quote>(comAsc);
		Map<Date, Quote> yearDic = new TreeMap<Date, Quote>(comAsc);
		
		
		for (Stock st : iStocks) {
			if (st==null)
				continue;
			
			Portfolio portfolio = st.getPortfolio(iportfolio);
			
			if (portfolio==null)
				continue;
			
			if (portfolio.positions==null){
				continue;
			}
			
			if (!portfolio.IsVisible)
				continue;
			
			if (portfolio.positions.size()==0){
				continue;
			}
			
			// ---
			
			Date currDate=new Date(stocksFirstDate.getTime());
			
			// Every stock starts from the same day-1 date at 00:01:00 and steps by whole months.
			// Keys from different stocks therefore line up, and gains for the same month add into
			// one Quote. In the example above, the months run from 2021-03-01 to 2022-07-01
			// inclusive.
			currDate=DateUtils.setDays(currDate,1);
			currDate=DateUtils.setHours(currDate, 0);
			currDate=DateUtils.setMinutes(currDate, 1);
			currDate=DateUtils.setSeconds(currDate, 0);

			do {
				
				Double gainOnMonth=portfolio.getGainOnMonth(currDate);
				
				if (gainOnMonth!=null) {
					
					if (monthDic.containsKey(currDate)) {
						
						Quote q=monthDic.get(currDate);
						q.value=q.value+gainOnMonth;
						
					}
					else {
						
						Quote q=new Quote();
						monthDic.put(currDate, q);
						
						q.date=currDate;
						q.value=gainOnMonth;
						
					}
					
				}
				
				currDate = DateUtils.addMonths(currDate, 1);
				
			}
			while(!currDate.after(stocksLstDate));
			
			// ---
			
			currDate=new Date(stocksFirstDate.getTime());
			
			// Years start from January 1 of the start year. Because the loop stops once the date
			// is no longer before the end, the example gives 2021-01-01 and 2022-01-01.
			currDate=DateUtils.setMonths(currDate,0);
			currDate=DateUtils.setDays(currDate,1);
			currDate=DateUtils.setHours(currDate, 0);
			currDate=DateUtils.setMinutes(currDate, 1);
			currDate=DateUtils.setSeconds(currDate, 0);

			do {
				
				Double gainOnYear=portfolio.getGainOnYear(currDate);
				
				if (gainOnYear!=null) {
					
					if (yearDic.containsKey(currDate)) {
						
						Quote q=yearDic.get(currDate);
						q.value=q.value+gainOnYear;
						
					}
					else {
						
						Quote q=new Quote();
						yearDic.put(currDate, q);
						
						q.date=currDate;
						q.value=gainOnYear;
						
					}
					
				}
				
				currDate = DateUtils.addYears(currDate, 1);
				
			}
			while(currDate.before(stocksLstDate));
			
		}
		
		// The targets are cleared and refilled in place, so anything holding these collections
		// sees the new series.
		monthStock.historicalQuotes.clear();
		monthStock.historicalQuotes.addAll(monthDic.values());
		
		yearStock.historicalQuotes.clear();
		yearStock.historicalQuotes.addAll(yearDic.values());

	}
	
	/**
	 * Returns the compound annual growth in percent, (value / startPrice)^(1 / years) - 1, times
	 * 100, rounded to 2 decimals. For example, a start price of 50, a value of 72 and 2 years give
	 * 1.44^0.5 = 1.2, which is 20.00. The result is null when there is no quote, portfolio,
	 * position, quantity or start date, or when the start price is zero.
	 */
	public static Double calcAnnualizedGains(final Stock pStock, final int portfolioIndex, final PortfolioCurrencyInfo pCurrencyInfo) {
		
		if (pStock==null)
			return null;
		
		if (pStock.dailyQuote==null || pStock.dailyQuote.value==null)
			return null;
		
		Double gain=null;
		
		Portfolio startFolio=pStock.getPortfolio(portfolioIndex);
		
		if (startFolio==null){
			return null;
		}
		if (startFolio.positions==null){
			return null;
		}
		if (startFolio.positions.size()==0){
			return null;
		}
		if (startFolio.quantity==0) {
			return null;
		}
			
		PortfolioPosition pos = getStartPortfolioPositionForAnnualizedGain(startFolio);
		
		if (pos==null){
			return null;
		}
		
		Date start_date=pos.operationDate;
		Double start_price=pos.price;
		
		// When currency info is given and no conversion is needed, the portfolio's Price replaces
		// the start position's price. The start date still comes from that position.
		if (pCurrencyInfo!=null && !pCurrencyInfo.conversionIsRequired()) {
			start_price=startFolio.Price;
		}
		
		if (start_date==null)
			return null;
		
		if (start_price==0)
			return null;
		
		
		double years=DateUtils.getYearsBetween(start_date, new Date());
		// A start date that is now or in the future yields no gain rather than a division by zero.
		if (years<=0)
			return gain;
		
		if (pStock.dailyQuote.value!=null){
		
			double power=pStock.dailyQuote.value/start_price;
		    double exponent=1/years;
		    double res=Math.pow(power, exponent);
		    res=res-1;
		    res=res*100;
		    
		    gain=Double.valueOf(DataUtils.roundDouble(res, 2));
		    
		}
		 
		return gain;
		
	}
	
	/**
	 * Finds the opening trade of the current unbroken holding. Running totals are built in
	 * collection order, with "B" adding and "S" subtracting, and any other type ignored. Entries
	 * with no date or no quantity are also skipped. Each kept entry stores the total after that
	 * trade and the trade's price. Two trades on the same instant leave only the later one in the
	 * map.
	 */
	private static PortfolioPosition getStartPortfolioPositionForAnnualizedGain(final Portfolio startPortfolio) {
		
		if (startPortfolio==null)
			return null;
		
		if (startPortfolio.positions==null)
			return null;
		
		if (startPortfolio.positions.size()==0)
			return null;
		
		if (startPortfolio.quantity==0)
			return null;
		
		Comparator<Date>comDate = new Comparator<Date>() {

			@Override
			public int compare(Date lhs, Date rhs) {
				
				return lhs.compareTo(rhs);
			}
		};
		
		
		Map<Date, PortfolioPosition> rePositions = new TreeMap<Date, PortfolioPosition>(comDate);
		
		double total=0;
		
		boolean add=false;
		
		for (PortfolioPosition pos : startPortfolio.positions) {
			
			if (pos.operationDate==null)
				continue;
			
			if (pos.quantity==0)
				continue;
			
			add=false;
			
			if (pos.type.equals("B")){
				total=total+pos.quantity;
				add=true;
			}
			else if (pos.type.equals("S")){
				total=total-pos.quantity;
				add=true;
			}
			
			if (!add)
				continue;
			
			PortfolioPosition newpos=new PortfolioPosition();
			newpos.operationDate=pos.operationDate;
			newpos.quantity=total;
			newpos.price=pos.price;
			
			rePositions.put(newpos.operationDate, newpos);
			
		}
		
		PortfolioPosition retvalue=null;
		
		// The map is walked oldest first, and a total of zero or less resets the search. For
		// example, buy 10 in January, sell 10 in March and buy 5 in May give totals 10, 0 and 5,
		// so the May trade is returned. If the holding is closed at the end, the result is null.
		Iterator<PortfolioPosition>set = rePositions.values().iterator();
		while (set.hasNext()) {
			
			PortfolioPosition pos=set.next();
			if (pos.quantity<=0) {
				// position closed: start again from the next one
				retvalue=null;
				continue;
			}
			
			if (retvalue==null)
				retvalue=pos;
		}

		return retvalue;
	}

	/**
	 * Part of a value that comes from a percentage change
	 */
	public static double calculateDiff(double value, double percentageChange) {

		double rate = percentageChange / 100;

		return value * rate / (rate + 1);
	}
	
}
