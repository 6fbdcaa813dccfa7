/*
 * Shows the detail screen for one instrument and serves as the base for its subclasses. It keeps
 * the current Stock and Alerts, and wires a refresh button and a pull-to-refresh layout to the
 * subclass's onRefreshStarted. onDataUpdated is where new data enters: it stores the stock, fills
 * the shared summary header, lets the subclass fill its own views through updateData, and then
 * shows or hides the alert icon. Menu actions for charts, news, analyst opinion and alerts go to
 * the hosting ActivityMainStocks, while adding a portfolio position opens a dialog. initFab and
 * initPullToRefresh must run on the inflated view first; until then enableRefresh, setRefreshing,
 * setThemeColor and showHideFab have nothing to act on.
 */
package it.lanrira;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.AnimUtils;
import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.DateUtils;

public abstract class FragmentBaseInfo extends Fragment {

    /**
     * Set by initPullToRefresh and initFab from the inflated view; null before that, and every
     * method that uses them checks for null first.
     */
    private SwipeRefreshLayout mPullToRefreshLayout;
    private FloatingActionButton mFab;
    /**
     * The last stock passed to onDataUpdated; the options menu and updateAlertIco read it, so it
     * stays null until the first data arrives.
     */
    protected Stock mStock = null;

    /**
     * Only a non-null argument to updateAlertIco replaces this; updateAlert looks up the stock's
     * full ticker in it.
     */
    protected Alerts mAlerts = null;

    /**
     * Both default to false and are passed on unchanged to the chart screens in
     * onOptionsItemSelected.
     */
    protected boolean skipIntradayChart;
    protected boolean skipVolumeChart;

    /**
     * Text and circle colors for a positive or negative change in the summary header and the
     * extended quote row.
     */
    protected int mColorGreen = Color.parseColor("#00A82B");
    protected int mColorRed = Color.parseColor("#ffff0000");

    /**
     * Stays -1 until initPullToRefresh reads the current configuration, and stays -1 if that read
     * throws.
     */
    protected int mScreenOrientation = -1;

    /**
     * Called by onDataUpdated after the summary header is filled; the view is null when the
     * fragment has no view yet.
     */
    public abstract void updateData(View view, Stock stock);

    /**
     * Runs both when the refresh button is tapped and when the layout is swiped down.
     */
    public abstract void onRefreshStarted();

    /**
     * Picks the skin colors for the refresh button and the refresh spinner.
     */
    public abstract ActivityMainStocks.drawerTab getTab();

    /**
     * Starts a new position with type "B" and passes -1 for both indices to the dialog.
     */
    private void addPortfolioPosition(Stock stock) {
        if (stock==null)return;

        PortfolioPosition portfolioPosition=new PortfolioPosition();
        portfolioPosition.type="B";
        editPortfolioPosition(portfolioPosition,stock,-1,-1);
    }

    /**
     * Packs the position, the stock and both indices into the dialog's arguments under the keys
     * shown. It shows the dialog on the child fragment manager, so the dialog belongs to this
     * fragment, and does nothing when the activity is missing or finishing.
     */
    private void editPortfolioPosition(PortfolioPosition portfolioPosition, Stock stock, int selectedPortfolioIndex, int selectedIndex) {
        if (portfolioPosition==null)return;

        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;

        Bundle args = new Bundle();
        args.putSerializable("bundleobjPosition", portfolioPosition);
        args.putSerializable("bundleobjStock", stock);
        args.putInt("index",selectedPortfolioIndex);
        args.putInt("position",selectedIndex);

        DialogFragmentPortfolioPositionData dialog=new DialogFragmentPortfolioPositionData();
        dialog.setArguments(args);
        dialog.show(getChildFragmentManager(),"PortfolioPositionData");
    }

    /**
     * Changes go through runOnUiThread, so the caller need not be on the main thread. While the
     * refresh layout is null, the button is not touched either.
     */
    private void enableRefresh(final boolean enable) {
        if (mPullToRefreshLayout == null) return;

        Activity act = getActivity();
        if (act != null) {
            if (mPullToRefreshLayout != null) {
                act.runOnUiThread(() -> {
                    mPullToRefreshLayout.setEnabled(enable);
                });
            }
            if (mFab != null) {
                act.runOnUiThread(() -> {
                    mFab.setEnabled(enable);
                });
            }
        }
    }

