/*
 * Hands each widget list the factory that builds its rows, chosen by the action string on the
 * binding intent. WidgetMarkets sets the markets action. Every factory gets the application
 * context and the intent, which carries the widget id.
 */
package it.lanrira.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetRemoteViewsService extends RemoteViewsService {

    //intent per diverse tipologie di dati visualizzabili da un widget
    public static final String INTENT_WIDGET_GETFACTORY_STOCKS =    "INTENT_WIDGET_GETFACTORY_STOCKS";
    public static final String INTENT_WIDGET_GETFACTORY_MARKETS =   "INTENT_WIDGET_GETFACTORY_MARKETS";
    public static final String INTENT_WIDGET_GETFACTORY_BTPS =      "INTENT_WIDGET_GETFACTORY_BTPS";
    public static final String INTENT_WIDGET_GETFACTORY_ETFS =      "INTENT_WIDGET_GETFACTORY_ETFS";
    public static final String INTENT_WIDGET_GETFACTORY_FUTURES =   "INTENT_WIDGET_GETFACTORY_FUTURES";
    public static final String INTENT_WIDGET_GETFACTORY_CURRENCIES ="INTENT_WIDGET_GETFACTORY_CURRENCIES";
    public static final String INTENT_WIDGET_GETFACTORY_FUNDS =     "INTENT_WIDGET_GETFACTORY_FUNDS";


    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        WidgetViewsFactoryBase factory = null;

        String action = null;
        if(intent!= null)
            action = intent.getAction();

        // A null intent or a null action skips the lookup and falls through to the default.
        if( action != null) {
            if(INTENT_WIDGET_GETFACTORY_STOCKS.equals(action))
                factory = new WidgetViewsFactoryStocks(getApplicationContext(), intent);
            else if(INTENT_WIDGET_GETFACTORY_MARKETS.equals(action))
                factory = new WidgetViewsFactoryMarkets(getApplicationContext(), intent);
            else if(INTENT_WIDGET_GETFACTORY_BTPS.equals(action))
                factory = new WidgetViewsFactoryBtps(getApplicationContext(), intent);
            else if(INTENT_WIDGET_GETFACTORY_ETFS.equals(action))
                factory = new WidgetViewsFactoryEtfs(getApplicationContext(), intent);
            else if(INTENT_WIDGET_GETFACTORY_FUTURES.equals(action))
                factory = new WidgetViewsFactoryFutures(getApplicationContext(), intent);
            else if(INTENT_WIDGET_GETFACTORY_CURRENCIES.equals(action))
                factory = new WidgetViewsFactoryCurrencies(getApplicationContext(), intent);
            else if(INTENT_WIDGET_GETFACTORY_FUNDS.equals(action))
                factory = new WidgetViewsFactoryFunds(getApplicationContext(), intent);
        }

        // An unknown or missing action falls back to the stocks factory, so the framework always
        // gets a factory rather than null.
        if( factory == null)
            factory = new WidgetViewsFactoryStocks(getApplicationContext(), intent);

        return(factory);

    }


}
