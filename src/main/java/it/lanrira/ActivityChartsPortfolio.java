package it.lanrira;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.legacy.QuotesUpdateListener;

import it.lanrira.tasks.TaskHistoricalQuotesUpdate;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.DateUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Chart activity that shows one portfolio as a single synthetic stock whose daily quote is the
 * summed market value of every visible position in it.
 */
public class ActivityChartsPortfolio extends ActivityCharts implements QuotesUpdateListener {

    private ArrayList<Stock> mStocks;

    /**
     * Index of the portfolio for which chart is shown
     */
    private int mPortfolioIndex;


    /**
     * Rebuilds mStock.historicalQuotes as one quote per day, each worth the sum of quantity held
     * times price, converted to the portfolio currency. Only days inside the date range that all
     * stocks' quote histories share are used.
     */
    private void calcPortfolio() {

        // Keys are kept in ascending date order, so values() later rebuilds the history
        // chronologically. Quotes from different stocks fall on the same key because every date is
        // normalized to 23:59:59 first.
        Map<Date, Quote> portfolioDailyQuotes = new TreeMap<>(new Comparator<Date>() {
            @Override
            public int compare(Date o1, Date o2) {
                return o1.compareTo(o2);
            }
        });

        // Total positive quantity held per normalized day, summed over all stocks. Only positive
        // sums are ever stored.
        Map<Date, Integer> portfolioDailyQty = new HashMap<>();

        //Currency conversion
        MyStocksApplication app = null;
        PortfolioCurrencyInfo portfolioCurrencyInfo = null;

        //Portfolio start/end date
        Date portfolioStartDate = null;
        Date portfolioEndDate = null;

        //Store portfolio start date and end date. This is used to know when stock quotes are outside this time range
        for (Stock st : mStocks) {

            if (st.historicalQuotes == null || st.historicalQuotes.size() == 0) {
                continue;
            }
            Date firstDate = st.historicalQuotes.first().date;
            Date endDate = st.historicalQuotes.last().date;

            if (firstDate != null) {
                // The latest first quote date wins, so the range starts where every stock has
                // quotes.
                if (portfolioStartDate == null || firstDate.after(portfolioStartDate)) {
                    portfolioStartDate = firstDate;
                }
            }

            if (endDate != null) {
                // The earliest last quote date wins, so the range ends where every stock still has
                // quotes.
                if (portfolioEndDate == null || endDate.before(portfolioEndDate)) {
                    portfolioEndDate = endDate;
                }
            }
        }

        //Find the first valid operation date for the portfolios/position and select the oldest (smallest) value
        Date portfolioFirstOperationDate = null;
        for (Stock st : mStocks) {

            if (st == null) {
                continue;
            }

            Portfolio pf = st.getPortfolio(mPortfolioIndex);
            if (pf == null) {
                continue;
            }

            if (pf.positions == null || pf.positions.size() <= 0) {
                continue;
            }

            Date firstDate = pf.positions.first().operationDate;
            if (firstDate != null) {
                if (portfolioFirstOperationDate == null || firstDate.before(portfolioFirstOperationDate)) {
                    portfolioFirstOperationDate = firstDate;
                }
            }
        }

        //The portfolio start date is defined as the latest date between the date of the first operation and the date of the first historical quote
        if (portfolioStartDate != null && portfolioFirstOperationDate != null) {
            if (portfolioFirstOperationDate.after(portfolioStartDate)) {
                portfolioStartDate = portfolioFirstOperationDate;
            }
        }


        //Application used to retrieve portfolio currency information
        app = (MyStocksApplication) getApplicationContext();

        //Currency information
        if (app != null) {
            portfolioCurrencyInfo = app.getPortfolioCurrencyInfo(mPortfolioIndex);
        }

        // Prices are divided by this factor. A null, zero or negative rate falls back to 1, which
        // leaves prices unchanged. Example: price 110 with rate 1.1 gives 100.
        Double conversionFactor = (double) 1;

        //Conversion factor
        if (portfolioCurrencyInfo != null && portfolioCurrencyInfo.conversionIsRequired()) {
            conversionFactor = portfolioCurrencyInfo.currencyConversionRate;
            if (conversionFactor == null || conversionFactor <= 0) {
                conversionFactor = (double) 1;
            } else {
                conversionFactor = portfolioCurrencyInfo.currencyConversionRate;
            }
        }

        //Calc daily quotes for portfolio
        for (Stock st : mStocks) {

            if (st.historicalQuotes == null || st.historicalQuotes.size() == 0) {
                continue;
            }

            Portfolio pf = st.getPortfolio(mPortfolioIndex);
            if (pf == null || pf.positions == null || pf.positions.size() == 0) {
                continue;
            }

            //Define portfolio start/end date times
            portfolioStartDate = DateUtils.setHours(portfolioStartDate, 0);
            portfolioStartDate = DateUtils.setMinutes(portfolioStartDate, 1);
            portfolioStartDate = DateUtils.setSeconds(portfolioStartDate, 0);

            portfolioEndDate = DateUtils.setHours(portfolioEndDate, 23);
            portfolioEndDate = DateUtils.setMinutes(portfolioEndDate, 59);
            portfolioEndDate = DateUtils.setSeconds(portfolioEndDate, 59);

            for (Quote quote : st.historicalQuotes) {

                //Normalize the date to time 23:59
                Date distinctDate = quote.date;
                distinctDate = DateUtils.setHours(distinctDate, 23);
                distinctDate = DateUtils.setMinutes(distinctDate, 59);
                distinctDate = DateUtils.setSeconds(distinctDate, 59);
                if (distinctDate == null) {
                    continue;
                }

                //Exclude quotes outside the transaction date limits
                if (distinctDate.before(portfolioStartDate)) {
                    continue;
                }

                //Exit if date is outside transaction date range
                if (distinctDate.after(portfolioEndDate)) {
                    // Stopping here, rather than skipping, relies on quotes iterating in ascending
                    // date order. first() and last() are already read as the earliest and latest
                    // quote.
                    break;
                }

                Quote quoteNew;

                //Get or create quote for the day
                if (portfolioDailyQuotes.containsKey(distinctDate)) {
                    quoteNew = portfolioDailyQuotes.get(distinctDate);
                } else {
                    quoteNew = new Quote();
                    portfolioDailyQuotes.put(distinctDate, quoteNew);
                    quoteNew.date = distinctDate;
                    // Starts at zero so each stock's contribution can be added onto it.
                    quoteNew.value = (double) 0;
                }

                int qtyOnDate = pf.getQtyOnDay(distinctDate);

                //Calc quotes for the portfolio position
                Double value = quote.value;

                //Currency conversion for the portfolio
                if (value != null) {
                    if (conversionFactor != null && conversionFactor > 0) {
                        value = value / conversionFactor;
                    }
                }

                //Only positive quantities are counted
                if (qtyOnDate > 0) {

                    //Calc daily market value
                    quoteNew.value += qtyOnDate * value;

                    //Store qty for the date
                    int qtyDate = 0;
                    // Example: 10 shares of one stock and 5 of another on the same day store 15.
                    if (portfolioDailyQty.containsKey(distinctDate)) {
                        qtyDate = portfolioDailyQty.get(distinctDate);
                        portfolioDailyQty.remove(distinctDate);
                    }
                    qtyDate += qtyOnDate;
                    portfolioDailyQty.put(distinctDate, qtyDate);
                }
            }
        }

        //With a single stock, the previous close value is the value of the position
        if (mStocks.size() == 1) {
            // This portfolio is never null here, because onCreate only keeps stocks that have it.
            Portfolio p = mStocks.get(0).getPortfolio(mPortfolioIndex);
            if (p.Price != 0 && p.quantity != 0) {
                // Example: Price 12.3456 times quantity 10 gives 123.456.
                Double todayPrevCloseValue = DataUtils.roundDouble(p.Price * p.quantity, 3);
                mStock.dailyQuote.prevCloseValue = todayPrevCloseValue;
            }
        }

        //Update historical quotes
        mStock.historicalQuotes.clear();
        for (Quote q : portfolioDailyQuotes.values()) {

            //Discards empty values after the first operation date
            if (q.value == null || q.value == 0) {
                if (q.date != null && portfolioFirstOperationDate != null && q.date.after(portfolioFirstOperationDate)) {
                    if (!portfolioDailyQty.containsKey(q.date) || portfolioDailyQty.get(q.date) > 0) {
                        continue;
                    }
                }
            }
            // Example: 600.456 is stored as 600.46.
            q.value = DataUtils.roundDouble(q.value, 2);
            mStock.historicalQuotes.add(q);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Only stocks with a visible portfolio at the given index that holds at least one position
        // are kept. calcPortfolio depends on this filter.
        mStocks = new ArrayList<>();

        String title = null;

        //Portfolio currency information
        PortfolioCurrencyInfo portfolioCurrencyInfo = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Stock> obj = (ArrayList<Stock>) extras.getSerializable("bundleobj");
            // Defaults to 0 when the extra is missing.
            mPortfolioIndex = extras.getInt("position");
            title = extras.getString("title");

            MyStocksApplication app = (MyStocksApplication) getApplicationContext();

            //Stocks must contain a valid portfolio position
            if (obj != null) {
                for (Stock st : obj) {

                    if (st == null) {
                        continue;
                    }

                    Portfolio pf = st.getPortfolio(mPortfolioIndex);

                    //Show only presents portfolios with positions
                    if (pf == null) {
                        continue;
                    }

                    if (!pf.IsVisible) {
                        continue;
                    }

                    if (pf.positions != null && pf.positions.size() > 0) {
                        mStocks.add(st);

                        //Get currency information for the first portfolio found
                        if (app != null && portfolioCurrencyInfo == null) {
                            portfolioCurrencyInfo = app.getPortfolioCurrencyInfo(mPortfolioIndex);
                        }
                    }
                }
            }
        }

        //Chart Title
        if (portfolioCurrencyInfo != null && portfolioCurrencyInfo.mainCurrencySymbol != null) {
            title = title + " " + portfolioCurrencyInfo.mainCurrencySymbol;
        }

        //Fake stock
        Stock stock = new Stock();
        stock.name = title;
        stock.ticker = title;

        //Config stock
        mStock = stock;

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onQuotesUpdated(boolean showMessage) {
        // The aggregate is rebuilt before the base class refreshes, so the refresh sees the new
        // totals.
        calcPortfolio();
        super.onQuotesUpdated(showMessage);
    }

    @Override
    public void updateHistoricalQuotes(Stock s) {
        // The stock passed in is ignored: every stock of the portfolio is refreshed, because the
        // chart depends on all of them.
        updateHistoricalQuotes(mStocks);
    }

    /**
     * Updates the historical quotes of the portfolio stocks
     *
     * @param stocks Stocks of the portfolio
     */
    private void updateHistoricalQuotes(ArrayList<Stock> stocks) {
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        TaskHistoricalQuotesUpdate task = new TaskHistoricalQuotesUpdate(this, null);
        //noinspection unchecked
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stocks);
    }
}
