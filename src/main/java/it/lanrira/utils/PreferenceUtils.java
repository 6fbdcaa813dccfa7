/*
 * Reads the app's default SharedPreferences and turns stored strings, booleans and string sets
 * into ready-to-use settings: theme choices, colors, portfolio labels, commissions and currencies,
 * the start page, the daily data-sync window and which asset groups to sync. Each static method
 * reads its own keys on its own, so there is no shared state and no required call order. Most
 * methods guard a null Context by returning a fixed fallback instead of touching storage. Three
 * small holder classes carry multi-value results: a start/end time pair with weekend handling, the
 * start page plus a portfolio flag, and a set of per-group sync flags.
 */
package it.lanrira.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.welrorel.stockchart.Theme;

import it.lanrira.ActivityMainStocks;
import it.lanrira.PortfolioCurrencyInfo;
import it.lanrira.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class PreferenceUtils {

    /**
     * Holds a daily sync window parsed from two "HH:mm" strings; any of the four parts stays null
     * when it is missing or cannot be parsed, and the getters then keep the current clock value
     * for that part.
     */
    public static class DataSyncTimeWrapper {
        private Integer mStartHour = null;
        private Integer mStartMin = null;
        private Integer mEndHour = null;
        private Integer mEndMin = null;
        /**
         * Set only by the two-string constructor; the no-argument constructor leaves it false with
         * all four parts null.
         */
        public boolean isIntervalRequired = false;

        public DataSyncTimeWrapper(){}

        /**
         * True only when all four parts are present and the start differs from the end; for
         * example 09:00 to 17:30 gives true, while 09:00 to 09:00 gives false because equal bounds
         * make a zero-length window.
         */
        private boolean _isIntervalRequired(){
            if(mStartHour != null && mStartMin != null && mEndHour != null && mEndMin != null) {
                if((this.mStartHour.intValue() == this.mEndHour.intValue()) && (this.mStartMin.intValue() == this.mEndMin.intValue()))
                        return false;
                return true;
            }
            return false;
        }

        public DataSyncTimeWrapper(String pStartTime, String pEndTime){
            // Null or empty input returns before the flag is computed, so every part stays null
            // and isIntervalRequired keeps its false default.
            if (pStartTime == null || pStartTime.isEmpty() || pEndTime == null || pEndTime.isEmpty()){
                return;
            }
            // Parts are assigned in order and a value without a colon throws on the [1] access;
            // the empty catch keeps whatever was assigned before. Example: start "9" and end
            // "17:30" sets the start hour, then throws on the start minute, leaving the minute and
            // both end parts null, so the flag below comes out false.
            try{
                String startTime[] = pStartTime.split(":");
                String endTime[] = pEndTime.split(":");
                mStartHour = DataUtils.safeParseInteger(startTime[0]);
                mStartMin = DataUtils.safeParseInteger(startTime[1]);
                mEndHour = DataUtils.safeParseInteger(endTime[0]);
                mEndMin = DataUtils.safeParseInteger(endTime[1]);
            }catch (Exception e){

            }
            // Evaluated after the try block so that even a partial parse produces a flag
            // consistent with the fields.
            isIntervalRequired = _isIntervalRequired();
        }

        /**
         * Starts from the current date and time, then overwrites the hour and minute with the
         * stored end parts where they are present.
         */
        public Date getEndTime(){
            Date endDate = new Date();
            Calendar cal = Calendar.getInstance();
            // On Saturday the date moves two days ahead and on Sunday one day, so the end falls on
            // the next Monday; the hour is first set to 18, which only survives when no end hour
            // is stored.
            if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                 endDate = DateUtils.setHours(endDate, 18);
                 endDate = DateUtils.addDays(endDate, 2);
            }else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                endDate = DateUtils.setHours(endDate, 18);
                endDate = DateUtils.addDays(endDate, 1);
            }
            if(mEndHour != null) endDate = DateUtils.setHours(endDate, mEndHour);
            if(mEndMin != null) endDate = DateUtils.setMinutes(endDate, mEndMin);

            return endDate;
        }

        /**
         * Mirrors getEndTime with the stored start parts, using 9 as the weekend hour before the
         * stored start hour overrides it.
         */
        public Date getStartTime(){
            Date startDate = new Date();
            Calendar cal = Calendar.getInstance();
            // Saturday plus two days and Sunday plus one day both land on Monday, keeping the
            // window off weekends.
            if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                startDate = DateUtils.setHours(startDate, 9);
                startDate = DateUtils.addDays(startDate, 2);
            }else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                startDate = DateUtils.setHours(startDate, 9);
                startDate = DateUtils.addDays(startDate, 1);
            }
            if(mStartHour != null) startDate = DateUtils.setHours(startDate, mStartHour);
            if(mStartMin != null) startDate = DateUtils.setMinutes(startDate, mStartMin);

            return startDate;
        }

    }

    /**
     * Result of getStartPage: the navigation item to open first and whether a portfolio should be
     * preselected on that page; the flag keeps Java's false default unless set.
     */
    public static class StartPageHelper {
        public int pageID;
        public boolean selectPorfolio;
        public StartPageHelper(){
            // Default page used when the preference is missing or its value matches no case.
            pageID = R.id.nav_stocks;
        }
    }

    /**
     * One flag per asset group that should be refreshed; it implements Serializable with a fixed
     * serialVersionUID, so serialized instances stay compatible while the fields are unchanged.
     */
    public static class DataToSyncWrapper implements Serializable {
        /**Serial Version UID*/
        private static final long serialVersionUID = 1L;
        /**Stocks*/
        public boolean updateStocks;
        /**Markets*/
        public boolean updateMarkets;
        /**Funds*/
        public boolean updateFunds;
        /**ETFs*/
        public boolean updateETFs;
        /**Currencies*/
        public boolean updateCurrencies;
        /**Futures*/
        public boolean updateFutures;
        /**BTPs*/
        public boolean updateBTPs;
    }

    /**
     * Reads "pref_theme" as a string and maps it: 0 follows the system dark setting on
     * Build.VERSION_CODES.R and newer and means light below that, 1 means dark, 2 means light. A
     * null context, an unparsable value or any other number gives false, that is light.
     */
    public static boolean isDarkTheme(Context context){
        if(context == null) return false;

        Integer themeValue = DataUtils.safeParseInteger( PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme", "0") );

        if(themeValue == null)
            return false;
        else {
            switch (themeValue.intValue()) {
                case 0:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        return AndroidUtils.isAndroidDarkTheme(context);
                    }else{
                        return false;
                    }
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }
        return false;
    }

    /**
     * Same mapping as isDarkTheme but reading "pref_theme_widget", so the widget theme can differ
     * from the app theme.
     */
    public static boolean isDarkThemeWidget(Context context){
        if(context == null) return false;

        Integer themeValue = DataUtils.safeParseInteger( PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_widget", "0") );

        if(themeValue == null) return false;
        switch (themeValue.intValue()){
            case 0:
                // There is no break after this check: below API R, value 0 falls through into case
                // 1 and returns true.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    return AndroidUtils.isAndroidDarkTheme(context);
                //no break;
            case 1:
                return true;
            default:
                return false;
        }
    }
    /**
     * Only a stored "1" selects the large widget font; "0", an unparsable value or any other
     * number give false.
     */
    public static boolean isLargeFontThemeWidget(Context context){
        Integer themeFontValue = DataUtils.safeParseInteger( PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_widget_fontsize", "0") );

        if(themeFontValue == null) return false;
        switch (themeFontValue.intValue()){
            case 0:
                return false;
            case 1:
                return true;
            default:
                return false;
        }
    }
    /**
     * Imposta il tema del grafico da SharedPreferences
     */
    public static void setChartThemeFromPreferences(Context context){
        if(context == null) return;

        try {
            // The chart library's theme follows isDarkTheme: dark loads the raw dark theme
            // resource, otherwise the library default is restored; any exception is only printed.
            if(isDarkTheme(context)){
                Theme.setCurrentThemeFromResources(context, R.raw.dark);
            }else{
                Theme.setDefaultTheme();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Imposta il tema da SharedPrefrences
     */
    public static boolean setThemeFromPreferences(PreferenceActivity activity){
        // Returns false only for a null activity and true once a style has been applied; Android
        // applies setTheme only to views inflated afterwards, so this belongs before the content
        // view is set.
        if (activity == null) return false;

        int theme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_theme", "0"));
        // Same 0/1/2 mapping as isDarkTheme, applied as preference-screen styles; any other number
        // falls to the light style.
        switch(theme){
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if ( AndroidUtils.isAndroidDarkTheme( activity ) ) {
                        activity.setTheme(R.style.Theme_PreferenceTheme_Dark);
                    }else {
                        activity.setTheme(R.style.Theme_PreferenceTheme_Light);
                    }
                }else{
                    activity.setTheme(R.style.Theme_PreferenceTheme_Light);
                }
                break;
            case 1:
                activity.setTheme(R.style.Theme_PreferenceTheme_Dark);
                break;
            case 2:
                activity.setTheme(R.style.Theme_PreferenceTheme_Light);
                break;
            default:
                activity.setTheme(R.style.Theme_PreferenceTheme_Light); //Tema di default
                break;
        }

        return true;
    }
    /**
     * Takes the theme number directly instead of reading "pref_theme", so a value can be applied
     * without going through storage; the mapping and return values match the overload above.
     */
    public static boolean setThemeFromPreferences(PreferenceActivity activity, int theme){
        if (activity == null) return false;

        switch(theme){
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if ( AndroidUtils.isAndroidDarkTheme( activity ) ) {
                        activity.setTheme(R.style.Theme_PreferenceTheme_Dark);
                    }else {
                        activity.setTheme(R.style.Theme_PreferenceTheme_Light);
                    }
                }else{
                    activity.setTheme(R.style.Theme_PreferenceTheme_Light);
                }
                break;
            case 1:
                activity.setTheme(R.style.Theme_PreferenceTheme_Dark);
                break;
            case 2:
                activity.setTheme(R.style.Theme_PreferenceTheme_Light);
                break;
            default:
                activity.setTheme(R.style.Theme_PreferenceTheme_Light); //Tema di default
                break;
        }

        return true;
    }
    /**
     * Imposta il tema da SharedPrefrences
     */
    public static boolean setThemeFromPreferences(Activity activity){
        // Variant for ordinary activities: it applies the app theme styles instead of the
        // preference-screen styles, with the same mapping and the same false-on-null result.
        if (activity == null) return false;

        int theme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_theme", "0"));
        switch(theme){
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if ( AndroidUtils.isAndroidDarkTheme( activity ) ) {
                        activity.setTheme(R.style.Theme_AppTheme_Dark);
                    }else {
                        activity.setTheme(R.style.Theme_AppTheme_Light);
                    }
                }else{
                    activity.setTheme(R.style.Theme_AppTheme_Light);
                }
                break;
            case 1:
                activity.setTheme(R.style.Theme_AppTheme_Dark);
                break;
            case 2:
                activity.setTheme(R.style.Theme_AppTheme_Light);
                break;
            default:
                activity.setTheme(R.style.Theme_AppTheme_Light); //Tema di default
                break;
        }

        return true;
    }

    /**
     * Torna il colore dello stock
     */
    public static int getStockColorRed(Context context){
        // Reads the negative-quote color string and converts it with Color.parseColor; a null
        // context skips storage and returns Color.RED.
        if(context != null) {
            String colorStr = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_color_quote_negative", "#FF0000");

            if (colorStr != null)
                return Color.parseColor(colorStr);
        }
        return Color.RED;
    }

    public static int getChartColors(Context context){
        // Uses the same default literal whether the key is absent or the context is null, so both
        // paths give the same color.
        return Color.parseColor( (context != null) ? PreferenceManager.getDefaultSharedPreferences(context).getString("pref_chart_colors", "#A010B642") : "#A010B642" );
    }
    /**
     * Torna il colore di sfondo delle tab
     */
    public static int getColorFromPreferences(Context context, ActivityMainStocks.drawerTab tabID){
        // A null context or tab skips storage and returns the stocks tab's default color directly.
        if ( (context == null) || (tabID == null) ) return Color.parseColor("#FF5161BC");

        // Starts with the stocks key and default, so any tab not matched below, including the
        // stocks tab, reads "pref_color_tab_stocks".
        String pref_name = "pref_color_tab_stocks";
        String def_color = "#FF5161BC";

        // Each case swaps in its own key and default; for example the markets tab reads
        // "pref_color_tab_markets" and falls back to "#67C158" when nothing is stored.
        switch (tabID){
            case markets:
                pref_name = "pref_color_tab_markets";
                def_color = "#67C158";
                break;
            case funds:
                pref_name = "pref_color_tab_funds";
                def_color = "#FF3F9FE0";
                break;
            case etfs:
                pref_name = "pref_color_tab_etfs";
                def_color = "#C0C0C0";
                break;
            case currencies:
                pref_name = "pref_color_tab_currencies";
                def_color = "#FFC74B46";
                break;
            case futures:
                pref_name = "pref_color_tab_futures";
                def_color = "#B18400";
                break;
            case BTPs:
                pref_name = "pref_color_tab_btps";
                def_color = "#EE78FF";
                break;
            case portfolioOverviews:
                pref_name = "pref_color_tab_portfolio_overview";
                def_color = "#C0C0C0";
                break;
        }
        return Color.parseColor(PreferenceManager.getDefaultSharedPreferences(context).getString(pref_name, def_color));
    }
    /**
     * Torna il colore dello stock
     */
    public static int getStockColorGreen(Context context){
        // Initialised to the default so a null context or a null stored string both return it
        // unchanged.
        int stockColor = Color.parseColor("#00A82B");

        if(context != null){
            String colorStr = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_color_quote_positive", "#00A82B");
            if(colorStr != null) stockColor = Color.parseColor(colorStr);
        }
        return stockColor;
    }
    /**
     * Torna la suoneria da utilizzare per le notifiche
     */
    public static String getNotificationRingtone(Context context){
        // Starts from the system default notification sound URI; a stored value replaces it, and a
        // read failure leaves the default in place.
        String ringtone = Settings.System.DEFAULT_NOTIFICATION_URI.toString();

        if(context != null){
            try {
                ringtone = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_alert_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return ringtone;
    }
    /**
     * Torna il label del portafoglio
     */
    public static String getPortfolioLabel(Context context, int index){
        // Maps the zero-based index 0..7 to "pref_label_portfolio1".."pref_label_portfolio8"; any
        // other index, a missing key or a read error returns null, with no default name applied.
        if(context == null) return null;

        String label = null;

        try{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            switch (index){
                case 0:
                    label = sharedPref.getString("pref_label_portfolio1", null);
                    break;
                case 1:
                    label = sharedPref.getString("pref_label_portfolio2", null);
                    break;
                case 2:
                    label = sharedPref.getString("pref_label_portfolio3", null);
                    break;
                case 3:
                    label = sharedPref.getString("pref_label_portfolio4", null);
                    break;
                case 4:
                    label = sharedPref.getString("pref_label_portfolio5", null);
                    break;
                case 5:
                    label = sharedPref.getString("pref_label_portfolio6", null);
                    break;
                case 6:
                    label = sharedPref.getString("pref_label_portfolio7", null);
                    break;
                case 7:
                    label = sharedPref.getString("pref_label_portfolio8", null);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            label = null;
        }

        return label;
    }
    /**
     * Torna la lista dei nomi dei porfoglio
     */
    public static ArrayList<String> getPortfolioLabels(Context context){
        // Always returns exactly eight labels in portfolio order, even with a null context.
        ArrayList<String> labels = new ArrayList<>();
        // The base name comes from the string resource, with the literal kept when the context is
        // null or the lookup throws.
        String defaultString = "Portfolio";
        try {
            if(context != null) defaultString = context.getResources().getString(R.string.string_portfolio);
        }catch (Exception e){

        }

        // The first portfolio uses the bare base name while the others append " 2" through " 8",
        // giving for example "Portfolio 5".
        String defaultString2 = defaultString + " 2";
        String defaultString3 = defaultString + " 3";
        String defaultString4 = defaultString + " 4";
        String defaultString5 = defaultString + " 5";
        String defaultString6 = defaultString + " 6";
        String defaultString7 = defaultString + " 7";
        String defaultString8 = defaultString + " 8";
        String label1 = null;
        String label2 = null;
        String label3 = null;
        String label4 = null;
        String label5 = null;
        String label6 = null;
        String label7 = null;
        String label8 = null;

                // With a null context or a read error the labels stay null here and are filled
                // with defaults by the checks below.
                if (context != null) {
                    try {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        label1 = sharedPref.getString("pref_label_portfolio1", defaultString);
                        label2 = sharedPref.getString("pref_label_portfolio2", defaultString2);
                        label3 = sharedPref.getString("pref_label_portfolio3", defaultString3);
                        label4 = sharedPref.getString("pref_label_portfolio4", defaultString4);
                        label5 = sharedPref.getString("pref_label_portfolio5", defaultString5);
                        label6 = sharedPref.getString("pref_label_portfolio6", defaultString6);
                        label7 = sharedPref.getString("pref_label_portfolio7", defaultString7);
                        label8 = sharedPref.getString("pref_label_portfolio8", defaultString8);
                    } catch (Exception e) {

                    }
                }

                // An empty stored string is replaced as well, so a cleared label falls back; for
                // example "pref_label_portfolio3" saved as "" yields "Portfolio 3".
                if (label1 == null || label1.length() == 0) label1 = defaultString;
                if (label2 == null || label2.length() == 0) label2 = defaultString2;
                if (label3 == null || label3.length() == 0) label3 = defaultString3;
                if (label4 == null || label4.length() == 0) label4 = defaultString4;
                if (label5 == null || label5.length() == 0) label5 = defaultString5;
                if (label6 == null || label6.length() == 0) label6 = defaultString6;
                if(label7 == null || label7.length() == 0) label7 = defaultString7;
                if(label8 == null || label8.length() == 0) label8 = defaultString8;

                labels.add(label1);
                labels.add(label2);
                labels.add(label3);
                labels.add(label4);
                labels.add(label5);
                labels.add(label6);
                labels.add(label7);
                labels.add(label8);

        return labels;
    }

    /**
     * Torna il valore di commissione per il portafoglio
     */
    public static Double getPortfolioCommissions(Context context, int index){
        // Returns the fixed commission for a zero-based portfolio index, parsed from its string
        // preference through DataUtils.safeParseDouble.
        if(context == null) return null;

        Double commission = null;

        try{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            // The index is shifted by one to match the key suffix: index 0 reads
            // "pref_commission_portfolio1" and index 5 reads "pref_commission_portfolio6"; index 6
            // or more, or a negative index, returns null at once.
            switch (index + 1){
                case 1:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_portfolio1", null) );
                    break;
                case 2:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_portfolio2", null) );
                    break;
                case 3:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_portfolio3", null) );
                    break;
                case 4:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_portfolio4", null) );
                    break;
                case 5:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_portfolio5", null) );
                    break;
                case 6:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_portfolio6", null) );
                    break;
                default:
                    return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return commission;
    }
    public static Double getPortfolioCommissionsPercentage(Context context, int index){
        // Same lookup as getPortfolioCommissions but over the percentage keys, with the same index
        // range and the same null results.
        if(context == null) return null;

        Double commission = null;

        try{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            switch (index + 1){
                case 1:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_percentage_portfolio1", null) );
                    break;
                case 2:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_percentage_portfolio2", null) );
                    break;
                case 3:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_percentage_portfolio3", null) );
                    break;
                case 4:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_percentage_portfolio4", null) );
                    break;
                case 5:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_percentage_portfolio5", null) );
                    break;
                case 6:
                    commission = DataUtils.safeParseDouble( sharedPref.getString("pref_commission_percentage_portfolio6", null) );
                    break;
                default:
                    return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return commission;
    }

    /**
     * Torna la valuta del portafoglio
     */
    public static PortfolioCurrencyInfo getPortfolioCurrencyInfo(Context context, int portfolioIndex){
        // The result is never null: a null context or any exception returns this
        // default-constructed object.
        PortfolioCurrencyInfo currencyInfo = new PortfolioCurrencyInfo();

        if(context == null ) return currencyInfo;

        try{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            // Currency preferences hold a name and a symbol separated by whitespace, for example
            // "EUR €", which splits into name "EUR" and symbol "€"; an empty value or "-" means
            // none is set.
            String mainCurrencyPref = sharedPref.getString("pref_main_currency", null);
            String portfolioCurrencyPref = null;
            // Only indexes 0..5 match a key; any other index leaves the portfolio currency null
            // while the main currency is still read.
            switch (portfolioIndex+1){
                case 1:
                    portfolioCurrencyPref = sharedPref.getString("pref_currency_portfolio1", null);
                    break;
                case 2:
                    portfolioCurrencyPref = sharedPref.getString("pref_currency_portfolio2", null);
                    break;
                case 3:
                    portfolioCurrencyPref = sharedPref.getString("pref_currency_portfolio3", null);
                    break;
                case 4:
                    portfolioCurrencyPref = sharedPref.getString("pref_currency_portfolio4", null);
                    break;
                case 5:
                    portfolioCurrencyPref = sharedPref.getString("pref_currency_portfolio5", null);
                    break;
                case 6:
                    portfolioCurrencyPref = sharedPref.getString("pref_currency_portfolio6", null);
                    break;
            }
            String mainCurrencyName = null, mainCurrencySymbol = null, portfolioCurrencyName = null, portfolioCurrencySymbol = null;
                // A value with a single token throws on the [1] access; the catch then returns the
                // default object, so the main currency is dropped too even if it was valid.
                if(mainCurrencyPref != null && !mainCurrencyPref.isEmpty() && !mainCurrencyPref.equalsIgnoreCase("-")){
                    String mainCurrencyValues[] = mainCurrencyPref.split("\\s+");
                    mainCurrencyName = mainCurrencyValues[0];
                    mainCurrencySymbol = mainCurrencyValues[1];
                }
                if(portfolioCurrencyPref != null && !portfolioCurrencyPref.isEmpty() && !portfolioCurrencyPref.equalsIgnoreCase("-")){
                    String portfolioCurrencyValues[] = portfolioCurrencyPref.split("\\s+");
                    portfolioCurrencyName = portfolioCurrencyValues[0];
                    portfolioCurrencySymbol = portfolioCurrencyValues[1];
                }
                // Parts that were unset or "-" reach the constructor as null.
                currencyInfo = new PortfolioCurrencyInfo(mainCurrencyName, mainCurrencySymbol, portfolioCurrencyName, portfolioCurrencySymbol);

        }catch (Exception e){
            e.printStackTrace();
        }
        return currencyInfo;
    }
    /**
     * Torna la valuta del portafoglio
     */
    public static String getPortfolioMainCurrency(Context context){
        // Returns only the name token of "pref_main_currency"; it is null for a null context, an
        // empty value, "-" or any read error.
        String sCurrency = null;
        if(context == null) return  sCurrency;

        try{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            String mainCurrencyPref = sharedPref.getString("pref_main_currency", null);
            if(mainCurrencyPref != null && !mainCurrencyPref.isEmpty() && !mainCurrencyPref.equalsIgnoreCase("-")){
                String mainCurrencyValues[] = mainCurrencyPref.split("\\s+");
                sCurrency = mainCurrencyValues[0];
            }
        }catch (Exception e){
            sCurrency = null;
            e.printStackTrace();
        }
        return sCurrency;
    }

    /**
     * Torna la pagina iniziale per l'app
     */
    public static StartPageHelper getStartPage(Context context){
        // The holder starts on the stocks page with no portfolio selected, which is also the
        // result for a null context.
        StartPageHelper st = new StartPageHelper();
        if(context == null) return st;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String startPageValue = sharedPref.getString("pref_start_page", "0");
        // An unparsable value is treated as 0 by the switch below, so it opens the stocks page.
        Integer sPage = DataUtils.safeParseInteger(startPageValue);

        // Values 0..6 pick the seven asset pages, 10 the portfolio overview, and 11..16 reuse the
        // pages of 0 and 2..6 with a portfolio preselected; there is no portfolio case for
        // markets. For example "13" gives the ETFs page with selectPorfolio true, while 7..9 or
        // anything above 16 keep the stocks default.
        switch (sPage==null?0:sPage.intValue()){
            case 0:
                st.pageID = R.id.nav_stocks;
                break;
            case 1:
                st.pageID = R.id.nav_markets;
                break;
            case 2:
                st.pageID = R.id.nav_funds;
                break;
            case 3:
                st.pageID = R.id.nav_etfs;
                break;
            case 4:
                st.pageID = R.id.nav_currencies;
                break;
            case 5:
                st.pageID = R.id.nav_futures;
                break;
            case 6:
                st.pageID = R.id.nav_btps;
                break;
            case 10:
                st.pageID = R.id.nav_portfolio_overview;
                break;
            case 11:
                st.pageID = R.id.nav_stocks;
                st.selectPorfolio = true;
                break;
            case 12:
                st.pageID = R.id.nav_funds;
                st.selectPorfolio = true;
                break;
            case 13:
                st.pageID = R.id.nav_etfs;
                st.selectPorfolio = true;
                break;
            case 14:
                st.pageID = R.id.nav_currencies;
                st.selectPorfolio = true;
                break;
            case 15:
                st.pageID = R.id.nav_futures;
                st.selectPorfolio = true;
                break;
            case 16:
                st.pageID = R.id.nav_btps;
                st.selectPorfolio = true;
                break;
        }
        return st;
    }
    /**
     * Torna il valore dell'orario di sincronizzazione dei dati
     */
    public static DataSyncTimeWrapper getDataSyncTime(Context context){
        // A null context or any read error returns this empty wrapper, whose isIntervalRequired is
        // false.
        DataSyncTimeWrapper dataSyncTime = new DataSyncTimeWrapper();

                if(context != null) {
                    try {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        // Missing keys fall back to a 09:00 to 17:30 window, which makes
                        // isIntervalRequired true.
                        String start = sharedPref.getString("pref_sync_startTime",  "09:00");
                        String end = sharedPref.getString("pref_sync_endTime",  "17:30");
                        dataSyncTime = new DataSyncTimeWrapper(start, end);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        return dataSyncTime;
    }
    /**
     * Torna i dati da sincronizzare
     */
    public static DataToSyncWrapper getDataToSync(Context context){
        DataToSyncWrapper dataToSyncWrapper = new DataToSyncWrapper();
        // Stocks are on by default only while no set is stored or the context is null.
        dataToSyncWrapper.updateStocks = true; //Azioni - Di default sincronizzo sempre i titoli azionari
        if(context == null) return dataToSyncWrapper;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        HashSet<String> dataToSync = (HashSet<String>) sharedPref.getStringSet("pref_sync_dataToSync", null);

                // A stored set replaces the defaults entirely: each flag is true only if its code
                // "0".."6" is present, so a stored empty set turns every group off, stocks
                // included. Example: {"0","4"} enables only stocks and currencies.
                if(dataToSync != null) {
                    dataToSyncWrapper.updateStocks = dataToSync.contains("0"); //Azioni
                    dataToSyncWrapper.updateMarkets = dataToSync.contains("1"); //Indici di mercato
                    dataToSyncWrapper.updateFunds = dataToSync.contains("2"); //Fondi
                    dataToSyncWrapper.updateETFs = dataToSync.contains("3"); //ETFs
                    dataToSyncWrapper.updateCurrencies = dataToSync.contains("4"); //Valute
                    dataToSyncWrapper.updateFutures = dataToSync.contains("5"); //Futures
                    dataToSyncWrapper.updateBTPs = dataToSync.contains("6"); //BTPs
                }
        return dataToSyncWrapper;
    }
    /**
     * Torna true il tab deve visualizzare la percentuale del cambio
     * di prezzo
     */
    public static boolean getIsAndroidWearShowChangePercEnabled(Context context){
        // Returns true both when the key is absent and when the context is null or reading throws.
        if(context != null) {
            try {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                return sharedPref.getBoolean("pref_showDiffPerc_androidWear", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    /**
     * Torna true il tab deve visualizzare il nome completo dello stock
     */
    public static boolean getIsAndroidWearShowFullNameEnabled(Context context){
        // Reads "pref_showStockFullName_androidWear", which gives false when the key is absent.
        if(context != null) {
            try {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                return sharedPref.getBoolean("pref_showStockFullName_androidWear", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    /**
     * Torna true il tab per android wear è abilitato
     */
    public static boolean getIsAndroidWearDataSyncEnabled(Context context){
        // False when the key is absent, the context is null or reading throws.
        if(context != null) {
            try {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                return sharedPref.getBoolean("pref_sync_androidWear_enabled", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Torna true il sync con tasker è abilitato
     */
    public static boolean getIsTaskerDataSyncEnabled(Context context){
        // Tasker sync stays off unless the preference is stored as true; a null context or read
        // error also gives false.
        if(context != null) {
            try {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                return sharedPref.getBoolean("pref_sync_tasker_enabled", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Torna true se si deve controllare la versione dell'applicazione all'avvio
     */
    public static boolean getIsCheckForUpdateEnabled(Context context){
        // Update checking stays off unless the preference is stored as true; a null context or
        // read error also gives false.
        if(context != null) {
            try {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                return sharedPref.getBoolean("pref_check_update", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
