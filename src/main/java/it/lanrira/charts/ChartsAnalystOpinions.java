/*
 * Shows analyst recommendation counts for one ticker as a pie chart. setData turns the counts into
 * a PieData held in mDatasetValues, and setChart draws it with the base class's pie setup, so
 * setData must come first or setChart does nothing. Each slice is labeled with its title from
 * string resources and colored from the shared pie palette.
 */
package it.lanrira.charts;

import android.content.res.Resources;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import it.lanrira.AnalystOpinions;
import it.lanrira.R;

import java.util.ArrayList;

public class ChartsAnalystOpinions extends ChartBaseMPA {

    protected String mTicker;
    protected Double mValPreviousClose;
    private String[] mSeriesTitles;
    private PieData mDatasetValues;

    public ChartsAnalystOpinions(Resources res) {
        super(res);
        // Titles are in the same order as the counts built in buildDateDatasetValues and are
        // matched by index.
        mSeriesTitles = new String[] {res.getString(R.string.string_rec_strongBuy),
                res.getString(R.string.string_rec_buy),
                res.getString(R.string.string_rec_hold),
                res.getString(R.string.string_rec_underperform),
                res.getString(R.string.string_rec_sell)};
    }


    public PieData buildDateDatasetValues(String description, AnalystOpinions.RecommendationTrend data) {

        if (data == null)
            return null;

        Integer[] dataEntries = new Integer[] { data.strongBuy, data.buy, data.hold,
                                                data.strongSell, data.sell };

        ArrayList<PieEntry> values = new ArrayList<>();
        int i = 0;
        // The index advances even for skipped entries, keeping each count on its title: counts 3,
        // 0, 5, null, 1 give three slices, for the first, third and fifth titles.
        for (Integer o : dataEntries) {
            String title = mSeriesTitles[i];
            if (o != null && o > 0) {
                values.add(new PieEntry(o, title));
            }
            i++;
        }

        PieDataSet dataSet = new PieDataSet(values, description);
        dataSet.setSliceSpace(3f);

        dataSet.setColors(super.getPieColors());
        return  new PieData(dataSet);
    }


    public void setChart(FrameLayout fl) {
        if (mDatasetValues == null || fl == null)
            return;

        boolean showX = true;
        if (mRes != null) {
            // Read from resources but has no effect on the chart; setPieChart does not use the
            // flag.
            showX = mRes.getBoolean(R.bool.piechart_analist_show_x_values);
        }
        PieChart mpc = super.setPieChart(mDatasetValues, fl, showX);
        if (mpc != null && mRes != null) {
            // Overrides the text size setPieChart just applied with a smaller dimension.
            mpc.getData().setValueTextSize(mRes.getDimension(R.dimen.chart_pie_text_size_small));
        }
    }


    public void setData(String ticker, AnalystOpinions.RecommendationTrend objData) {
        if (objData == null)
            return;
        mTicker = ticker;
        // The ticker doubles as the dataset label; a null objData leaves the earlier ticker and
        // dataset unchanged.
        mDatasetValues = buildDateDatasetValues(ticker, objData);
    }
}
