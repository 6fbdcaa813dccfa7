/*
 * Turns triggered price alerts into notifications. broadcastNotifications checks each stock's
 * current quote against its alert's below, above and percent-change limits and collects the hits.
 * It passes them to doBroadcastNotifications, which posts one notification each, tells local
 * listeners which stocks fired, and can send a command through AutoAppsThirdParty. From API 26
 * each post first creates the single alert channel, which carries sound, lights and vibration;
 * below that the NotificationCompat builder carries them, and several hits also get an inbox
 * summary. Notification ids come from a static counter shared by all instances, and fired alerts
 * are updated and saved after posting.
 */
package it.lanrira;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.joaomgcd.common.tasker.AutoAppsThirdParty;

import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationStockBuilder {
    /**
     * Key used both as the group of pre-26 notifications and as the id of the channel group.
     */
    private final static String NOTIFICATION_GROUP = "stockAlert";
    /**
     * Incremented before each post, so ids start at 1; it also serves as the PendingIntent request
     * code, which keeps each notification's intent and extras apart under FLAG_UPDATE_CURRENT.
     */
    private static int     notificationID=0;
    /**
     * Every alert on API 26 and above is posted to this one channel.
     */
    private static final String CHANNEL_ID = "myStocks_channel";
    // ActivityMainStocks reads SELECT_TAB as a drawer item id: the tab numbers of
    // getTabFromAlertsFileName, in order.
    private static final int[] DRAWER_TABS = {R.id.nav_stocks, R.id.nav_markets, R.id.nav_funds, R.id.nav_etfs, R.id.nav_currencies, R.id.nav_futures, R.id.nav_btps};

     /**
      * Holds one triggered alert: the stock, whether the price moved up, an index into DRAWER_TABS
      * from 0 to 6, and the alert's notes. It is an inner class, so it is created through a
      * builder instance.
      */
     public class NotificationStockData {

        public Stock   stock;
        public  boolean isPriceAbove;
        public  int     drawerTabToShow;
        public  String  notes;

          public NotificationStockData(  Stock s,boolean isPriceAbove,int drawerTabToShow, String notes) {
            this.stock=s;
            this.isPriceAbove=isPriceAbove;
            this.drawerTabToShow=drawerTabToShow;
            this.notes=notes;
          }
    }

    /**
     * Picks the channel-based builder from API 26 and the NotificationCompat one below it; both
     * use the id chosen by the caller.
     */
    private void broadcastNotification(Context context,NotificationStockData notificationStockData,boolean grouped, int notificationID) {
        if (Build.VERSION.SDK_INT >= 26)
            broadcastNotificationApi26(context, notificationStockData, grouped, notificationID);
        else
            broadcastNotificationApi25(context, notificationStockData, grouped,notificationID);
    }



    /************************************************************************************************
     * NOTIFICATION AND VIBRATION
     ************************************************************************************************/


     private  void broadcastNotificationApi25(Context context,NotificationStockData notificationStockData,boolean grouped,int notificationID) {

          //Intent for activity when user click on the notification panel.
         Intent intent = new Intent(context, ActivityMainStocks.class);
         intent.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);

         Bundle bundle= new Bundle();
         bundle.putString("STOCK_FULLNAME",notificationStockData.stock.getFullTicker());
         // drawerTabToShow indexes DRAWER_TABS; for example a futures alert has index 5 and
         // selects R.id.nav_futures.
         bundle.putInt("SELECT_TAB",DRAWER_TABS[notificationStockData.drawerTabToShow]);
         intent.putExtras(bundle);

         PendingIntent testIntent;
         if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             // FLAG_IMMUTABLE is only passed from API 23, where it exists.
             testIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
         }
         else
             testIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

         // The quote value is never null here, because broadcastNotifications only queues stocks
         // with a value.
         String txtPriceValue= context.getResources().getString(R.string.string_price)+ " "+notificationStockData.stock.dailyQuote.value.toString();

         // Notes made only of blanks are left out; a value of 12.5 with notes "target" ends the
         // text with "12.5 (target)".
         if (notificationStockData.notes!=null && !notificationStockData.notes.trim().isEmpty())
             txtPriceValue=txtPriceValue+ " ("+notificationStockData.notes+")";
         // The builder without a channel is enough here, since this path runs only below API 26.
         NotificationCompat.Builder notificationCompatBuilder= new NotificationCompat.Builder(context);
         notificationCompatBuilder.setOnlyAlertOnce(true);
         notificationCompatBuilder.setAutoCancel(true);
         notificationCompatBuilder.setTicker(context.getResources().getString(R.string.string_alert)+ " "+notificationStockData.stock.name);
         notificationCompatBuilder.setSmallIcon(R.drawable.outline_alarm_on_white_18);
         notificationCompatBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
         notificationCompatBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
         // Grouped children carry the group key and no large icon; a lone alert instead shows the
         // alarm icon on a green or red background.
         if (grouped) {
             notificationCompatBuilder.setGroup(NOTIFICATION_GROUP);
          }
         else {
             Bitmap bimg = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_alarm_on_white_36);

             // setBitmapBackColor recycles bimg, so only the returned bitmap may be used
             // afterwards.
             Bitmap imgLast = setBitmapBackColor(bimg, notificationStockData.isPriceAbove);

             notificationCompatBuilder.setLargeIcon(imgLast);
          }
         notificationCompatBuilder.setContentIntent(testIntent)
                                .setWhen(System.currentTimeMillis())
                                .setContentTitle(notificationStockData.stock.name)
                                .setContentText(txtPriceValue);
         // Below API 26 the lights, vibration and sound are set per notification, as there is no
         // channel to hold them.
         setNotificationColorAndVibrate(context, notificationCompatBuilder,notificationStockData.isPriceAbove);
         NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

         if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
             return;
         }
         notificationManager.notify(notificationID, notificationCompatBuilder.build());

    }

    /**
     * Posts a single alert notification through a notification channel (API 26 and higher).
     */

    @TargetApi(26)
    private void broadcastNotificationApi26(Context context,NotificationStockData notificationStockData,boolean grouped,int notificationID) {

         //Intent for activity when user click on the notification panel.
        Intent intent = new Intent(context, ActivityMainStocks.class);
        intent.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
        Bundle bundle= new Bundle();
        bundle.putString("STOCK_FULLNAME",notificationStockData.stock.getFullTicker());
        bundle.putInt("SELECT_TAB",DRAWER_TABS[notificationStockData.drawerTabToShow]);
        intent.putExtras(bundle);

        PendingIntent testIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            testIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }
        else
            testIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String txtPriceValue= context.getResources().getString(R.string.string_price)+ " "+notificationStockData.stock.dailyQuote.value.toString();

        if (notificationStockData.notes!=null && !notificationStockData.notes.trim().isEmpty())
           txtPriceValue=txtPriceValue+ " ("+notificationStockData.notes+")";
        // The channel has to exist before notify is called, so it is created or refreshed on every
        // post.
        createNotificationChannel(context, grouped);

        Notification.Builder notificationCompatBuilder= new Notification.Builder(context,CHANNEL_ID);
        notificationCompatBuilder.setOnlyAlertOnce(true);
        notificationCompatBuilder.setAutoCancel(true);

        notificationCompatBuilder.setTicker(context.getResources().getString(R.string.string_alert)+ " "+notificationStockData.stock.name);
        notificationCompatBuilder.setSmallIcon(R.drawable.outline_alarm_on_white_18);

        notificationCompatBuilder.setChannelId(CHANNEL_ID);
        notificationCompatBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        // On this path the notification gets no group key; grouped only affects the channel's
        // group and the large icon.
        if (!grouped) {
            Bitmap bimg = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_alarm_on_white_36);

            Bitmap imgLast = setBitmapBackColor(bimg, notificationStockData.isPriceAbove);

            notificationCompatBuilder.setLargeIcon(imgLast);
        }

        notificationCompatBuilder.setContentIntent(testIntent)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(notificationStockData.stock.name)
                .setContentText(txtPriceValue);
        NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, notificationCompatBuilder.build());

    }


    /**
     * Posts the inbox-style summary for a group of alerts below API 26, one line per stock as
     * name, price label and value. Its title ends with sectionStart, which the caller fills with
     * the number of alerts, so three alerts give the alert label followed by ": 3".
     */
    private  void broadcastSummaryNotification(Context context,ArrayList<NotificationStockData> notificationStocks,int sectionStart) {
        int pintentFlag;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pintentFlag=PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE;
        else
            pintentFlag= PendingIntent.FLAG_UPDATE_CURRENT;
        Intent intent = new Intent(context, ActivityMainStocks.class);
        intent.setAction(Alerts.INTENT_ALERT_SHOW_STOCK);
        // Request code 0 never clashes with a per-alert notification, whose ids start at 1; the
        // intent carries no stock or tab extras.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, pintentFlag);

        String title = context.getResources().getString(R.string.string_alert) + ": " + sectionStart;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String summary = "MyStocks " + title;
        inboxStyle.setSummaryText(summary);

        inboxStyle.setBigContentTitle(title);

        for (NotificationStockData nsd:notificationStocks) {
            inboxStyle.addLine(nsd.stock.name + " " + context.getResources().getString(R.string.string_price) + ":" + nsd.stock.dailyQuote.value.toString());
        }

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText("")
                .setSmallIcon(R.drawable.outline_alarm_on_white_18)
                .setStyle(inboxStyle)
                .setGroup(NOTIFICATION_GROUP)
                .setGroupSummary(true)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
        // A null direction gives a white light.
        setNotificationColorAndVibrate(context, notificationCompatBuilder,null);

        notificationCompatBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        NotificationManagerCompat notificationManager =  NotificationManagerCompat.from(context);
        // The summary takes the next id after the children, so it never replaces one of them.
        notificationID++;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
           return;
        }
        notificationManager.notify(notificationID, notificationCompatBuilder.build());

    }

    /**************************************************************************************
     * NOTIFICATION CHANNEL FOR API 26 AND HIGHER
     **************************************************************************************/

     @TargetApi(26)
    private void createNotificationChannel(Context context,boolean grouped) {
        // Called before each API 26 post, so the channel and, for grouped alerts, its group exist
        // when notify runs. Once the channel exists, Android keeps its sound, vibration and light
        // settings, so later changes here apply mainly to name and description.
        NotificationManager  notificationManager=context.getSystemService(NotificationManager.class);

        CharSequence name = context.getResources().getString(R.string.string_alert);

        String description = context.getResources().getString(R.string.string_alert);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name,
                    importance);
        mChannel.setDescription(description);
            // Configure the notification channel.
        mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
        mChannel.setLightColor(Color.RED);

        mChannel.enableVibration(true);
        // Timings in milliseconds alternate wait and vibrate, starting with a 100 ms wait; the
        // whole pattern lasts 2800 ms.
        mChannel.setVibrationPattern(new long[]{
                    100, 200, 300, 400, 500, 400, 300, 200, 400
               });

        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // A missing or empty ringtone setting leaves the channel's default sound.
        String notificationSound=PreferenceUtils.getNotificationRingtone(context);
        if (notificationSound!=null && !notificationSound.isEmpty()) {
            Uri uri = Uri.parse(notificationSound);
            AudioAttributes.Builder builder=new AudioAttributes.Builder();
            builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            builder.setUsage(AudioAttributes.USAGE_ALARM);
            AudioAttributes audioAttributes =builder.build();
            mChannel.setSound(uri, audioAttributes);
        }
        // The group is created only when the batch holds several alerts.
        if (grouped) {
            NotificationChannelGroup mGroup =
                    new NotificationChannelGroup(NOTIFICATION_GROUP, context.getResources().getString(R.string.string_alert));
            notificationManager.createNotificationChannelGroup(mGroup);  // must be called BEFORE notificationManager.createNotficationChannel()
            mChannel.setGroup(NOTIFICATION_GROUP);
        }

           notificationManager.createNotificationChannel(mChannel);

    }

    /***********************************************************************************************
     * broadcast notifications
     ***********************************************************************************************/

    private void doBroadcastNotifications(Context context, ArrayList<NotificationStockData> notificationStocks) {
        // A null or empty list posts nothing and sends no broadcast.
        if (notificationStocks==null)
            return;

        int countCreatedAlertNotifications =notificationStocks.size();
         if (countCreatedAlertNotifications==0)
            return;

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        boolean apiAbove26 = currentapiVersion >= android.os.Build.VERSION_CODES.O; // 26
        // grouped is true from two alerts up; a single alert is posted on its own with a large
        // icon.
        boolean grouped = countCreatedAlertNotifications > 1;

        ArrayList<Stock> alertStocks = new ArrayList<>();
        // broadcast notifications for each alerts

        for (NotificationStockData nsd:notificationStocks) {
            notificationID++;
            alertStocks.add(nsd.stock);
            broadcastNotification(context,nsd,grouped, notificationID);
        }
        // tell the DashClock alert extension which stocks fired
        Intent alertSent = new Intent(Alerts.INTENT_ALERT_SENT).putExtra("bundleobj", alertStocks).putExtra("drawerTabToShow", notificationStocks.get(0).drawerTabToShow);
        LocalBroadcastManager.getInstance(context).sendBroadcast(alertSent);
        // From API 26 no summary is posted.
        if ((!apiAbove26) && grouped)
            broadcastSummaryNotification(context,notificationStocks, countCreatedAlertNotifications);
        // send notification to tasker
        if (PreferenceUtils.getIsTaskerDataSyncEnabled(context)) {
            // The command is this prefix followed by name, ticker, value and direction for each
            // stock, all joined by "=:="; one stock gives, say,
            // mystocksalert=:=Acme=:=ACM=:=12.5=:=above.
            String strCmd="mystocksalert";

            for (NotificationStockData nsd:notificationStocks) {
              strCmd=strCmd+"=:="+nsd.stock.name;
              strCmd=strCmd+"=:="+nsd.stock.ticker;
              strCmd=strCmd+"=:="+nsd.stock.dailyQuote.value;
              strCmd=strCmd+"=:="+(nsd.isPriceAbove ? "above" : "below");
            }
            AutoAppsThirdParty.sendCommand(context,strCmd);
        }

    }


    /**
     * Maps the alerts file name to the drawer tab index 0 to 6; null or any unlisted name yields
     * 0, the stocks tab.
     */
    private  int getTabFromAlertsFileName(String fileName) {
        if (fileName==null)
            return 0;
        int drawerTabToShow=0;
        if (fileName.equals(Alerts.FILENAMEALERTS_ON_STOCKS))
            drawerTabToShow=0;
        else
        if (fileName.equals(Alerts.FILENAMEALERTS_ON_MARKETS))
            drawerTabToShow=1;
        else
        if (fileName.equals(Alerts.FILENAMEALERTS_ON_FUNDS))
            drawerTabToShow=2;
        else
        if (fileName.equals(Alerts.FILENAMEALERTS_ON_ETFS))
            drawerTabToShow=3;
        else
        if (fileName.equals(Alerts.FILENAMEALERTS_ON_CURRENCIES))
            drawerTabToShow=4;
        else
        if (fileName.equals(Alerts.FILENAMEALERTS_ON_FUTURES))
           drawerTabToShow=5;
        else
        if (fileName.equals(Alerts.FILENAMEALERTS_ON_BTPS))
            drawerTabToShow=6;

        return(drawerTabToShow);
    }


    /**
     * Returns a new bitmap of the same size filled green for a rise or red for a fall, with the
     * source drawn over it so its transparent parts show the colour; the source is then recycled.
     * A null direction returns the source unchanged.
     */
    private  Bitmap setBitmapBackColor(Bitmap bim,Boolean priceAbove) {
        if (priceAbove==null)
            return(bim);

        Bitmap bimResult = Bitmap.createBitmap(bim.getWidth(), bim.getHeight(),  bim.getConfig());


        if (priceAbove) bimResult.eraseColor(Color.GREEN);
        else
          bimResult.eraseColor(Color.RED);


        Canvas canvas = new Canvas(bimResult);
        canvas.drawBitmap(bim, 0f, 0f, null);

        bim.recycle();

        return bimResult;
    }

    /**
     * Sets light colour, sound and vibration on a pre-26 builder: green for a rise, red for a
     * fall, white when the direction is null.
     */
    private void setNotificationColorAndVibrate(Context context, NotificationCompat.Builder builder, Boolean priceAbove) {

        int ledColor=Color.WHITE;

        if (priceAbove !=null)
        {
            if (priceAbove)
               ledColor=Color.GREEN;
            else
               ledColor=Color.RED;
        }
        String notificationSound=PreferenceUtils.getNotificationRingtone(context);
        if (notificationSound!=null && !notificationSound.isEmpty()) {
            Uri uri = Uri.parse(notificationSound);
            builder.setSound(uri);
        }
        long vibrationTime=200;
        long unvibrationTime=200;
        long vibrationPause=2*vibrationTime;
         // The pattern alternates wait and vibrate: 200 ms wait, 200 ms buzz, 400 ms wait, then
         // 200 ms buzz, 200 ms wait, 400 ms buzz, and so on, 2000 ms in all.
         long[] vibrationMs = new long[]{vibrationTime, unvibrationTime, vibrationPause, vibrationTime, unvibrationTime, vibrationPause, vibrationTime, unvibrationTime, vibrationPause};
         builder.setVibrate(vibrationMs);

        int lightOnMs=(int)vibrationTime;
        int lightOffMs=(int)vibrationTime;
        builder.setLights(ledColor, lightOnMs,lightOffMs);
    }

    /**
     * Checks the alerts of the given stocks and posts a notification for each triggered one.
     */

    public  void broadcastNotifications(Context mContext, ArrayList<Stock> alertStocks, Alerts alerts) {
        // Nothing is checked or saved when any argument is null or the alerts are empty.
        if (mContext==null || alertStocks==null || alerts==null || alerts.size()==0)
            return;

        Date startDate;
        ArrayList<NotificationStockData> notificationStocks = new ArrayList<>();
        boolean alertIssued=false;
        // One timestamp for the whole pass, so every alert fired now gets the same lastIssued and
        // all same-day checks agree.
        startDate=new Date();

        for(Stock mStock : alertStocks) {
            if (mStock != null && mStock.dailyQuote!=null && mStock.dailyQuote.value!=null) {
                // Alerts are looked up by full ticker; stocks without one are skipped, as are
                // stocks with no quote value.
                Alert a = alerts.get(mStock.getFullTicker());
                if (a==null)
                  continue;
                 // A daily alert that already fired today is skipped, so it fires at most once per
                 // calendar day.
                 if (a.repeatDaily) {
                     if (a.lastIssued != null && DateUtils.isSameDay(startDate, a.lastIssued))
                           continue;
                 }

                // if the alert is set by frequency (repeat) we do not consider alerts of not updated prices.
                // this avoids repeat alerts if you don't updated quotes
                if (a.repeatDaily) {
                   // A quote dated another day is skipped; a quote without a date is still
                   // checked.
                   if (mStock.dailyQuote != null && mStock.dailyQuote.date != null) {
                       if (!DateUtils.isSameDay(startDate, mStock.dailyQuote.date))
                           continue; // skip non updated quotes
                   }
               }
               if (a.repeatDaily) {
                   // Daily alerts are not checked on Saturday or Sunday, judged by the device's
                   // current date, not the quote's.
                   Calendar sCalendar = Calendar.getInstance();
                   if (sCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY  || sCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                     continue;
                }
                boolean alertTriggered=false;
                boolean isPriceAbove=false;

                // A limit or price of 0 turns the check off. A one-time alert disables its own
                // condition after firing, while a daily one stays enabled and relies on
                // lastIssued.
                if (a.PriceBelowEnabled && a.PriceBelow!=0.0 && mStock.dailyQuote!=null && mStock.dailyQuote.value!=null && mStock.dailyQuote.value!=0)
                    if (mStock.dailyQuote.value < a.PriceBelow ) {
                         if (!a.repeatDaily)
                              a.PriceBelowEnabled=false; // no more issues
                         a.lastIssued = startDate;
                         alertIssued=true;
                         alertTriggered=true;
                }
                // Firing here marks the alert as a rise.
                if (a.PriceAboveEnabled  && a.PriceAbove!=0.0 && mStock.dailyQuote!=null && mStock.dailyQuote.value!=null && mStock.dailyQuote.value!=0) {
                    if (mStock.dailyQuote.value > a.PriceAbove) {
                        if (!a.repeatDaily)
                            a.PriceAboveEnabled = false; // no more issues
                        a.lastIssued = startDate;
                        alertIssued=true;
                        alertTriggered = true;
                        isPriceAbove = true;
                    }
                }
                // With an open of 100 and a 5 percent limit the band is 95 to 105: a value or day
                // high above 105 fires a rise, a value or day low below 95 a fall. A high or low
                // of 0 counts as missing. If both sides were crossed during the day, the fall
                // check runs last and the alert is shown as a fall.
                if (a.PriceChangePercentEnabled && a.PriceChangePercent!=0.0  && mStock.dailyQuote!=null && mStock.dailyQuote.openValue!=0.0) {
                    double perc=(a.PriceChangePercent * mStock.dailyQuote.openValue)/100.0;
                    double priceChangeAboveValue=mStock.dailyQuote.openValue+perc;
                    double priceChangeBelowValue=mStock.dailyQuote.openValue-perc;
                    if ((mStock.dailyQuote.value!=null && mStock.dailyQuote.value>priceChangeAboveValue)  || (mStock.dailyQuote.highValue!=0 && mStock.dailyQuote.highValue>priceChangeAboveValue)) {
                        if (!a.repeatDaily)
                            a.PriceChangePercentEnabled = false; // no more issues
                        a.lastIssued = startDate;
                        alertIssued=true;
                        alertTriggered=true;
                        isPriceAbove=true;
                    }
                    if ((mStock.dailyQuote.value!=null && mStock.dailyQuote.value<priceChangeBelowValue)  || (mStock.dailyQuote.lowValue!=0 && mStock.dailyQuote.lowValue<priceChangeBelowValue)  ) {
                        if (!a.repeatDaily)
                            a.PriceChangePercentEnabled = false; // no more issues
                        a.lastIssued = startDate;
                        isPriceAbove=false;
                        alertTriggered=true;
                        alertIssued=true;
                    }
                }

                // A stock yields one entry however many conditions fired; the direction is that of
                // the last check that fired.
                if (alertTriggered) {
                    int tabIndex=getTabFromAlertsFileName(alerts.getFilename());
                    notificationStocks.add(new NotificationStockData(mStock,isPriceAbove,tabIndex,a.notes));
                }

            }
        }

        doBroadcastNotifications(mContext, notificationStocks);
        // Only when something fired are the changed flags and lastIssued saved and the change
        // announced; the notifications have already been posted by then.
        if (alertIssued) {
            alerts.save(mContext);
            alerts.notifyBroadcastChange(mContext, getClass().getName());
            alerts.notifyLocalChange(mContext, getClass().getName());
        }
    }
}
