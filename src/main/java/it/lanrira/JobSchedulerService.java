/*
 * Runs a quote update as a scheduled job. onStartJob starts a worker thread and returns true,
 * which keeps the job open until doWork calls jobFinished. doWork collects the data to update,
 * runs the update, reschedules the alarm and finishes the job, asking for a retry when any step
 * throws.
 */
package it.lanrira;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

@SuppressLint("NewApi")
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The work runs on a separate thread, which signals completion through jobFinished().
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run( ) {
                doWork(params);
            }
        });
        mThread.start();

        return true;
    }


    private void doWork(JobParameters params) {
        try {
            Log.d("JobSchedulerService","doWork");

            AlarmUpdateQuotesReceiver receiver = new AlarmUpdateQuotesReceiver();
            DailyQuoteUpdateServiceDataCollection data=receiver.getDataToUpdate(this,null,false);
            DailyQuoteUpdateService ds= new DailyQuoteUpdateService();

            ds.DoUpdate(this,data,false);
            AlarmScheduler.updateAlarm(this);
            // false tells the scheduler the job needs no retry; the catch passes true to have it
            // rescheduled.
            jobFinished(params, false);
        }
        catch ( Exception e) {
          Log.e("JobSchedulerService",e.toString());
          jobFinished(params, true);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Called if Android wants to stop your job before finishing
        return true;
    }

}
