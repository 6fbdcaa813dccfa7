/*
 * Shows technical analysis indicators on a StockChartViewPro chart, one at a time. Every show
 * method follows the same sequence. It returns early when the chart or series is null or the
 * series has no points. Otherwise it clears all indicators and hides the crosshair through
 * clearIndicators, adds a new indicator with the requested period count on the price series, and
 * recalculates. It then titles the indicator's output area and repaints. Calling a second show
 * method replaces the first indicator instead of adding to it.
 */
package it.lanrira.charts;

import android.content.res.Resources;

import com.welrorel.stockchart.Area;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchartpro.StockChartViewPro;
import com.welrorel.stockchartpro.indicators.AbstractIndicator;
import com.welrorel.stockchartpro.indicators.AdxIndicator;
import com.welrorel.stockchartpro.indicators.AtrIndicator;
import com.welrorel.stockchartpro.indicators.BollingerBandsIndicator;
import com.welrorel.stockchartpro.indicators.EnvelopesIndicator;
import com.welrorel.stockchartpro.indicators.MacdIndicator;
import com.welrorel.stockchartpro.indicators.RsiIndicator;
import com.welrorel.stockchartpro.indicators.SmaIndicator;
import com.welrorel.stockchartpro.indicators.StochasticIndicator;

public class ChartsBaseTechnicalAnalysis extends ChartsBase {

    public ChartsBaseTechnicalAnalysis(Resources res)
    {
        super(res);
    }

