/*
 * Shows the detail page for one BTP on top of FragmentStockInfo, supplying its own layout and
 * drawer tab. It fills the summary views from the Stock and its daily quote, and sets which
 * option-menu items are visible. On a refresh it asks ActivityMainStocks to update the daily data
 * for this one BTP.
 */
package it.lanrira;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentBTPInfo extends FragmentStockInfo {
    @Override
    public int getlayout() {
        return R.layout.fragment_btpinfo;
    }

    @Override
    public ActivityMainStocks.drawerTab getTab() {
        return ActivityMainStocks.drawerTab.BTPs;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Runs only when the menu has at least four items, so the fixed indexes 0 to 3 always
        // exist.
        if (menu.size()>= 4) {
            // for BTPs hide the first two menu items and show all the others
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(true);

            for (int i = 4; i < menu.size(); i++) {
                menu.getItem(i).setVisible(true);
            }
        }
    }

    @Override
    public void updateData(View view, Stock stock) {
        if (view==null || stock==null) return;
        TextView openValue = view.findViewById(R.id.summary_open);
        TextView volumevalue = view.findViewById(R.id.summary_volume);
        TextView rangevalue = view.findViewById(R.id.summary_range);
        TextView rangeYearvalue = view.findViewById(R.id.summary_rangeYear);
        TextView dividendValue = view.findViewById(R.id.summary_dividend_yield);

        // The year range is written before the daily quote is checked, so it still shows when
        // dailyQuote is null.
        String rangeYearText=stock.getRangeYearFormatted(getActivity());
        if (rangeYearText!=null) rangeYearvalue.setText(rangeYearText);

        QuoteDaily dailyStock = stock.dailyQuote;
        if (dailyStock==null) return;
        // An open value of 0 counts as missing, and the view keeps whatever text it had.
        if (dailyStock.openValue!=0)
            openValue.setText(dailyStock.openValue+"");
        // A null or empty volume shows "-", so a value left from an earlier update is replaced.
        if (dailyStock.volume!=null && !dailyStock.volume.isEmpty())
            volumevalue.setText(dailyStock.getVolumeFormatted());
        else
            volumevalue.setText("-");
        if (dailyStock.range!=null)
            rangevalue.setText(dailyStock.getRangeFormatted(getActivity()));
        if (stock.dividend!=null && !stock.dividend.isEmpty())
            dividendValue.setText(stock.dividend);
        else
            dividendValue.setText("-");

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Wraps the current stock in a one-item list, because updateDailyBTPs takes a list. The three
     * flags are passed as true, true, false.
     */
    @Override
    public void onRefreshStarted()
    {
        ActivityMainStocks act = (ActivityMainStocks) getActivity();
        if (act!=null && mStock!=null)
        {
            ArrayList<Stock> btpList = new ArrayList<>();
            btpList.add(mStock);
            act.updateDailyBTPs(btpList, true,true, false);
        }
    }
}
