package it.lanrira;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import it.lanrira.utils.DateUtils;
import it.lanrira.utils.PreferenceUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Schedules the next background quote update from the sync preferences: every
 * pref_sync_frequency minutes ("-1" = off), inside the pref_sync_startTime/endTime window on
 * weekdays. Below Android O an alarm wakes AlarmUpdateQuotesReceiver; from O on, where a
 * background receiver may not start a service, JobSchedulerService runs the update. Both
 * reschedule through updateAlarm after each run.
 */
public class AlarmScheduler
{
	private static final int JOB_ID = 1;

	public static void updateAlarm(Context context)
	{
		try {
			int frequencyMins = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_sync_frequency", "-1"));

			Intent intent = new Intent(context, AlarmUpdateQuotesReceiver.class);
			intent.setAction(DailyQuoteUpdateService.INTENT_QUOTES_UPDATE_ALARM);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			alarmManager.cancel(pendingIntent);
			jobScheduler.cancel(JOB_ID);

			// sync disabled
			if (frequencyMins <= 0)
				return;

			Date next = new Date(System.currentTimeMillis() + frequencyMins * 60000L);

			// outside the sync window the next update is moved to the next weekday's start time
			PreferenceUtils.DataSyncTimeWrapper syncTime = PreferenceUtils.getDataSyncTime(context);
			if (syncTime.isIntervalRequired) {
				Date start = syncTime.getStartTime();
				if (next.after(syncTime.getEndTime())) {
					start = DateUtils.addDays(start, 1);
					Calendar cal = Calendar.getInstance();
					cal.setTime(start);
					while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
						cal.add(Calendar.DAY_OF_MONTH, 1);
					start = cal.getTime();
				}
				if (next.before(start))
					next = start;
			}

			Log.d("AlarmScheduler", "next update: " + next);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, JobSchedulerService.class))
						.setMinimumLatency(Math.max(0, next.getTime() - System.currentTimeMillis()))
						.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
						.build());
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTime(), pendingIntent);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTime(), pendingIntent);
			}
		} catch (Exception e) {
			Log.e("AlarmScheduler", "updateAlarm: " + e.toString());
		}
	}

	/**
	 * With Data Saver on, background updates get no data: tell the user and open the system
	 * screen where the app can be allowed unrestricted data.
	 */
	public static void checkDataSaver(Context context)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			return;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null || connMgr.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)
			return;
		Toast.makeText(context, R.string.string_data_saver_restricted, Toast.LENGTH_LONG).show();
		try {
			context.startActivity(new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
		} catch (Exception e) {
			Log.e("AlarmScheduler", "checkDataSaver: " + e.toString());
		}
	}
}
