/*
 * Fetches a fund's summary page from markets.ft.com for each stock and copies the listed price,
 * today's change and one-year change into that stock. updateAll calls updateStock for each stock
 * in turn. updateStock downloads and parses the page with fetchDocument, then hands the result to
 * parseQuote. Both helpers catch any Exception, print it, and report failure as null or false, so
 * one failing stock marks the batch false without stopping the loop.
 */
package androidx.legacy;

import it.lanrira.QuoteDaily;
import it.lanrira.Stock;
import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.DataUtils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;

public class FundTearsheetScraper implements StockBatchUpdater {
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.US);

    private Document fetchDocument(Stock stock) {
        try {
            String ticker = stock.ticker;
            // Only the part before the first dot is sent, so a ticker such as "ABC.XY" is looked
            // up as "ABC".
            if (ticker != null && ticker.contains(".")) {
                ticker = ticker.substring(0, ticker.indexOf("."));
            }
            String encodedTicker = URLEncoder.encode(ticker, "utf-8");
            URL url = new URL("https://markets.ft.com/data/funds/tearsheet/summary?s=" + encodedTicker);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            try {
                // If setting the header fails, the error is printed and the request goes ahead
                // without it.
                httpURLConnection.setRequestProperty("User-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.4 (KHTML, like Gecko) Chrome/22.0.1229.94 Safari/537.4");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Connecting gives up after 2000 ms; the resulting exception reaches the outer catch
            // and the method returns null.
            httpURLConnection.setConnectTimeout(2000);
            try {
                // getInputStream sends the request; an HTTP error status makes it throw, which
                // also ends in a null result.
                BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                // A redirect to the fund start page means there is no tearsheet for this ticker
                if (httpURLConnection.getInstanceFollowRedirects() && httpURLConnection.getURL().toString().equalsIgnoreCase("http://funds.ft.com/uk/")) {
                    return null;
                }
                String response = AndroidUtils.readStream(bufferedInputStream);
                String page = response.trim();
                if (page == null) {
                    return null;
                }
                return Jsoup.parse(page);
            } finally {
                // Runs on every path out of the inner block, including the early null returns and
                // a parse that throws.
                httpURLConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the quote bar of a parsed tearsheet into stock.dailyQuote and stock.rangeYear. Returns
     * false if the bar can't be reached or parsing throws; fields written before a later exception
     * are kept.
     */
    private boolean parseQuote(Stock stock, Document document) {
        try {
            // Created before parsing, so a stock can end up holding a new empty QuoteDaily even
            // when this returns false.
            if (stock.dailyQuote == null) {
                stock.dailyQuote = new QuoteDaily();
            }
            // Descends from the document's last child through body to the first quote section and
            // then its first bar. jsoup's first() gives null when nothing matches, so a missing
            // intermediate element throws and lands in the catch, while a missing bar itself is
            // caught by the check below.
            Node quoteBar = document.children().last().getAllElements().first().getElementsByTag("body").first()
                    .getElementsByClass("mod-tearsheet-overview__quote").first()
                    .getElementsByClass("mod-tearsheet-overview__quote__bar").first();
            if (quoteBar == null) {
                return false;
            }
            String price = null;
            String yearChange = null;
            String todayChange = null;
            Iterator<Node> iterator = quoteBar.childNodes().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Node child = iterator.next();
                // Each item is expected to hold a label and, as its second child, a node whose
                // first child carries the value; shorter items, such as whitespace text, are
                // skipped.
                if (child.childNodeSize() < 2 || child.childNode(1).childNodeSize() < 1) {
                    continue;
                }
                // Labels are matched against the item's whole HTML, and "Price" is tested first,
                // so an item whose markup contains "Price" is taken as the price even if it also
                // contains another label.
                String childText = child.toString();
                Node valueNode = child.childNode(1).childNode(0);
                if (childText.contains("Price")) {
                    price = valueNode.toString();
                } else if (!childText.contains("Today's Change")) {
                    if (childText.contains("1 Year change") && valueNode.childNodeSize() > 0) {
                        // Keeps the value node's last child, the same as the today's-change branch
                        // below.
                        yearChange = valueNode.childNode(valueNode.childNodeSize() - 1).toString();
                    }
                } else if (valueNode.childNodeSize() > 0) {
                    todayChange = valueNode.childNode(valueNode.childNodeSize() - 1).toString();
                }
            }
            if (price != null && !price.isEmpty()) {
                // Thousands separators are dropped first, so "1,234.50" becomes 1234.5; the same
                // Date instance is stored as both the quote date and the last update time.
                stock.dailyQuote.value = DataUtils.safeParseDouble(price.replaceAll(",", ""));
                Date date = new Date();
                stock.dailyQuote.date = date;
                stock.lastActualQuoteUpdate = date;
            }
            if (yearChange != null) {
                // Stored as raw text, without any parsing.
                stock.rangeYear = yearChange;
            }
            if (todayChange != null && !todayChange.isEmpty()) {
                // Today's change is shown as "value / percentage"
                String[] parts = todayChange.split("/");
                // For "1.25 / 0.85%" this gives "1.25" and "0.85%". Text without a slash makes
                // parts[1] throw, so the method returns false after the price has already been
                // written.
                String valueChange = parts[0].trim();
                String percentageChange = parts[1].trim();
                stock.dailyQuote.percentageChange = percentageChange;
                stock.dailyQuote.valueChange = valueChange.replaceAll(",", "");
                try {
                    // Previous close is the price minus the change, rounded to 3 decimals; for
                    // example, 101.25 − 1.25 = 100.0. A failure here is ignored, so the other
                    // fields stand.
                    stock.dailyQuote.prevCloseValue = DataUtils.roundDouble(stock.dailyQuote.value - DataUtils.safeParseDbl(valueChange), 3);
                } catch (Exception ignored) {
                }
            }
            // Returns true once the bar is found, even if none of the three labels matched.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Updates every stock even after a failure and returns true only if each one succeeded, so an
     * empty list gives true. A non-Stock element throws ClassCastException out of this method.
     */
    @Override // androidx.legacy.StockBatchUpdater
    public boolean updateAll(ArrayList list) {
        boolean allUpdated = true;
        for (Stock stock : (ArrayList<Stock>) list) {
            if (!updateStock(stock)) {
                allUpdated = false;
            }
        }
        return allUpdated;
    }

    /**
     * Returns false when the page can't be fetched; otherwise returns the result of parseQuote.
     */
    public boolean updateStock(Stock stock) {
        Document document = fetchDocument(stock);
        if (document == null) {
            return false;
        }
        return parseQuote(stock, document);
    }
}
