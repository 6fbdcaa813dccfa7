/*
 * Shared setup helpers for StockChartViewPro charts. Each public method receives the chart, area
 * or series it acts on, so the only state kept here is the resources used for dimensions, a number
 * format for right-axis price labels, and a click listener that is forwarded from the chart.
 * setAreaSettings and setCrossHairSettings read font sizes and margins from mRes and do nothing
 * when it is null. createScroller connects a scroller view to the chart in both directions, so
 * panning or zooming either one repaints the other.
 */
package it.lanrira.charts;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrorel.stockchart.Area;
import com.welrorel.stockchart.Axis;
import com.welrorel.stockchart.AxisRange;
import com.welrorel.stockchart.Gradient;
import com.welrorel.stockchart.Series;
import com.welrorel.stockchart.renderers.AbstractRenderer;
import com.welrorel.stockchartpro.StockChartScrollerView;
import com.welrorel.stockchartpro.StockChartViewPro;
import com.welrorel.stockchartpro.stickers.SimpleGuideSticker;

import it.lanrira.R;
import it.lanrira.utils.ColorUtils;
import it.lanrira.utils.DataUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class ChartsBase {
    /**
     * Set through setOnClickListener and read at click time by the wrapper that
     * _setOnClickListener installs, so it can be set or replaced before or after that call.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Shared by every right-axis price label and capped at two fraction digits in the default
     * locale. For example, 1234.567 shows as 1,234.57 in an English locale.
     */
    protected NumberFormat mNf;
    /**
     * May be null; the methods that read dimensions check it first and then skip their work.
     */
    protected Resources mRes;
    public ChartsBase(Resources res)
    {
        this.mRes = res;
        mNf = NumberFormat.getInstance();
        mNf.setMaximumFractionDigits(2);
    }

    private String getVolumeFormatted(double v) {
        // The cast truncates toward zero before formatting, so a volume tick of 1500.9 is
        // formatted as 1500.
        return DataUtils.getNumberFormatted((long)v);
    }

    /**
     * Restituisce una copia della data con i minuti azzerati
     */
    public Date RoundDate(Date datetime) {
        // A null date is returned unchanged.
        if (datetime == null)
            return datetime;
        datetime.getMinutes();
        // Calendar.getTime builds a new Date, so the caller's object is not changed by setMinutes
        // below. Seconds and milliseconds are kept, so 10:37:15 becomes 10:00:15.
        Calendar cal = Calendar.getInstance();
        cal.setTime(datetime);
        datetime = cal.getTime();
        datetime.setMinutes(0);
        return datetime;
    }

    /**
     * on click event
     */
    public void _setOnClickListener(StockChartViewPro sChart) {
        if (sChart==null) return;
        // The wrapper reads mOnClickListener on every click, so a later setOnClickListener takes
        // effect without reinstalling. When no listener is set, the click is only logged.
        sChart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("Charts", "onClick");
                if (mOnClickListener!=null){
                    mOnClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * scroll funcs
     */
    public StockChartScrollerView createScroller(StockChartViewPro fChart, Series fPriceSeries, FrameLayout fScrollerPlaceholder)
    {
        // fPriceSeries is not checked here. A null series throws inside the try and the method
        // returns null.
        if (fChart == null || fScrollerPlaceholder == null )
            return null;
        try {
            // The scroller is built only when the series' area exists, because the listener below
            // needs that area's bottom axis range.
            Area area = fChart.findAreaByName(fPriceSeries.getAreaName());
            if (area==null)
                return null;
            final StockChartScrollerView scroller =
                    new StockChartScrollerView(fChart.getContext());

            // Any earlier child is removed, so the placeholder holds only this scroller, sized to
            // fill it.
            fScrollerPlaceholder.removeAllViews();
            fScrollerPlaceholder.addView(scroller, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            scroller.setup(fChart, fPriceSeries.getName());

            // From chart to scroller: when the bottom axis range returned by
            // getAxisRangeOrGlobalAxisRange is zoomed or moved, the scroller is repainted.
            area.getBottomAxis().getAxisRangeOrGlobalAxisRange().setEventListener(new AxisRange.IEventListener()
            {
                @Override
                public double[] onAutoValuesChanged(AxisRange axisRange, double d, double d1, double d2, double d3)
                {
                    return null;
                }

                @Override
                public void onZoomViewValues(AxisRange axisRange, double d, double d1, double d2, double d3)
                {
                    scroller.invalidate();
                }

                @Override
                public void onMoveViewValues(AxisRange axisRange, double d, double d1, double d2, double d3)
                {
                    scroller.invalidate();
                }

            });
            // From scroller to chart: when the user changes the view values in the scroller, the
            // chart is repainted.
            scroller.setEventListener(new StockChartScrollerView.IEventListener() {
                @Override
                public void onViewValuesChanged(double d, double d1)
                {
                    fChart.invalidate();
                }
            });
            return scroller;
        }catch (Exception ex) {
            // Any failure during setup is swallowed and reported only as a null result. If the
            // failure comes after removeAllViews, the placeholder has already been emptied.
            return null;
        }
    }
    public void letTheUserGlueSticker(StockChartViewPro fChart)
    {
        if (fChart != null)
            fChart.letTheUserGlueSticker(new SimpleGuideSticker("price"));
    }


    /**
     * grandezza font e margini
     */
    public void setAreaSettings(Area ap) {
        // All steps share one try, so the first failure stops the rest and leaves the earlier
        // settings applied.
        try {
            if (mRes == null)
                return;
            // Plot text uses its own dimension, while the bottom, left and right axes share the
            // axis text dimension. The top axis font is not set.
            ap.getPlot().getAppearance().getFont().setSizeInDips(mRes.getDimension(R.dimen.chart_tech_analysis_text_size));
            ap.getBottomAxis().getAppearance().getFont().setSizeInDips(mRes.getDimension(
                    R.dimen.chart_tech_analysis_text_size_axis));
            ap.getLeftAxis().getAppearance().getFont().setSizeInDips(mRes.getDimension(
                    R.dimen.chart_tech_analysis_text_size_axis));

            ap.getRightAxis().getAppearance().getFont().setSizeInDips(mRes.getDimension(
                    R.dimen.chart_tech_analysis_text_size_axis));

            // Axis sizes act as margins. getDimensionPixelOffset truncates the pixel size to an
            // int, so 12.7 px becomes 12.
            ap.getTopAxis().setSizeInDips(mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_top));
            ap.getBottomAxis().setSizeInDips(mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_bottom));
            ap.getRightAxis().setSizeInDips(mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_right));
            ap.getLeftAxis().setSizeInDips(mRes.getDimensionPixelOffset(R.dimen.chart_tech_analysis_margin_left));

        } catch (Exception ex) {

        }
    }

    /**
     * formato data
     */
    public void setAxisXLabelFormatter(final Series fPriceSeries, Area fPriceArea, final SimpleDateFormat dateTimeFormat) {
        // Bottom-axis values are positions along the series, not dates. Each value is mapped to a
        // point index, and that point's ID is cast to Date and formatted. Values that fall outside
        // the points get a null label.
        Axis.ILabelFormatProvider dateLabelFormatter = new Axis.ILabelFormatProvider()
        {
            @Override
            public String getAxisLabel(Axis axis, double value)
            {
                String sRet = null;
                int idx = fPriceSeries.convertToArrayIndex(value);
                if (idx >= 0 && idx < fPriceSeries.getPointCount())
                {
                    Date dt = (Date) fPriceSeries.getPointAt(idx).getID();
                    sRet = dateTimeFormat.format(dt);
                }
                return sRet;
            }
        };
        fPriceArea.getBottomAxis().setLabelFormatProvider(dateLabelFormatter);
    }
    public void setAxisYLabelFormatter(Area fPriceArea) {
        Axis.ILabelFormatProvider dateLabelFormatter = new Axis.ILabelFormatProvider()
        {
            @Override
            public String getAxisLabel(Axis axis, double value)
            {
                // Uses the shared two-decimal formatter, so 12.3456 shows as 12.35.
                return mNf.format(value);
            }
        };
        fPriceArea.getRightAxis().setLabelFormatProvider(dateLabelFormatter);
    }

    public void setAxisYVolumeLabelFormatter(Area fPriceArea) {
        Axis.ILabelFormatProvider dateLabelFormatter = new Axis.ILabelFormatProvider()
        {
            @Override
            public String getAxisLabel(Axis axis, double value)
            {
                // Volume labels lose their fraction through getVolumeFormatted.
                return getVolumeFormatted(value);
            }
        };
        fPriceArea.getRightAxis().setLabelFormatProvider(dateLabelFormatter);
    }



    public void setChartGradient(Series series, int color, boolean flg_line) {
        if (series == null)
            return;
        try {
            // The renderer's gradient is replaced by a flat fill in color with a darker outline. A
            // series with no renderer is left as it is, and any exception is swallowed.
            AbstractRenderer renderer = series.getRenderer();
            if (renderer != null) {
                renderer.getAppearance().setGradient(Gradient.NONE);

                renderer.getAppearance().setPrimaryFillColor(color);
                renderer.getAppearance().setOutlineColor(ColorUtils.darker(color));

            }

        } catch (Exception ex) {

        }
    }


    /**
     * crosshair
     */
    public void setCrossHairSettings(StockChartViewPro fChart)
    {
        if (fChart != null & mRes != null)
        {
            fChart.getCrosshair().setAuto(true);
            // Crosshair text is 1.1 times the axis text dimension, so 20 px gives 22.
            fChart.getCrosshair().getAppearance().getFont().setSizeInDips(1.1f * mRes.getDimension(
                    R.dimen.chart_tech_analysis_text_size_axis));
        }
    }


    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        this.mOnClickListener = onClickListener;
    }

    public void setTitle(Area fInvestAnalysisPriceArea, String fInvestAnalysisTitle, int unknown)
    {
        if (fInvestAnalysisPriceArea == null)
        {
            return;
        }
        // A null or empty title leaves the area's existing title in place.
        if ( fInvestAnalysisTitle != null && fInvestAnalysisTitle.length() != 0)
        {
            fInvestAnalysisPriceArea.setTitle(fInvestAnalysisTitle);
        }
    }

    /**
     * show hide crosshair e redraw
     */
    public void showHideCrossHair(StockChartViewPro fChart)
    {
        if (fChart == null)
            return;
        // Toggles visibility. A repaint is requested here only when the crosshair is being hidden.
        fChart.getCrosshair().setVisible(!fChart.getCrosshair().isVisible());
        if (!fChart.getCrosshair().isVisible())
        {
            fChart.invalidate();
        }
    }

}