    /**
     * imposta l'area dell'indicatore e il titolo con il numero di periodi
     */
    private void setIndicatorTitle(StockChartViewPro fChart, AbstractIndicator indicator, String fIndicatorTitle)
    {
        if (fChart == null || indicator == null ||  fIndicatorTitle == null )
            return;
        // The title goes on the area of the first destination series the indicator writes. Every
        // caller runs this after addIndicator and recalcIndicators. There is no check on the found
        // series before its area name is read.
        Series fPriceSeries = fChart.findSeriesByName(indicator.getConfiguration().getDstNames()[0]);
        Area fPriceArea = fChart.findAreaByName(fPriceSeries.getAreaName());

        if (fPriceArea != null)
        {
            // The indicator area also gets the shared fonts and margins, and its title carries the
            // period count, for example "RSI 14".
            setAreaSettings(fPriceArea);
            fPriceArea.setTitle(fIndicatorTitle + " " + indicator.getPeriodsCount());
        }
    }
    public void clearIndicators(StockChartViewPro fChart){
        if (fChart == null)
            return;

        // Removes every indicator and hides the crosshair. The chart is then recalculated before
        // it is repainted.
        fChart.getIndicatorManager().clear();
        fChart.getCrosshair().setVisible(false);
        fChart.recalc();
        fChart.invalidate();
    }
    public void showADX(StockChartViewPro fChart, Series fPriceSeries, int fPeriodsCount)
    {
        if (fChart == null || fPriceSeries == null)
            return;

        // With an empty series nothing is cleared, so any indicator already shown stays on the
        // chart.
        if (fPriceSeries.getPointCount() == 0)
        {
            return;
        }
        // Clearing first keeps at most one indicator on the chart.
        clearIndicators(fChart);

        AbstractIndicator indicator = new AdxIndicator();
        // The period count is passed as given, with no range check here.
        indicator.setPeriodsCount(fPeriodsCount);
        fChart.getIndicatorManager().addIndicator(indicator, fPriceSeries);
        // Recalculation comes before setIndicatorTitle, which looks up the series this indicator
        // produced.
        fChart.getIndicatorManager().recalcIndicators();

        setIndicatorTitle(fChart, indicator, "ADX");
        fChart.invalidate();
    }
    public void showATR(StockChartViewPro fChart, Series fPriceSeries, int fPeriodsCount)
    {
        if (fChart == null || fPriceSeries == null)
            return;

        if (fPriceSeries.getPointCount() == 0)
        {
            return;
        }

        // Same steps as showADX; only the indicator type and title differ.
        clearIndicators(fChart);

        AbstractIndicator indicator = new AtrIndicator();
        indicator.setPeriodsCount(fPeriodsCount);
        fChart.getIndicatorManager().addIndicator(indicator, fPriceSeries);
        fChart.getIndicatorManager().recalcIndicators();

        setIndicatorTitle(fChart, indicator, "ATR");
        fChart.invalidate();
    }
    public void showBollinger(StockChartViewPro fChart, Series fPriceSeries, int fPeriodsCount)
    {
        if (fChart == null || fPriceSeries == null)
            return;

        if (fPriceSeries.getPointCount() == 0)
        {
            return;
        }

        clearIndicators(fChart);

        // Same sequence as showADX, here with Bollinger bands over fPeriodsCount periods.
        AbstractIndicator indicator = new BollingerBandsIndicator();
        indicator.setPeriodsCount(fPeriodsCount);
        fChart.getIndicatorManager().addIndicator(indicator, fPriceSeries);
        fChart.getIndicatorManager().recalcIndicators();

        setIndicatorTitle(fChart, indicator, "Bollinger");
        fChart.invalidate();
    }
    public void showEnvelopes(StockChartViewPro fChart, Series fPriceSeries, int fPeriodsCount)
    {
        if (fChart == null || fPriceSeries == null)
            return;

        if (fPriceSeries.getPointCount() == 0)
        {
            return;
        }

        clearIndicators(fChart);

        AbstractIndicator indicator = new EnvelopesIndicator();
        indicator.setPeriodsCount(fPeriodsCount);
        fChart.getIndicatorManager().addIndicator(indicator, fPriceSeries);
        fChart.getIndicatorManager().recalcIndicators();

        setIndicatorTitle(fChart, indicator, "Envelopes");
        fChart.invalidate();
    }
    public void showMACD(StockChartViewPro fChart, Series fPriceSeries, int fPeriodsCount)
    {
        if (fChart == null || fPriceSeries == null)
            return;

        if (fPriceSeries.getPointCount() == 0)
        {
            return;
        }

        clearIndicators(fChart);

        // Same sequence as the other show methods; the title shows "MACD" followed by the period
        // count.
        AbstractIndicator indicator = new MacdIndicator();
        indicator.setPeriodsCount(fPeriodsCount);
        fChart.getIndicatorManager().addIndicator(indicator, fPriceSeries);
        fChart.getIndicatorManager().recalcIndicators();

        setIndicatorTitle(fChart, indicator, "MACD");
        fChart.invalidate();
    }
    public void showRSI(StockChartViewPro fChart, Series fPriceSeries, int fPeriodsCount)
    {
        if (fChart == null || fPriceSeries == null)
            return;

        if (fPriceSeries.getPointCount() == 0)
        {
            return;
        }

        clearIndicators(fChart);

        AbstractIndicator indicator = new RsiIndicator();
        indicator.setPeriodsCount(fPeriodsCount);
        fChart.getIndicatorManager().addIndicator(indicator, fPriceSeries);
        fChart.getIndicatorManager().recalcIndicators();

        setIndicatorTitle(fChart, indicator, "RSI");
        fChart.invalidate();
    }
    public void showSMA(StockChartViewPro fChart, Series fPriceSeries, int fPeriodsCount)
    {
        if (fChart == null || fPriceSeries == null)
            return;

        if (fPriceSeries.getPointCount() == 0)
        {
            return;
        }

        // Same sequence; the SMA replaces whatever indicator was shown before.
        clearIndicators(fChart);

        AbstractIndicator indicator = new SmaIndicator();
        indicator.setPeriodsCount(fPeriodsCount);
        fChart.getIndicatorManager().addIndicator(indicator, fPriceSeries);
        fChart.getIndicatorManager().recalcIndicators();

        setIndicatorTitle(fChart, indicator, "SMA");
        fChart.invalidate();
    }
    public void showStochastic(StockChartViewPro fChart, Series fPriceSeries, int fPeriodsCount)
    {
        if (fChart== null || fPriceSeries == null)
            return;

        if (fPriceSeries.getPointCount() == 0)
        {
            return;
        }

        // Same sequence as the other show methods, with the stochastic indicator.
        clearIndicators(fChart);

        AbstractIndicator indicator = new StochasticIndicator();
        indicator.setPeriodsCount(fPeriodsCount);
        fChart.getIndicatorManager().addIndicator(indicator, fPriceSeries);
        fChart.getIndicatorManager().recalcIndicators();

        setIndicatorTitle(fChart, indicator, "Stochastic");

        fChart.invalidate();
    }



}
