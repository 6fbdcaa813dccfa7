/*
 * Downloads daily quotes, intraday series and previous closes for a list of instruments on a
 * background thread, with a download route chosen by data type. doInBackground passes the list to
 * getQuotesData, which checks connectivity when a context exists and then dispatches; stocks,
 * markets, ETFs and futures all go through getStocksQuotesData. Each route tries a primary
 * fetcher, hands the entries still lacking data to a fallback, fills gaps from intraday points and
 * builds change strings with calculateDiff. Previous closes come from the sign of an existing
 * change string first, then from quote info, then from historical quotes, each gated by
 * needToRefreshPreviousClose. Results are written in place into the Stock objects of the caller's
 * list.
 */
package it.lanrira.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.legacy.PrePostQuoteUpdater;
import androidx.legacy.YahooQuoteDownloader;
import androidx.legacy.BorsaItalianaScraper;
import androidx.legacy.StockBatchUpdater;
import androidx.legacy.StockQuoteFetcher;
import androidx.legacy.FundTearsheetScraper;
import androidx.legacy.YahooStockSearcher;
import androidx.legacy.HistoricalQuoteDownloader;
import androidx.legacy.YahooQuoteBatchUpdater;
import androidx.legacy.QuotesUpdateListener;
import androidx.legacy.StockSearchFilter;
import androidx.legacy.FmpIntradayDownloader;
import androidx.legacy.YahooIntradayDownloader;

import it.lanrira.DailyQuoteUpdateServiceData;
import it.lanrira.Quote;
import it.lanrira.Stock;
import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.DateUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Downloads quotes for one list of instruments in the background and reports the result to the
 * context when that context implements QuotesUpdateListener. The context may be null, which skips the network check,
 * the FT historical download and the callbacks.
 */
public class TaskDailyQuotesUpdates extends AsyncTask<ArrayList<Stock>, Integer, Boolean> {
	private ProgressDialog dialog;
	/**
	 * Used for the network check, the downloaders and historical tasks, and the callbacks; the
	 * callbacks cast it to Activity when it implements QuotesUpdateListener.
	 */
	private Context mActivity;
	/**
	 * Read by doInBackground to pick the route, and by getStocksQuotesData to decide whether a
	 * single entry also gets the PrePostQuoteUpdater pass.
	 */
	private	DailyQuoteUpdateServiceData.dataType mDataType;
	private boolean mUpdateDailyQuote;
	private boolean mUpdateIntraday;

	/**
	 * The dialog may be null. The two flags are stored here and handed to getQuotesData when the
	 * task runs.
	 */
	public TaskDailyQuotesUpdates(Context activity, ProgressDialog _dialog, DailyQuoteUpdateServiceData.dataType dataType, boolean updateDailyQuote, boolean updateIntraday) {
		mActivity = activity;
		dialog = _dialog;
		mDataType = dataType;
		mUpdateDailyQuote = updateDailyQuote;
		mUpdateIntraday = updateIntraday;
	}

