package it.lanrira;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part under Robolectric: starts the app as a launcher would, runs the services it starts. */
public final class Host {

    private Host() {
    }

    /** Starts the launcher activity from the manifest, as a phone's launcher does. */
    public static ActivityController<Activity> launch() {
        installed();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Gives the package the install time a phone records at install (Robolectric leaves it at 0). */
    public static void installed() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (info.firstInstallTime == 0) {
            info.firstInstallTime = System.currentTimeMillis();
        }
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and every service the app started, until nothing is left to do. */
    public static void idle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) {
                return;
            }
            runService(intent);
        }
    }

    /**
     * Lets time pass as on a phone, in 100 ms steps: the main looper's delayed posts come due, the
     * app's worker threads get to finish, and each service they start runs a quarter second after
     * its start, about the time its network round trip takes on a phone.
     */
    public static void pass(java.time.Duration time) throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        List<Long> due = new ArrayList<>();
        long end = SystemClock.uptimeMillis() + time.toMillis();
        while (SystemClock.uptimeMillis() < end || !started.isEmpty()) {
            java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (int wait = 0; wait < 250 && !before.contains(thread) && !thread.isDaemon() && thread.getState() == Thread.State.RUNNABLE; wait++) {
                    Thread.sleep(20);
                }
            }
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                started.add(intent);
                due.add(SystemClock.uptimeMillis() + 250);
            }
            while (!started.isEmpty() && due.get(0) <= SystemClock.uptimeMillis()) {
                due.remove(0);
                runService(started.remove(0));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the next scheduled alarm as the system would. */
    public static boolean fireNextAlarm() throws Exception {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        if (alarm == null) {
            return false;
        }
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        return true;
    }

    /** The text of every shown TextView under the view, in layout order. */
    public static List<String> visibleText(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
