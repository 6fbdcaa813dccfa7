/*
 * Refreshes stock quotes by downloading each stock's bond page and scraping its labelled fields
 * into the stock. updateAll walks the list, and updateStock fetches one page with fetchDocument
 * and passes it to parseQuote. parseQuote fills the daily quote, year range and dividend, and
 * computeChange derives the absolute change from the price and the percentage text. Network and
 * parse failures are printed and reported as false or null, never thrown.
 */
package androidx.legacy;

import it.lanrira.QuoteDaily;
import it.lanrira.Stock;
import it.lanrira.utils.DataUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class BorsaItalianaScraper implements StockBatchUpdater {
    /**
     * SimpleDateFormat keeps mutable state, so this shared instance must not be used by two
     * threads at once. "HH" is the 0-23 hour field.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH.mm.ss");

    @Override
    public boolean updateAll(ArrayList stocks) {
        boolean allSucceeded = true;
        // Each element must be a Stock or the cast throws. Every stock is tried even after a
        // failure, and the result is true only when every stock was updated.
        for (Stock stock : (ArrayList<Stock>) stocks) {
            if (!updateStock(stock)) allSucceeded = false;
        }
        return allSucceeded;
    }

    /**
     * Returns the parsed page, or null when encoding or the request fails for any reason.
     */
    public final Document fetchDocument(Stock stock) {
        Document doc = null;
        try {
            // Only the part before the first dot is used, so ticker ABC.XY requests page ABC; a
            // null ticker makes URLEncoder throw, which yields null.
            String ticker = stock.ticker != null && stock.ticker.contains(".") ?
                    stock.ticker.substring(0, stock.ticker.indexOf(".")) : stock.ticker;
            String sUrl = URLEncoder.encode(ticker, "utf-8");
            Connection conn = Jsoup.connect("https://www.borsaitaliana.it/borsa/obbligazioni/mot/btp/scheda/" + sUrl + ".html?lang=it");
            // Lets Jsoup parse the response even when its content type is not HTML, instead of
            // throwing.
            conn.ignoreContentType(true);
            doc = conn.get();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return doc;
    }

    /**
     * Returns null when either input is null, the percentage text is empty, or parsing throws.
     */
    public final Double computeChange(Double value, String percentage) {
        Double change = null;
        if ((value != null) && (percentage != null)) {
            try {
                if (!percentage.isEmpty()) {
                    double perc = DataUtils.safeParseDbl(percentage.replace("%", ""));
                    // Example: value 100 and "2%" give perc 2, so previous = 100 / 1.02 = 98.039
                    // and change = 1.961. Both results are rounded to 3 decimals.
                    double previous = DataUtils.roundDouble((value / (1d + perc / 100d)), 3);
                    change = DataUtils.roundDouble((value - previous), 3);
                }
            } catch (Exception ex) {
                change = null;
            }
        }
        return change;
    }

    public boolean updateStock(Stock stock) {
        Document doc = fetchDocument(stock);
        // Without a page the stock is left untouched and counted as failed.
        if (doc == null) return false;
        return parseQuote(stock, doc);
    }

    // True once the page's fields are read; false for a page without "t-text" elements or on an
    // error.
    public final boolean parseQuote(Stock stock, Document doc) {
        try {
            // Created before any parsing, so a stock can gain an empty daily quote even when this
            // returns false.
            if (stock.dailyQuote == null) stock.dailyQuote = new QuoteDaily();
            Elements elements = doc.getElementsByClass("t-text");

            // Price, percentage and date are taken by position (elements 1, 2 and 4); with fewer
            // than five elements get(4) throws, and the outer catch returns false.
            if (elements.size() > 0) {
                String value = elements.get(1).text(), val_perc = elements.get(2).text(),
                        date = elements.get(4).text(), day_volume = null,
                        day_low = null, day_high = null, day_start = null,
                        year_low = null, year_high = null, dividend = null;
                // Elements are read as label/value pairs at indexes 0-1, 2-3 and so on, and a
                // trailing unpaired element is ignored.
                for (int indexE = 0; indexE + 1 < elements.size(); indexE += 2) {
                    String keyElem = elements.get(indexE).text();
                    String valElem = elements.get(indexE + 1).text();
                    switch (keyElem) {
                        // The official price replaces the positional price only when that one was
                        // empty.
                        case "Prezzo ufficiale": value = (value == null || value.isEmpty()) ? valElem : value; break;
                        case "Apertura": day_start = valElem; break;
                        case "Volume totale": day_volume = valElem; break;
                        case "Min Oggi": day_low = valElem; break;
                        case "Max Oggi": day_high = valElem; break;
                        case "Min Anno": year_low = valElem; break;
                        case "Max Anno": year_high = valElem; break;
                        case "Rendimento effettivo a scadenza netto": dividend = valElem; break;
                    }
                }
                stock.dailyQuote.value = (DataUtils.safeParseDouble(value));
                stock.dailyQuote.percentageChange = val_perc;
                stock.dailyQuote.openValue = DataUtils.safeParseDbl(day_start);
                // Dots are removed, so a volume of 1.234.567 is stored as 1234567.
                if (!DataUtils.isEmptyString(day_volume)) day_volume = day_volume.replace(".", "");
                stock.dailyQuote.volume = (day_volume);
                // Ranges and dividend are written only when found, so otherwise the stock keeps
                // its earlier values.
                if (!DataUtils.isEmptyString(day_low) && !DataUtils.isEmptyString(day_high)) {
                    stock.dailyQuote.range = day_low + " - " + day_high;
                }
                if (!DataUtils.isEmptyString(year_low) && !DataUtils.isEmptyString(year_high)) {
                    stock.rangeYear = (year_low + " - " + year_high);
                }
                if (!DataUtils.isEmptyString(dividend) && !DataUtils.isEmptyString(dividend)) stock.dividend = (dividend + "%");
                // Runs after value and percentage are stored; when no change can be computed, the
                // previous valueChange stays.
                Double valueChange = computeChange(stock.dailyQuote.value, stock.dailyQuote.percentageChange);
                if (valueChange != null) stock.dailyQuote.valueChange = valueChange.toString();

                // Strips the label, then turns non-breaking spaces into plain ones so the text
                // fits the dd/MM/yy HH.mm.ss pattern.
                if (!DataUtils.isEmptyString(date)) date = date.replace("Ultimo Contratto:", "").trim();
                if (!DataUtils.isEmptyString(date)) date = date.replace("\u00A0", " ");
                try {
                    // A date that fails to parse is only printed, and the quote still counts as
                    // updated.
                    if (!DataUtils.isEmptyString(date)) stock.dailyQuote.date = (dateFormat.parse(date));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