	/**
	 * Last fallback for previous closes. It downloads a short historical window for each stock
	 * into a fresh copy and takes the copy's last point as the close.
	 */
	private void _getPreviousCloseFromHistoricalQuotes(ArrayList<Stock> stocks) {
		if (stocks == null || stocks.size() == 0)
			return;
		// search the last historical quote between four days ago and yesterday
		Date dEnd = DateUtils.addDays(new Date(), -1);
		// The window spans four days ending yesterday. For example, a run on Friday asks for
		// Monday through Thursday, so a weekend or holiday still leaves an earlier session in
		// range.
		Date dStart = DateUtils.addDays(dEnd, -3);
		HistoricalQuoteDownloader qFetcher = new YahooQuoteDownloader(mActivity);
		for (Stock stockX : stocks) {
			if (stockX == null)
				continue;
			try {
				if (stockX.dailyQuote != null) {
					if (needToRefreshPreviousClose(stockX)) {
						// A copy carrying only identity fields receives the download, so the
						// original's other fields are untouched. Only the close and its date are
						// copied back.
						Stock stockXn = new Stock(stockX.name, stockX.ticker, stockX.exch, stockX.type, stockX.index, stockX.isTickerFromYahoo);
						qFetcher.updateHistoricalQuotes(stockXn, dStart, dEnd);
						if (stockXn.historicalQuotes != null && stockXn.historicalQuotes.size() > 0) {
							Quote quote = stockXn.historicalQuotes.last();
							if (quote != null) {
								Double d_value = quote.value;
								if (d_value != null) {
									Date d_date = quote.date;
									if (d_date != null) {
										// The stamp is the quote's own date, not now, so
										// needToRefreshPreviousClose measures age from that
										// session.
										stockX.lastPreviousQuoteUpdate = d_date;
										stockX.dailyQuote.prevCloseValue = d_value;
										// A zero rate means no conversion. A close of 10 with rate
										// 1.1 is stored as 11.
										if (stockX.currencyConversionRate != 0)
											stockX.dailyQuote.prevCloseValue *= stockX.currencyConversionRate;
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				// A failure is logged and the loop moves on to the next stock.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds copies of the stocks that need a previous close and asks StockQuoteFetcher for them
	 * in one batch. It then writes the previous close, dividend, yield and average volume back to
	 * the originals. Returns true when nothing needed downloading, otherwise updateAll's result;
	 * false makes getPreviousClose fall back to historical quotes.
	 */
	private boolean _getPreviousCloseFromQuoteInfo(ArrayList<Stock> stocks) {
		if (stocks.size() == 0)
			return true;

		StockBatchUpdater sqFetcher = new StockQuoteFetcher();
		ArrayList<Stock> stocksToDownload = new ArrayList<>();
		for (Stock stock : stocks) {
			if (stock == null || stock.dailyQuote == null)
				continue;
			// Tickers beginning with "." are never submitted here.
			if (stock.ticker != null && stock.ticker.startsWith("."))
				continue;

			if (needToRefreshPreviousClose(stock)) {
				Stock newStock = new Stock(stock.name, stock.ticker, stock.exch, stock.type, stock.index, stock.isTickerFromYahoo);
				stocksToDownload.add(newStock);
			}
		}
		if (stocksToDownload.size() == 0)
			return true;

		boolean res = sqFetcher.updateAll(stocksToDownload);
		if (res == true) {
			Date refreshDate = new Date();
			for (Stock stockXn : stocksToDownload) {
				Stock stockX = null;
				// Only a strictly positive downloaded close replaces the original's value.
				if (stockXn != null && stockXn.dailyQuote != null && stockXn.dailyQuote.prevCloseValue != 0) {
					if (stockXn.dailyQuote.prevCloseValue > 0) {
						// getStockByTicker matches by reference, so it finds the original when the
						// copy holds the same String object as its ticker.
						stockX = getStockByTicker(stocks, stockXn.ticker);
						if (stockX != null) {
							stockX.lastPreviousQuoteUpdate = refreshDate;
							stockX.dailyQuote.prevCloseValue = stockXn.dailyQuote.prevCloseValue;
							if (stockX.currencyConversionRate != 0)
								stockX.dailyQuote.prevCloseValue *= stockX.currencyConversionRate;
						}
					}
				}
				// Dividend data is copied back whenever the original is found, even when the
				// download left it null. Nulls are then turned into empty strings, and a missing
				// dividend also clears the ex-date.
				if (stockXn != null) {
					if (stockX == null)
						stockX = getStockByTicker(stocks, stockXn.ticker);
					if (stockX != null) {
						stockX.dividend = stockXn.dividend;
						stockX.yield = stockXn.yield;
						stockX.exDividendDate = stockXn.exDividendDate;
						stockX.lastDividendYieldUpdate = refreshDate;

						if (stockX.dividend == null) {
							stockX.dividend = "";
							stockX.exDividendDate = null;
						}
						if (stockX.yield == null)
							stockX.yield = "";
					}
				}
				// Average volume is copied only when non-empty, so the old value survives an empty
				// download.
				if (stockXn != null && stockXn.averageVolume != null && stockXn.averageVolume.isEmpty() == false) {
					if (stockX == null)
						stockX = getStockByTicker(stocks, stockXn.ticker);
					if (stockX != null) {
						if (DataUtils.isEmptyString(stockXn.averageVolume) == false)
							stockX.averageVolume = stockXn.averageVolume;
					}
				}
			}
		}

		return res;
	}

	/**
	 * Requires a non-null value and non-zero value and previous close; otherwise the strings stay
	 * as they were. Example: value 10.5 and previous close 10 give diff 0.5, stored as "+0.5", and
	 * 5 percent, stored as "5%". A negative diff keeps the "-" that the formatter prints. This
	 * method changes the passed format's digit settings, and any exception is swallowed.
	 */
	private void calculateDiff(Stock stock, NumberFormat format) {
		try {
			if (stock.dailyQuote.value != null && (stock.dailyQuote.prevCloseValue != 0 && stock.dailyQuote.value != 0 && stock.dailyQuote.prevCloseValue != 0)) {
				double diff = stock.dailyQuote.value - stock.dailyQuote.prevCloseValue;
				// Grouping is turned off so 1234.5 prints as "1234.5", which getPreviousClose can
				// parse back.
				format.setMaximumFractionDigits(3);
				format.setGroupingUsed(false);
				double percentage = (diff / stock.dailyQuote.prevCloseValue) * 100;

				stock.dailyQuote.valueChange = format.format(diff);
				if (diff > 0)
					stock.dailyQuote.valueChange = "+" + stock.dailyQuote.valueChange;
				format.setMaximumFractionDigits(2);
				stock.dailyQuote.percentageChange = format.format(percentage) + "%";
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Applies only when exch starts with "bom" and there is no full ticker. It searches by the
	 * first two words of the name, so "Alpha Beta Gamma Ltd" becomes "Alpha Beta". The ticker is
	 * adopted only when exactly one result ends in ".bo"; zero or several matches leave the stock
	 * unchanged.
	 */
	private void fixYahooTicker(Stock stockX) {
		if (stockX.exch != null && stockX.exch.toLowerCase().startsWith("bom") && DataUtils.isEmptyString(stockX.getYahooFullTicker())) {
			StockSearchFilter ex = new YahooStockSearcher();
			ArrayList<Stock> tmpStocks = new ArrayList<>();
			String[] spl = stockX.name.split(" ");
			String stockName = stockX.name;
			if (spl.length > 2)
				stockName = spl[0] + " " + spl[1];
			if (ex.matches(tmpStocks, stockName, TaskStockSearch.StockSearchType.Stock)) {
				int boCount = 0;
				Stock boStock = null;
				for (Stock s : tmpStocks) {
					if (s.ticker.toLowerCase().endsWith(".bo")) {
						boStock = s;
						boCount++;
					}
				}
				if (boCount == 1 && boStock != null) {
					stockX.ticker = boStock.ticker;
					stockX.isTickerFromYahoo = true;
				}
			}
		}
	}

	/**
	 * Sorts the intraday points and uses the last one as the current quote when the daily value or
	 * date is missing, or when the last point lies more than 2 minutes past the daily date. It
	 * then fills the open and previous close from the series, falls back to getPreviousClose, and
	 * recomputes the change strings.
	 */
	private void getActualQuoteDataFromIntraday(Stock stock) {
		if (stock == null || stock.intraDayQuotes == null || stock.intraDayQuotes.size() == 0)
			return;
		stock.intraDayQuotes.sort();
		Quote lastActualTrade = stock.intraDayQuotes.last();
		if (lastActualTrade == null || lastActualTrade.value == null)
			return;
		if (stock.dailyQuote.value == null || stock.dailyQuote.date == null || (lastActualTrade.date != null && DateUtils.getMinutesBetween(stock.dailyQuote.date, lastActualTrade.date) > 2)) {
			stock.dailyQuote.value = lastActualTrade.value;
			stock.dailyQuote.date = lastActualTrade.date;
		}
		if (stock.dailyQuote.prevCloseValue == 0 || stock.dailyQuote.openValue == 0) {
			Date now = new Date();
			int index = -1;
			// Scans backwards, skipping points from today. The first earlier-day point met becomes
			// the previous close, because prevCloseValue is no longer zero after that. index
			// points to the entry after it, the first point of today, which becomes the open.
			// Example: Tue 17:30 = 9.8 followed by Wed 09:00 = 10.0, run on Wednesday, gives a
			// previous close of 9.8 and an open of 10.0.
			for (int i = stock.intraDayQuotes.size() - 1; i >= 0; i--) {
				Quote q = stock.intraDayQuotes.get(i);
				if (q == null || q.date == null || q.value == null || q.value == 0 || DateUtils.isSameDay(now, q.date))
					continue;
				if (index < 0)
					index = i + 1;
				if (stock.dailyQuote.prevCloseValue == 0) {
					stock.lastPreviousQuoteUpdate = now;
					stock.dailyQuote.prevCloseValue = q.value;
				}
			}
			if (index >= 0 && index < stock.intraDayQuotes.size() && stock.dailyQuote.openValue == 0) {
				Quote q = stock.intraDayQuotes.get(index);
				if (q != null && q.value != null && q.value != 0)
					stock.dailyQuote.openValue = q.value;
			}

		}
		// Clearing the stamp makes needToRefreshPreviousClose return true, so getPreviousClose is
		// sure to process this one-element list.
		if (stock.dailyQuote.prevCloseValue == 0) {
			ArrayList<Stock> alX = new ArrayList<>();
			alX.add(stock);
			stock.lastPreviousQuoteUpdate = null;
			getPreviousClose(alX);
		}
		if (stock.dailyQuote.prevCloseValue != 0) {
			NumberFormat format = NumberFormat.getInstance(Locale.US);
			format.setMaximumFractionDigits(2);
			calculateDiff(stock, format);
		}
	}

	/**
	 * The two fixed pairs with a one-element list return a ratio of 100 or 0.01 without any
	 * download. Otherwise all entries are downloaded as stocks, then pence-based tickers are
	 * rescaled.
	 */
	private boolean getCurrenciesQuotesData(ArrayList<Stock> stocks, boolean updateDailyQuote, boolean updateIntraday) {
		if (stocks != null && stocks.size() == 1) {
			Stock stock = stocks.get(0);
			if (stock.ticker.startsWith("GBPGBp")) {
				stock.dailyQuote.value = 100d;
				return true;
			}
			if (stock.ticker.startsWith("GBpGBP")) {
				stock.dailyQuote.value = 0.01d;
				return true;
			}
		}

		boolean res = getStocksQuotesData(stocks, updateDailyQuote, updateIntraday);

		for (Stock stock : stocks) {
			if (stock.ticker.contains("GBp")) {
				if (stock.ticker.startsWith("GBPGBp")) {
					stock.dailyQuote.value = 100D;
				} else if (stock.ticker.startsWith("GBpGBP")) {
					stock.dailyQuote.value = 0.01D;
				} else if (stock.ticker.startsWith("GBp")) {
					if (stock.dailyQuote.value != null)
						stock.dailyQuote.value = stock.dailyQuote.value / 100;
				} else if (stock.ticker.endsWith("GBp=X")) {
					if (stock.dailyQuote.value != null)
						stock.dailyQuote.value = stock.dailyQuote.value * 100;
				}
			}
		}
		return res;
	}

	/**
	 * Scrapes each fund with FundTearsheetScraper. When a context exists and history is requested,
	 * it also runs TaskHistoricalQuotesUpdate for each stock not marked isTickerFromMorningstar.
	 */
	private boolean getFundQuotesDataFromFT(ArrayList<Stock> stocks, boolean downloadHistoricalData) {
		if (stocks == null)
			return false;
		FundTearsheetScraper fqFetcher = new FundTearsheetScraper();
		boolean bOk = true;
		for (Stock stockX : stocks) {
			boolean bOkX = fqFetcher.updateStock(stockX);
			if (bOkX == false) {
				// A cleared stamp is what getFundsQuotesData checks to resubmit this fund to the
				// YahooQuoteBatchUpdater route.
				stockX.lastActualQuoteUpdate = null;		//to allow to try to download actual quote from Yahoo
				bOk = false;
			}
		}
		if (downloadHistoricalData == true && mActivity != null) {
			for (Stock stockXn : stocks) {
				if (stockXn.isTickerFromMorningstar == true)
					continue;
				TaskHistoricalQuotesUpdate histQuoteUpd = new TaskHistoricalQuotesUpdate(mActivity);
				boolean partialRes = histQuoteUpd.getQuotesData(stockXn);
				// With the OR, the result turns true when any historical download succeeds, even
				// after a scrape failure.
				bOk |= partialRes;
			}
		}
		return bOk;
	}

	/**
	 * When history is requested, bOk takes the result of the last historical download that did not
	 * throw, replacing the batch result.
	 */
	private boolean getFundQuotesDataFromYahoo(ArrayList<Stock> fundStocks, boolean downloadHistoricalData) {
		YahooQuoteBatchUpdater sqFetcher = new YahooQuoteBatchUpdater();
		boolean bOk = sqFetcher.updateAll(fundStocks);
		if (downloadHistoricalData == true) {
			for (Stock stockXn : fundStocks) {
				try {
					TaskHistoricalQuotesUpdate histQuoteUpd = new TaskHistoricalQuotesUpdate(mActivity);
					bOk = histQuoteUpd.getQuotesData(stockXn);
				}
				catch (Exception e) {
				}
			}
		}
		return bOk;
	}

	/**
	 * Runs the FT route on every fund, then sends any fund without a value or with a cleared stamp
	 * to the second route. Returns true if either route reports true. updateIntraday doubles as
	 * the historical-download flag for both routes.
	 */
	private boolean getFundsQuotesData(ArrayList<Stock> stocks, boolean updateDailyQuote, boolean updateIntraday) {
		boolean result = false;
		result = getFundQuotesDataFromFT(stocks, updateIntraday);
		ArrayList<Stock> fundStocks = new ArrayList<>();
		for (Stock stockX : stocks) {
			if (stockX.dailyQuote == null || stockX.dailyQuote.value == null || stockX.lastActualQuoteUpdate == null) {
				fundStocks.add(stockX);
			}
		}
		if (fundStocks.size() > 0) {
			if (getFundQuotesDataFromYahoo(fundStocks, updateIntraday) == true)
				result = true;
		}
		return result;
	}

	private boolean getMarketsQuotesData(ArrayList<Stock> stocks, boolean updateDailyQuote, boolean updateIntraday) {
		return getStocksQuotesData(stocks, updateDailyQuote, updateIntraday);
	}

	private boolean getObbligQuotesData(ArrayList<Stock> stocks, boolean updateDailyQuote, boolean updateIntraday) {
		BorsaItalianaScraper oqFetcher = new BorsaItalianaScraper();
		return oqFetcher.updateAll(stocks);
	}

	/**
	 * Skips stocks that don't need a refresh. It derives the close from the sign of an existing
	 * change string: value 10.5 with "+0.5" gives 10.0, and value 3.0 with "-0.25" gives 3.25.
	 * Values below 5 keep 3 decimals, others 2. Strings without a leading sign, such as "0", go to
	 * the download path. Historical quotes are tried only when the quote-info step returns false.
	 */
	private void getPreviousClose(ArrayList<Stock> stocks) {
		if (stocks.size() == 0)
			return;

		ArrayList<Stock> stocksToSubmit = new ArrayList<>();

		for (Stock stockX : stocks) {
			if (needToRefreshPreviousClose(stockX) == false) {
				continue;
			}
			boolean hasPrevClose = false;
			if (stockX.dailyQuote != null && stockX.dailyQuote.value != null) {
				if (stockX.dailyQuote.valueChange != null && stockX.dailyQuote.valueChange.length() > 0) {
					if (stockX.dailyQuote.valueChange.startsWith("+")) {
						Double dValueChange = DataUtils.safeParseDouble(stockX.dailyQuote.valueChange.replace("+", ""));
						if (dValueChange != null) {
							stockX.dailyQuote.prevCloseValue = stockX.dailyQuote.value - dValueChange;
							stockX.lastPreviousQuoteUpdate = new Date();
							hasPrevClose = true;
						}
					}
					else if (stockX.dailyQuote.valueChange.startsWith("-")) {
						Double dValueChange = DataUtils.safeParseDouble(stockX.dailyQuote.valueChange.replace("-", ""));
						if (dValueChange != null) {
							stockX.dailyQuote.prevCloseValue = stockX.dailyQuote.value + dValueChange;
							stockX.lastPreviousQuoteUpdate = new Date();
							hasPrevClose = true;
						}
					}
					if (hasPrevClose == true && stockX.dailyQuote.prevCloseValue != 0) {
						if (stockX.dailyQuote.value != null && stockX.dailyQuote.value < 5)
							stockX.dailyQuote.prevCloseValue = DataUtils.roundDouble(stockX.dailyQuote.prevCloseValue, 3);
						else
							stockX.dailyQuote.prevCloseValue = DataUtils.roundDouble(stockX.dailyQuote.prevCloseValue, 2);
					}
				}
			}
			if (hasPrevClose == false)
				stocksToSubmit.add(stockX);
		}
		if (stocksToSubmit.size() == 0)
			return;
		boolean res = _getPreviousCloseFromQuoteInfo(stocksToSubmit);
			if (res == false)
				_getPreviousCloseFromHistoricalQuotes(stocksToSubmit);
		}

	/**
	 * Compares with ==, so only the identical String object matches, not an equal one.
	 */
	private Stock getStockByTicker(ArrayList<Stock> stocks, String ticker) {
		for (Stock stock : stocks) {
			if (stock.ticker == ticker)
				return stock;
		}
		return null;
	}

	/**
	 * Returns true when any fetcher reports success. The daily pass runs StockQuoteFetcher on all
	 * entries, then YahooQuoteBatchUpdater on those still without a value. The intraday pass runs
	 * YahooIntradayDownloader, then FmpIntradayDownloader on the rest. Finally, change strings are
	 * built for entries that lack one.
	 */
	private boolean getStocksQuotesData(ArrayList<Stock> stocks, boolean updateDailyQuote, boolean updateIntraday) {
		if (stocks == null)
			return false;
		boolean bOk = false;


		if (updateDailyQuote) {
			if (stocks.size() > 0) {
				try {
					StockBatchUpdater sqFetcher2 = new StockQuoteFetcher();
					boolean bOk2 = sqFetcher2.updateAll(stocks);
					if (bOk2 == true)
						bOk = true;
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				ArrayList<Stock> secondChance = new ArrayList<>();
				for (Stock stockX : stocks) {
					if (stockX.dailyQuote == null || stockX.dailyQuote.value == null)
						secondChance.add(stockX);
				}
				if (secondChance.size() > 0) {
					try {
						YahooQuoteBatchUpdater sqFetcher3 = new YahooQuoteBatchUpdater();
						boolean bOk2 = sqFetcher3.updateAll(secondChance);
						if (bOk2 == true)
							bOk = true;
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The pre/post pass runs only for a single entry under the stocks type, which
				// comes from the field rather than the dispatch argument. Its result does not
				// affect bOk.
				if (mDataType == DailyQuoteUpdateServiceData.dataType.stocks && stocks.size() == 1) {
					StockBatchUpdater sqFetcher = new PrePostQuoteUpdater();
					try {
						sqFetcher.updateAll(stocks);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// On cancellation the intraday pass and the change-string loop are both skipped.
		if (isCancelled())
			return bOk;
		if (updateIntraday) {
			try {
				boolean bIntraDayOk = false;
				if (stocks.size() > 0) {
					YahooIntradayDownloader intraDayFetcher = new YahooIntradayDownloader(mActivity);
					bIntraDayOk = intraDayFetcher.updateAll(stocks);
					if (bIntraDayOk == true)
						bOk = true;
				}

				ArrayList<Stock> secondChance = new ArrayList<>();
				for (Stock stockX : stocks) {
					// If the first intraday download reports failure, every entry goes to the
					// fallback, not only the empty ones.
					if (bIntraDayOk == false || stockX.intraDayQuotes == null || stockX.intraDayQuotes.size() == 0)
						secondChance.add(stockX);
				}
				if (secondChance.size() > 0) {
					FmpIntradayDownloader intraDayFetcher2 = new FmpIntradayDownloader(mActivity);
					boolean bOk2 = intraDayFetcher2.updateAll(secondChance);
					if (bOk2 == true)
						bOk = true;
				}


				if (updateDailyQuote == true) {
					for (Stock stockX : stocks) {
						if (stockX.dailyQuote == null || stockX.intraDayQuotes == null)
							continue;

						// take the daily quote from intraday data when it is missing, incomplete or delayed
						if (stockX.dailyQuote.value == null || stockX.dailyQuote.value == 0 || stockX.dailyQuote.openValue == 0 || stockX.dailyQuoteIsDelayed() == true)
							getActualQuoteDataFromIntraday(stockX);
					}
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// One format is shared across the loop; each calculateDiff call resets its fraction
		// digits, so earlier calls don't affect later ones.
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		format.setMaximumFractionDigits(2);
		for (Stock stockX : stocks) {
			if (stockX == null || stockX.dailyQuote == null)
				continue;
			if (stockX.dailyQuote.valueChange == null || stockX.dailyQuote.valueChange.isEmpty())
				calculateDiff(stockX, format);
		}
		return bOk;
		}

	/**
	 * The rules apply in order: no stamp, or a zero close, forces a refresh. A known close with an
	 * empty non-null intraday list is kept. Otherwise the close is refreshed when its stamp is 4
	 * or more hours from the last quote update, or from now if that is unset. Example: stamp 09:00
	 * and quote 12:00 is 3 hours, so the close is kept; a quote at 14:00 is 5 hours, so it is
	 * refreshed. abs makes the order of the two dates irrelevant.
	 */
	private boolean needToRefreshPreviousClose(Stock stock) {
		if (stock.lastPreviousQuoteUpdate == null)
			return true;
		if (stock.dailyQuote != null && stock.dailyQuote.prevCloseValue == 0)
			return true;
		//no intraday data: keep the known previous close
		if (stock.intraDayQuotes != null && stock.intraDayQuotes.size() == 0 && stock.dailyQuote != null && stock.dailyQuote.prevCloseValue != 0) {
			return false;
		}
		Date dBase = stock.lastActualQuoteUpdate;
		if (dBase == null)
			dBase = new Date();
		long hoursDiff = DateUtils.getHoursBetween(stock.lastPreviousQuoteUpdate, dBase);
		if (Math.abs(hoursDiff) < 4)	//previous close refreshed less than 4 hours from the actual quote update
			return false;
		return true;
	}

	/**
	 * Returns false for a null or empty list, or when a context exists and reports no network;
	 * without a context the check is skipped. result starts false, so it equals the chosen route's
	 * result, and a type outside the switch yields false.
	 */
	public boolean getQuotesData(ArrayList<Stock> stocks, DailyQuoteUpdateServiceData.dataType dataType, boolean updateDailyQuote, boolean updateIntraday) {
		if (stocks == null || stocks.size() == 0)
			return false;
		boolean result = false;

		if (mActivity != null && !ConnectivityUtils.isNetworkAvailable(mActivity))
			return false;

		switch (dataType)
		{
			case stocks:
				result |= getStocksQuotesData(stocks, updateDailyQuote, updateIntraday);
				break;
			case markets:
				result |= getMarketsQuotesData(stocks, updateDailyQuote, updateIntraday);
				break;
			case funds:
				result |= getFundsQuotesData(stocks, updateDailyQuote, updateIntraday);
				break;
			case currencies:
				result |= getCurrenciesQuotesData(stocks, updateDailyQuote, updateIntraday);
				break;
			case ETFs:
				result |= getStocksQuotesData(stocks, updateDailyQuote, updateIntraday);	//ETFs are downloaded as stocks
				break;
			case futures:
				result |= getStocksQuotesData(stocks, updateDailyQuote, updateIntraday);	//futures are downloaded as stocks
				break;
			case BTPs:
				result |= getObbligQuotesData(stocks, updateDailyQuote, updateIntraday);
				break;
		}

		return result;
	}

	/**
	 * Notifies the listener on the UI thread; the cast assumes that such a context is an Activity.
	 */
	@Override
	public void onCancelled() {
		if (mActivity != null && mActivity instanceof QuotesUpdateListener) {
			((Activity) mActivity).runOnUiThread(new Runnable() {
				public void run() {
					((QuotesUpdateListener) mActivity).onQuotesUpdateCancelled();
				}
			});
		}
	}

	@Override
	public void onPreExecute() {
		// The dialog is optional, and no progress is shown when it is absent.
		if (dialog == null)
			return;

		dialog.setMessage("Downloading...");
		dialog.show();
	}

	@Override
	public Boolean doInBackground(ArrayList<Stock>... params) {
		// Only the first argument is used; a null list reports false without any download.
		if (params[0] == null) {
			return false;
		}
		return getQuotesData(params[0], mDataType, mUpdateDailyQuote, mUpdateIntraday);
	}

	@Override
	public void onPostExecute(final Boolean res) {
		// The dialog is dismissed before the listener hears the result, and only while it is still
		// showing.
		if (dialog != null)
			if(dialog.isShowing())
				dialog.dismiss();
		if (mActivity != null && mActivity instanceof QuotesUpdateListener) {
			((Activity) mActivity).runOnUiThread(new Runnable() {
				public void run() {
					((QuotesUpdateListener) mActivity).onQuotesUpdated(res);
				}
			});
		}
	}
}
