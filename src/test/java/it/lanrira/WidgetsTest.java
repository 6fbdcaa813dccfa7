package it.lanrira;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.lanrira.widgets.ActivitySettingsWidget;
import it.lanrira.widgets.WidgetStocks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void stocksWidget() throws Exception {
        quoteserver.QuoteServer.start();
        Host.launch();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        int id = addWidget(WidgetStocks.class, 1);
        Application app = RuntimeEnvironment.getApplication();
        View view = hostView(id);
        System.out.println("WIDGET " + view + " ids=" + java.util.Arrays.toString(AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetStocks.class))) + " " + Host.visibleText(view));
        ListView list = view.findViewById(R.id.widget_stocks_list);
        System.out.println("ADAPTER " + list.getAdapter());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("ROW " + Host.visibleText(list.getAdapter().getView(i, null, list)));
        }
    }

    /** Shows the widget's last RemoteViews in an AppWidgetHostView, as a launcher does. */
    private static View hostView(int id) {
        Application app = RuntimeEnvironment.getApplication();
        Object info = ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(
                shadowOf(AppWidgetManager.getInstance(app)), "widgetInfos")).get(id);
        android.widget.RemoteViews views = org.robolectric.util.ReflectionHelpers.getField(info, "lastRemoteViews");
        android.appwidget.AppWidgetHostView host = new android.appwidget.AppWidgetHostView(app);
        host.setAppWidget(id, AppWidgetManager.getInstance(app).getAppWidgetInfo(id));
        host.updateAppWidget(views);
        return host;
    }

    private static int addWidget(Class<? extends AppWidgetProvider> provider, int id) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, provider);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, component);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, ActivitySettingsWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity settings = Host.start(configure).get();
        settings.onBackPressed();
        Host.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The system delivers the update to the provider alone (Robolectric's broadcast would reach every widget)
        AppWidgetProvider receiver = org.robolectric.util.ReflectionHelpers.callConstructor(provider);
        receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        Host.idle();
        return id;
    }
}
