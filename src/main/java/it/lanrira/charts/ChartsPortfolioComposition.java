/*
 * Builds two linked charts for the positions of one portfolio: a pie of each visible position's
 * current market value and a bar chart of each position's gain or loss against its cost. Gains and
 * losses go into separate green and red datasets. setData must run first, because it fills the
 * datasets, the ticker labels and the ticker-to-dataset map. setChart then uses these for axis
 * labels and to mirror a selection in one chart onto the other.
 */
package it.lanrira.charts;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import it.lanrira.MyStocksApplication;
import it.lanrira.Portfolio;
import it.lanrira.PortfolioCurrencyInfo;
import it.lanrira.Quote;
import it.lanrira.Stock;
import it.lanrira.utils.DataUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class ChartsPortfolioComposition extends ChartBaseMPA{
    /**
     * Ticker label for each bar x position, in x order.
     */
    private ArrayList<String> xVals;
    private BarData mDatasetGains;
    private PieData mDatasetPortfolioComposition;
    private int mPortfolioIndex;
    private String mTitle;
    private String mGainLabel, mLossLabel;
    /**
     * Maps a ticker to the bar dataset holding its bar, 0 for gains and 1 for losses; tickers with
     * no quote value get no entry.
     */
    private Hashtable<String, Integer> dIndexes;
    private Context mContext;

    public ChartsPortfolioComposition(Context context, int portfolioIndex, String nullText, String gainText, String lossText) {
        // A null context is allowed, and the base then receives null resources.
        super(context == null ? null : context.getResources());
        xVals = new ArrayList<>();
        dIndexes = new Hashtable<>();
        mContext = context;
        mPortfolioIndex = portfolioIndex;
        mTitle = nullText;
        mGainLabel = gainText;
        mLossLabel = lossText;
    }

    /**
     * Adds one slice per visible position with positive quantity and nonzero price, in stock-list
     * order and labelled with the ticker. Its value is quantity times the daily quote value,
     * rounded to two decimals; for example, 10 shares at 12.5 give 125.0. A position whose stock
     * has no daily quote value still gets a slice of 0. Unlike the gains chart, no currency
     * conversion is applied.
     */
    private PieData buildDatasetPortfolioComposition(ArrayList<Stock> stocks, String pieValueTypeTitle) {
        PieDataSet datasetPortfolioComposition;
        ArrayList<PieEntry> entriesPortfolioComposition = new ArrayList<>();

        for (Stock stock : stocks) {
            if (stock == null) continue;
            Portfolio portfolio = stock.getPortfolio(this.mPortfolioIndex);
            if(portfolio != null && portfolio.IsVisible) {
                if(portfolio.quantity <=0 || portfolio.Price==0) continue;

                double share = 0;
                Quote dailyQuote = stock.dailyQuote;
                Double latestValue = null;
                if (dailyQuote!=null) latestValue = dailyQuote.value;
                if (latestValue!=null) share = DataUtils.roundDouble(portfolio.quantity * latestValue ,2);
                entriesPortfolioComposition.add(new PieEntry((float) share, stock.ticker));
            }
        }

        datasetPortfolioComposition = new PieDataSet(entriesPortfolioComposition, pieValueTypeTitle);
        datasetPortfolioComposition.setSliceSpace(3f);
        datasetPortfolioComposition.setColors(super.getPieColors());
        return new PieData(datasetPortfolioComposition);
    }

    /**
     * Fills the xVals and dIndexes passed in and returns gain and loss bar datasets that share one
     * x axis.
     */
    private BarData buildDatasetPortfolioGains(ArrayList<Stock> stocks,
                                               ArrayList<String> xVals,
                                               Hashtable<String, Integer> dIndexes) {

        MyStocksApplication application = null;
        if (mContext!=null) application = (MyStocksApplication)mContext.getApplicationContext();

        ArrayList<BarEntry> entriesGain = new ArrayList<>();
        ArrayList<BarEntry> entriesLoss = new ArrayList<>();
        int i = 0;
        // i advances for every position passing the filters, even without a quote value, so a
        // stock's x does not depend on whether earlier stocks produced a bar; each gets its label.
        for (Stock stock : stocks) {

            if (stock == null) continue;
            Portfolio portfolio = stock.getPortfolio(this.mPortfolioIndex);
            if (portfolio != null && portfolio.IsVisible) {
                if (portfolio.quantity <=0 || portfolio.Price==0) continue;
                if(portfolio.Price<=0) continue;

                PortfolioCurrencyInfo portfolioCurrencyInfo = null;
                if (application!=null) portfolioCurrencyInfo = application.getPortfolioCurrencyInfo(this.mPortfolioIndex);

                // The cost stays in purchase-price terms; only the latest value is converted to
                // the portfolio's main currency, and only when conversion is required.
                double initialInvestment = portfolio.quantity * portfolio.Price;
                Double latestValue = null;
                Quote dailyQuote = stock.dailyQuote;
                if (dailyQuote!=null) latestValue = dailyQuote.value;
                Float gainOrLoss = null;
                if (latestValue!=null) {
                    if (portfolioCurrencyInfo!=null && portfolioCurrencyInfo.conversionIsRequired()){
                        // Apply conversion for different currency
                        latestValue = portfolioCurrencyInfo.GetValueInMainCurrency(latestValue);
                    }
                    double latestPositionValue = portfolio.quantity * latestValue;
                    // Example: 10 shares bought at 5.00 and now worth 6.20 give 62.00 − 50.00 =
                    // 12.00, a green bar of 12.00. At 4.00 the result is −10.00, stored as a red
                    // bar of height 10.00 because loss bars are kept as positive heights.
                    gainOrLoss = (float)DataUtils.roundDouble(latestPositionValue - initialInvestment,2);
                }
                // The label is added even when no bar follows, which keeps xVals aligned with i.
                xVals.add(stock.ticker);
                if (gainOrLoss!=null) {
                    if (gainOrLoss >= 0) {
                        entriesGain.add(new BarEntry(i, (float) gainOrLoss));
                        dIndexes.put(stock.ticker,0);
                    } else {
                        entriesLoss.add(new BarEntry(i, (float) gainOrLoss * -1f));
                        dIndexes.put(stock.ticker,1);
                    }
                }
                i++;
            }
        }

        BarDataSet dataSetGain = new BarDataSet(entriesGain, mGainLabel);
        dataSetGain.setColor(Color.GREEN);
        BarDataSet dataSetLoss = new BarDataSet(entriesLoss, mLossLabel);
        dataSetLoss.setColor(Color.RED);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        // Order matters: gains become dataset 0 and losses dataset 1, the values stored in
        // dIndexes.
        dataSets.add(dataSetGain);
        dataSets.add(dataSetLoss);

        BarData datasetGains = new BarData(dataSets);
        // A width of 0.9 of the one-unit x spacing leaves a small gap between bars.
        datasetGains.setBarWidth(0.9f);
        return datasetGains;
    }

    private int getDataSetIndex(String ticker) {
        if (mDatasetGains == null) return 0;
        for (int i = 0; i < mDatasetGains.getDataSetCount(); i++) {
            IDataSet dataSet = mDatasetGains.getDataSets().get(i);
            for (int j = 0; j < dataSet.getEntryCount(); j++) {
                BarEntry entry = (BarEntry) dataSet.getEntryForIndex(j);
            }
        }
        return 0;
    }

    /**
     * Call after setData, which fills the datasets and xVals used here.
     */
    public void setChart(FrameLayout layoutPie, FrameLayout layoutGains) {
        final PieChart pieChart = super.setPieChart(mDatasetPortfolioComposition, layoutPie,true);
        final BarChart barChart = super.setBarChart(mDatasetGains, layoutGains);
        barChart.getDescription().setEnabled(false);
        pieChart.getDescription().setEnabled(false);
        AxisBase xAxis = barChart.getXAxis();
        // Granularity 1 keeps labels on integer x positions, which index the ticker labels.
        xAxis.setGranularity(1f);
        String[] aXvals = new String[xVals.size()];
        aXvals = xVals.toArray(aXvals);
        xAxis.setValueFormatter(new MyXAxisValueFormatter(aXvals));
        barChart.setFitBars(true); // fit the x axis to the bars
        barChart.invalidate();


        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                try{
                    if (barChart!=null){
                        PieEntry valueSelected = (PieEntry)e;
                        int dIndex = 0;
                        if (valueSelected.getLabel()!=null && dIndexes.containsKey(valueSelected.getLabel()))
                            dIndex = dIndexes.get(valueSelected.getLabel());
                        // The pie entry's x, its slice index, becomes the bar x. The dataset index
                        // comes from dIndexes and defaults to 0 (gains) when the ticker has no
                        // bar.
                        Highlight innerHighlight = new Highlight(h.getX(), h.getY(), dIndex);
                        Highlight[] innerHighlightArr = {innerHighlight};
                        barChart.highlightValues(innerHighlightArr);
                    }
                }catch (Exception exx){
                }
            }

            @Override
            public void onNothingSelected() {
                if (barChart!=null)
                    barChart.highlightValues(null);
            }

        });

        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                try{
                    // The bar's x picks the pie slice at the same index in the pie's single
                    // dataset.
                    if(pieChart!=null)
                        pieChart.highlightValue(h.getX(), 0);
                }catch (Exception exx){
                }
            }

            @Override
            public void onNothingSelected() {
                if (pieChart!=null)
                    pieChart.highlightValues(null);
            }

        });

    }

    public void setData(ArrayList<Stock> allStocks) {
        if (allStocks==null) return;
        // The pie dataset label always ends up null, because mTitle is cleared here and the
        // constructor's text is dropped.
        mTitle = null;
        mDatasetPortfolioComposition = this.buildDatasetPortfolioComposition(allStocks, mTitle);

        // New collections on each call, so labels and indexes from an earlier call do not carry
        // over.
        xVals = new ArrayList<>();
        dIndexes = new Hashtable<>();
        mDatasetGains = this.buildDatasetPortfolioGains(allStocks, xVals, dIndexes);

    }

}
