package androidx.legacy;

import android.content.Context;
import android.util.Log;

import it.lanrira.Stock;
import it.lanrira.utils.DateUtils;
import it.lanrira.utils.InternalMemoryFileUtils;

import java.util.Date;

/**
 * Keeps a Stock's intraday quotes in a serialized cache file. Both methods return false without
 * touching files when the context is null.
 */
public class IntradayQuoteCache {

	public Context context;

	public IntradayQuoteCache(Context context){
		this.context = context;
	}
	
	
	/**
	 * Copies cached intraday quotes into stock and returns true only when a non-empty, unexpired
	 * cache was used. An expired file is deleted, and any exception yields false.
	 */
	public boolean loadFromCache(Stock stock) {
		
		boolean success = false;
		
		if (context != null) {
			try {
				if (stock != null) {
					String serFileName = stock.getSerializationFileNameForIntraDay();
					String fullPath = InternalMemoryFileUtils.getCacheFullPath(context, serFileName);
					
					if (InternalMemoryFileUtils.fileExist(context, fullPath)) {
						
						Stock s = (Stock) InternalMemoryFileUtils.deserialize(context, fullPath);
						
						if (s != null) {
							if (s.intraDayQuotes != null && s.intraDayQuotes.size() > 0) {
								Date fromCacheTheLastIntraDayQuoteDate = s.intraDayQuotes.last().date;
								// se la data del real time quote non e' dello stesso giorno dell'ultimo intraday quote contenuto in cache
								// allora i dati in cache sono scaduti
								boolean expired = false;
								// If the daily quote date is missing and either update timestamp
								// is null, expired stays false and the cached quotes are accepted.
								if (stock.dailyQuote != null && stock.dailyQuote.date != null && fromCacheTheLastIntraDayQuoteDate != null) {
	                expired = stock.dailyQuote != null && stock.dailyQuote.date != null && fromCacheTheLastIntraDayQuoteDate != null && !(DateUtils.isSameDay(fromCacheTheLastIntraDayQuoteDate, stock.dailyQuote.date));  
								} else {
                // altrimenti i dati in cache sono scaduti se l'ultimo aggiornamento dell'actual quote
                // e l'ultimo aggiornamento dell'intraday in cache non sono dello stesso giorno
	                if (stock.lastActualQuoteUpdate != null && s.lastIntraDayQuotesUpdate != null) {
  	                expired = !DateUtils.isSameDay(stock.lastActualQuoteUpdate, s.lastIntraDayQuotesUpdate); 
	                }
								}
								
								// se i dati in cache non sono scaduti li acquisisco
								if (!expired) {
									// acquisisco gli intraday quote dalla cache
									stock.intraDayQuotes = s.intraDayQuotes;
									success = true;
								} else {
									// elimino il file dalla cache perche' scaduto
									InternalMemoryFileUtils.deleteFile(context, fullPath);
								}
							
							}
						}
					}
				}
			} catch (Exception e) {
				success = false;
			}
		}
		
		return success;
	}

	
	/**
	 * Any existing cache file is deleted first, so an empty or null quote list leaves no cache and
	 * still returns true.
	 */
	public boolean saveToCache(Stock stock) {
		
		if (stock == null) {
			return false;
		}
		
		boolean success = false;
		
		if (context != null) {

			try {
				String serFileName = stock.getSerializationFileNameForIntraDay();
				String fullPath = InternalMemoryFileUtils.getCacheFullPath(context, serFileName);
				
				if (InternalMemoryFileUtils.fileExist(context, fullPath)) {
					InternalMemoryFileUtils.deleteFile(context, fullPath);
				}

				// se non ho l'intra day associato allo stock
				if (stock.intraDayQuotes == null || stock.intraDayQuotes.size() == 0) {
				  // non salvo niente
					return true;
				}
				
				// This sorts the caller's own list in place. loadFromCache reads last() from the
				// stored list, so this order decides which date expiry compares.
				stock.intraDayQuotes.sort();
				// uso l'oggetto Stock solo per serializzare
				Stock stockForHistCache = new Stock(stock.name, stock.ticker, stock.exch, stock.type, 0, stock.isTickerFromYahoo);
				// tranne l'intraday rimuovo tutte le altre informazioni
				stockForHistCache.historicalQuotes = null;
				stockForHistCache.dailyQuote = null;
				stockForHistCache.portfolios = null;
				stockForHistCache.analystOpinions = null;
				// loadFromCache's fallback expiry check reads this timestamp when the stock has no
				// daily quote date.
				stockForHistCache.lastIntraDayQuotesUpdate = new Date();
				stockForHistCache.intraDayQuotes = stock.intraDayQuotes;
				
				success = InternalMemoryFileUtils.safeSerialize(context, fullPath, stockForHistCache);
	
			} catch (Exception e) {
				success = false;
				Log.e("IntraDayQuoteDownloaderFromCache", "putIntradayQuoteDataInCache:" + e.toString());
				
			}

		}
		
		return success;
		
	}	
	
	
}