    public void enableDisableDrawer(boolean enable) {
        // The host must be an ActivityMainStocks, or this cast throws.
        ActivityMainStocks act = (ActivityMainStocks) getActivity();
        if (act != null) act.enableDisableDrawer(enable);
    }


    /**
     * Returns the intraday chart container, or null when the fragment has no view; the chart menu
     * actions pass it on.
     */
    public View getChartView() {
        View view=getView();
        View ret=null;
        ret=view!=null?(View)view.findViewById(R.id.graphIntraDay):null;
        return ret;
    }

    /**
     * The click plays the optional press animation and then starts a refresh, as a swipe does.
     */
    public void initFab(View view) {
        if (view==null)return;

        mFab= ((FloatingActionButton) view.findViewById(R.id.refreshFAB));
        if (mFab != null) {
            BaseActivitySkinnable.setFabColor(getActivity(), this.getTab(), mFab);

            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation anim = AnimUtils.getFabOnCLickAnimation(mFab.getContext());
                    if (anim != null) mFab.startAnimation(anim);
                    onRefreshStarted();
                }
            });
        }
    }

    /**
     * Besides wiring the swipe, this records the screen orientation and sets the first enabled
     * state.
     */
    public void initPullToRefresh(View view) {
        if (view==null)return;

        try {
            mScreenOrientation = getResources().getConfiguration().orientation;
        }catch (Exception ex){}

        mPullToRefreshLayout= view.findViewById(R.id.ptr_layout);
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(true);
            mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshStarted();
                }
            });

            BaseActivitySkinnable.setPullTorefreshColor(getActivity(), this.getTab(), mPullToRefreshLayout);

            // Refresh starts enabled only when a network is available; onConnectivityChanged keeps
            // it in step after that.
            if (!isDetached())enableRefresh(ConnectivityUtils.isNetworkAvailable(getActivity()));
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
    }

    /**
     * Returns true whenever popBackStack does not throw. popBackStack is asynchronous, so true
     * does not prove that an entry was popped.
     */
    public boolean onBackPressed() {
        boolean ret=false;
        try {
            getParentFragmentManager().popBackStack();
            ret=true;
        }
        catch (Exception ex) {

        }
        return ret;
    }

    public void onConnectivityChanged(boolean available) {
        enableRefresh(available);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that it holds only this fragment's items and not ones left
        // by another screen.
        menu.clear();
        inflater.inflate(R.menu.menu_main_stockinfo, menu);
    }

    /**
     * The order matters: mStock is set before the three updates, so menu actions and
     * updateAlertIco see the new stock.
     */
    public void onDataUpdated(Stock stk) {
        mStock=stk;

        View view=getView();
        this.updateSummary(view,stk);
        this.updateData(view,stk);
        this.updateAlert(view,stk);
    }

    @Override
    public void onDestroyView(){
        // The drawer is re-enabled and the spinner stopped as the view goes away; errors are
        // swallowed so super.onDestroyView always runs.
        try {
            enableDisableDrawer(true);
            setRefreshing(false);
        }
        catch (Exception ex) {

        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The stock and chart view are captured once for every branch. Each handled id returns
        // true even when there is no activity.
        final int id = item.getItemId();
        final ActivityMainStocks act = (ActivityMainStocks) getActivity();
        final Stock stock = mStock;
        final View intradayChart=getChartView();

        switch (id) {
            case android.R.id.home:
                // The home button goes back through onBackPressed, so its result decides whether
                // the event counts as handled.
                return onBackPressed();

            case R.id.menu_charts:
                if (act != null) {
                    act.showCharts(stock,intradayChart,skipIntradayChart,skipVolumeChart);
                }
                return true;

            case R.id.menu_charts_technicals:
                if (act != null) {
                    act.showTechnicalAnalysisCharts(stock,intradayChart,skipVolumeChart);
                }
                return true;

            case R.id.menu_news:
                if (act != null) {
                    act.showFeeds(stock);
                }
                return true;

            case R.id.menu_analyst_opinion:
                if (act != null) {
                    act.showAnalystOpinion(stock);
                }
                return true;

            case R.id.menu_alert:
                if (act != null) {
                    act.setAlert(stock, mAlerts);
                }
                return true;

            case R.id.menu_portfolioposition_add:
                if (stock != null) {
                    addPortfolioPosition(stock);
                }
                return true;

        }
        // Any other id goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void setRefreshing(boolean refreshing) {
        if (mPullToRefreshLayout != null) mPullToRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Applies a theme color to both widgets; any failure is ignored and the old colors stay.
     */
    public void setThemeColor(int themeColor) {
        try {
            if (mFab != null) BaseActivitySkinnable.setFabColor(mFab, themeColor);
            if (mPullToRefreshLayout != null)
                BaseActivitySkinnable.setPullTorefreshColor(mPullToRefreshLayout, themeColor);
        } catch (Exception ex) {

        }
    }

    /**
     * Each show or hide sets its animation before the call; nothing happens before initFab finds
     * the button.
     */
    public void showHideFab(boolean show) {
        try {
            if (mFab == null) return;
            if (show) {
                AnimUtils.setFabShowAnimation(mFab);
                mFab.show();
            } else {
                AnimUtils.setFabHideAnimation(mFab);
                mFab.hide();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The icon is visible only when mAlerts holds an alert for the stock's full ticker that
     * reports itself as set. Otherwise the icon is hidden, including when mAlerts is null.
     */
    public void updateAlert(View view, final Stock stock) {
        if (view==null || stock == null)return;

        ImageView summaryAlert = view.findViewById(R.id.summary_alert);
        if (summaryAlert == null) return;

        boolean hasAlertSet = false;
        if (mAlerts != null) {
            Alert alertTmp = mAlerts.get(stock.getFullTicker());
            if (alertTmp != null) {
                hasAlertSet = alertTmp.isAlertSet();
            }
        }
        if (hasAlertSet) {
            summaryAlert.setVisibility(View.VISIBLE);
            int[] attrs = {R.attr.alert_add};
            // The theme attribute is resolved to a drawable resource id, and the array is recycled
            // once read. If the attribute does not resolve, R.attr.alert_add itself is used as the
            // fallback id.
            android.content.res.TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
            int resource = typedArray.getResourceId(0, R.attr.alert_add);
            typedArray.recycle();
            summaryAlert.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resource, null));
            // Tapping the icon opens the same alert editor as the menu item.
            summaryAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMainStocks act = (ActivityMainStocks) getActivity();
                    if (act != null) {
                        act.setAlert(stock, mAlerts);
                    }
                }
            });
        }
        else {
            summaryAlert.setVisibility(View.GONE);
        }
    }

    /**
     * A null argument keeps the previous alerts, so the icon is redrawn from the stored set and
     * the current mStock.
     */
    public void updateAlertIco(Alerts alerts) {
        if (alerts != null) mAlerts = alerts;
        updateAlert(getView(), mStock);
    }

    /**
     * The name, ticker, value, change and date views must exist in the layout; only the circle,
     * quantity and extended quote views are checked for null.
     */
    public void updateSummary(View view, final Stock stock) {
        if (view==null  || stock == null) return;

        TextView summaryName=(TextView)view.findViewById(R.id.summary_name);
        TextView summaryTickerExch=(TextView)view.findViewById(R.id.summary_ticker_exch);
        TextView summaryValue=(TextView)view.findViewById(R.id.summary_value);
        TextView summaryChange=(TextView)view.findViewById(R.id.summary_change_changePerc);
        TextView summaryDatetime=(TextView)view.findViewById(R.id.summary_datetime);
        TextView summaryCircle = (TextView) view.findViewById(R.id.summary_circle);
        TextView summaryPortfolioQty= (TextView) view.findViewById(R.id.summary_portfolioQty);

        RelativeLayout extraQuoteLayout=(RelativeLayout)view.findViewById(R.id.layout_et);
        TextView etValue=(TextView)view.findViewById(R.id.summary_et_value);
        TextView etChange=(TextView)view.findViewById(R.id.summary_et_change_changePerc);
        TextView etDatetime=(TextView)view.findViewById(R.id.summary_et_datetime);

        summaryName.setText(stock.name);

        if (stock.exch!=null) {
            summaryTickerExch.setText(stock.ticker+" "+stock.exch);
        }
        else {
            summaryTickerExch.setText(stock.ticker);
        }

        // The circle starts grey for an unchanged quote. mutate() gives this view its own copy of
        // the drawable, so recoloring it does not recolor other views that share it.
        GradientDrawable circleBackground = null;
        if (summaryCircle != null) {
            summaryCircle.setText(stock.getTickerForCircle());
            circleBackground = (GradientDrawable) summaryCircle.getBackground();
            if (circleBackground != null) {
                circleBackground = (GradientDrawable) circleBackground.mutate();
                circleBackground.setColor(Color.GRAY);
            }
        }

        // The change text is reset to the theme foreground color first, so a neutral change does
        // not keep the green or red of an earlier stock.
        int foreColor = AndroidUtils.getThemeForegroundColor(getActivity());
        if (summaryChange != null) summaryChange.setTextColor(foreColor);

        QuoteDaily dailyQuote=stock.dailyQuote;
        if (dailyQuote!=null) {
            if (dailyQuote.value != null) {
                summaryValue.setText(dailyQuote.value.toString());
            }

            // A leading sign on valueChange wins, then one on percentageChange. Only when neither
            // has a sign is valueChange parsed: with "0.35" it gives 0.35 > 0, so the header turns
            // green. If both flags end up set, green wins at the coloring step.
            boolean headerChangePos=false;
            boolean headerChangeNeg=false;

            if (dailyQuote.valueChange!=null &&  dailyQuote.valueChange.startsWith("+")) {
                headerChangePos = true;
            } else if (dailyQuote.percentageChange != null && dailyQuote.percentageChange.startsWith("+")) {
                headerChangePos = true;
            }

            if (dailyQuote.valueChange!=null && dailyQuote.valueChange.startsWith("-")) {
                headerChangeNeg = true;
            } else if (dailyQuote.percentageChange!=null && dailyQuote.percentageChange.startsWith("-")) {
                headerChangeNeg = true;
            }

            if (!headerChangePos && !headerChangeNeg) {
                if (dailyQuote.valueChange != null) {
                    Double dblVal = DataUtils.safeParseDouble(dailyQuote.valueChange);
                    if (dblVal != null) {
                        if (dblVal > 0) headerChangePos = true;
                        if (dblVal < 0) headerChangeNeg = true;
                    }
                }
            }

            // For valueChange "+1.20" and percentageChange " 0.85 ", the text is "+1.20 (0.85%)".
            // A "%" is added only when the trimmed value lacks one, and an empty value change
            // shows as "-".
            String valueChange = dailyQuote.valueChange != null && !dailyQuote.valueChange.isEmpty() ? dailyQuote.valueChange : "-";
            String percChange = dailyQuote.percentageChange != null && !dailyQuote.percentageChange.isEmpty() ? " (" + dailyQuote.percentageChange.trim() + (dailyQuote.percentageChange.trim().endsWith("%") ? "" : "%") + ")" : "-";

            summaryChange.setText(valueChange + percChange);

            boolean isEtfType = false;

            // A type starting with "M" sets isEtfType; the negated flag is passed to the date
            // formatter for both dates.
            if (stock.type != null && stock.type.startsWith("M")) {
                isEtfType = true;
            }

            if (dailyQuote.date != null) {
                summaryDatetime.setText(DateUtils.getMediumFormatDate(getActivity(), dailyQuote.date, !isEtfType));
            }

            if (headerChangePos) {
                summaryChange.setTextColor(mColorGreen);
                if (circleBackground != null) circleBackground.setColor(mColorGreen);
            } else if (headerChangeNeg) {
                summaryChange.setTextColor(mColorRed);
                if (circleBackground != null) circleBackground.setColor(mColorRed);
            }

            // Adds up quantities across portfolio slots 0 to 7, counting only visible, non-zero
            // positions. For example, 10 in a visible slot and 5 in a hidden one give 10.0, shown
            // as the label followed by "10.0". A total of zero or less hides the row.
            double qtyTot = 0;
            for (int i = 0; i < 8; i++) {
                Portfolio portfolio = stock.getPortfolio(i);
                if (portfolio != null) {
                    double qty = portfolio.quantity;
                    if (qty != 0 && portfolio.IsVisible) {
                        qtyTot += qty;
                    }
                }
            }
            if (qtyTot > 0 && summaryPortfolioQty != null) {
                summaryPortfolioQty.setVisibility(View.VISIBLE);
                Resources res = getResources();
                // Falls back to a fixed English label when resources are unavailable.
                String qtyLabel = res != null ? res.getString(R.string.string_qty) + ": " : "Quantity: ";
                summaryPortfolioQty.setText(qtyLabel + Double.toString(qtyTot));
            } else if (summaryPortfolioQty != null) {
                summaryPortfolioQty.setVisibility(View.GONE);
            }

            // The extended quote row is hidden first and shown again only when et_value is
            // non-zero, so an earlier stock's row does not linger.
            if (extraQuoteLayout != null) extraQuoteLayout.setVisibility(View.GONE);

            if (dailyQuote.et_value!=0 && extraQuoteLayout!=null) {
                extraQuoteLayout.setVisibility(View.VISIBLE);

                if (etValue != null) etValue.setText("" + dailyQuote.et_value);
                String etDate = dailyQuote.et_date != null ? (DateUtils.getMediumFormatDate(getActivity(), dailyQuote.et_date, !isEtfType)) : "-";
                if (etDatetime != null) etDatetime.setText(etDate);

                boolean headerEtChangePos = false;
                boolean headerEtChangeNeg = false;

                if (etChange != null) etChange.setTextColor(foreColor);

                // The same sign rules as the main change apply here, using the et_ fields.
                if (dailyQuote.et_valueChange != null && dailyQuote.et_valueChange.startsWith("+")) {
                    headerEtChangePos = true;
                } else if (dailyQuote.et_percentageChange != null && dailyQuote.et_percentageChange.startsWith("+")) {
                    headerEtChangePos = true;
                }

                if (dailyQuote.et_valueChange != null && dailyQuote.et_valueChange.startsWith("-")) {
                    headerEtChangeNeg = true;
                } else if (dailyQuote.et_percentageChange != null && dailyQuote.et_percentageChange.startsWith("-")) {
                    headerEtChangeNeg = true;
                }

                if (!headerEtChangePos && !headerEtChangeNeg) {
                    if (dailyQuote.et_valueChange != null) {
                        Double dblVal = DataUtils.safeParseDouble(dailyQuote.et_valueChange);
                        if (dblVal != null) {
                            if (dblVal > 0) headerEtChangePos = true;
                            if (dblVal < 0) headerEtChangeNeg = true;
                        }

                    }
                }

                // Formatted the same way as the main change, for example "+0.10 (0.20%)".
                String et_valueChange = dailyQuote.et_valueChange != null && !dailyQuote.et_valueChange.isEmpty() ? dailyQuote.et_valueChange : "-";
                String et_percChange = dailyQuote.et_percentageChange != null && !dailyQuote.et_percentageChange.isEmpty() ? " (" + dailyQuote.et_percentageChange.trim() + (dailyQuote.et_percentageChange.trim().endsWith("%") ? "" : "%") + ")" : "-";

                etChange.setText(et_valueChange + et_percChange);

                if (headerEtChangePos) {
                    etChange.setTextColor(mColorGreen);
                } else if (headerEtChangeNeg) {
                    etChange.setTextColor(mColorRed);
                }
            }
        }
    }
}
