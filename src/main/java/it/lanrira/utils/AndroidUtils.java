/*
 * Static helpers for an Android app: screen density and theme colors, biometric and dark-mode
 * checks, package install and version data, device name, null-aware equality, stream-to-string
 * reading, SMS sending and locale switching. No method keeps state between calls; each reads what
 * it needs from the Context, Activity, Resources or system service it is given. Most methods catch
 * failures and fall back to a default (false, null, 0 or the current time) instead of throwing.
 * isFirstTimeRun builds on getAppFirstInstallDate, and readTextFileFromResources builds on
 * readStream.
 */
package it.lanrira.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.biometric.BiometricManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;

public class AndroidUtils
{
    public static int convertDensityPixel(Activity activity, int pixels)
    {
        float density = activity.getResources().getDisplayMetrics().density;
        // Scales by the display density and truncates toward zero, so 3 px at density 1.5 gives
        // 4.5, returned as 4.
        return (int)(pixels * density);
    }

    public static boolean IsBiometricAuthenticationSupported(Context context)
    {
        // prevent null context
        if (context == null)
            return false;

        // try to get informations about biometrics
        try
        {
            BiometricManager biometricManager = BiometricManager.from(context);
            // Only BIOMETRIC_SUCCESS returns true; the two logged error codes and any other status
            // fall through to the final false.
            switch (biometricManager.canAuthenticate())
            {
                case BiometricManager.BIOMETRIC_SUCCESS:
                {
                    // supported model
                    try { Log.d("MY_APP_TAG", "App can authenticate using biometrics."); } catch (Exception ex) { }
                    return true;
                }
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                {
                    // not-supported mode
                    Log.e("MY_APP_TAG", "No biometric features available on this device.");
                    break;
                }
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                {
                    // not-supported mode
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            // if there is some problem return false
            return false;
        }

        // if here biometrics not supported
        return false;
    }

    public static Date getAppFirstInstallDate(Context context)
    {
        // initialize date
        Date dateInstallation = new Date();

        try
        {
            // get info from package manager
            PackageManager packageManager = context.getPackageManager();
            // Looks up this app's own package with no extra flags; only NameNotFoundException is
            // caught, so other failures propagate.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            // update dataInstallation element
            long time = packageInfo.firstInstallTime;
            dateInstallation.setTime(time);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // return the result
        return dateInstallation;
    }

    public static Date getAppLastUpdateDate(Context context)
    {
        // initialize date
        Date dateUpdate = null;

        try
        {
            // get info from package manager
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            // get last update time or return null if the package is not found
            long time = packageInfo.lastUpdateTime;
            dateUpdate = new Date();
            dateUpdate.setTime(time);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // return the result
        return dateUpdate;
    }

    public static String getAppVersion(Context context)
    {
        // Stays null if the package is not found or if the package declares no version name.
        String version = null;

        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return version;
    }

    public static int getAppVersionCode(Context context)
    {
        // Returns 0 when the package lookup fails.
        int verCode = 0;

        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            verCode = pi.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return verCode;
    }

    public static String getApplicationName(Context context)
    {
        // Any failure while loading the label leaves the result null.
        String approvalResult = null;

        try
        {
            // determine application name
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            approvalResult = applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception ex) { }

        // return the result
        return approvalResult;
    }

    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer "ABC" with model "ABC Z1" gives "ABC Z1", while
        // model "Z1" gives "ABC Z1" by concatenation.
        if (model.startsWith(manufacturer))
        {
            return model;
        }
        else
        {
            return manufacturer + " " + model;
        }
    }

    public static int getThemeBackgroundColor(Context context)
    {
        // Only index 0 is read, so the attribute listed first decides which theme color comes
        // back.
        int[] textSizeAttr = new int[] { android.R.attr.colorBackground, android.R.attr.colorForeground };
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(textSizeAttr);
        // The second argument is the fallback returned when the theme does not resolve the
        // attribute.
        int colorBack = typedArray.getColor(0, 0xFF00FF);
        typedArray.recycle();
        return colorBack;
    }

    public static int getThemeForegroundColor(Context context)
    {
        // Same as getThemeBackgroundColor but with the attribute order swapped, so index 0 is now
        // the foreground color.
        int[] textSizeAttr = new int[] { android.R.attr.colorForeground, android.R.attr.colorBackground };
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(textSizeAttr);
        int colorFore = typedArray.getColor(0, 0xFF00FF);
        typedArray.recycle();
        return colorFore;
    }

    public static boolean isAndroidDarkTheme(Context context)
    {
        if (context == null)
            return false;

        try
        {
            // initialize the result
            boolean darkModeOn = false;

            // dark text on light background(LIGHT MODE ACTIVE) or
            // light text on dark background(DARK MODE ACTIVE)
            switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
            {
                // Only the night-yes bit turns the result on; night-no and an undefined night mode
                // both leave it false.
                case Configuration.UI_MODE_NIGHT_YES:
                    darkModeOn = true;
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    break;
            }

            // return the result
            return darkModeOn;
        }
        catch (Exception ex)
        {
        }

        // false by default
        return false;
    }

    public static boolean isFirstTimeRun(Context ctx)
    {
        // get the date of application installation
        Date installationAppTime = AndroidUtils.getAppFirstInstallDate(ctx);
        // If the install date fell back to the current time, the gap is close to zero and this
        // reports a first run.
        Date now = new Date();

        // get the gap between now and installation
        long msec = now.getTime() - installationAppTime.getTime();

        // i consider the first run does not go beyond 5 minutes
        if (msec < (60 * 1000 * 5))
            return true;

        // default result
        return false;
    }

    public static boolean isGestureNavigationMode(Context context)
    {
        if (context == null)
            return false;

        try
        {
            // Reads the secure setting with 0 as the default when it is missing; only a stored
            // value of exactly 2 returns true.
            int result = Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0);
            if (result == 2)
                return true;
        }
        catch (Exception ex)
        {
        }

        // default result
        return false;
    }

    public static boolean isLargeTablet(Context context)
    {
        try
        {
            // initialize the result as false
            boolean result = false;

            // get the current screen size and compare it with the LARGE size
            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Uses >= so an extra-large screen also counts as large; a null context throws inside
            // the try and yields false.
            if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
                result = true;

            // return the result
            return result;
        }
        catch (Exception ex)
        {
        }

        // return false by default
        return false;
    }

    /**
     * Compares exact millisecond instants, not calendar days, so two times on the same day but a
     * second apart are not equal; two nulls are equal.
     */
    public static boolean isSameDate(Date date1, Date date2)
    {
        if (date1 == null && date2 == null)
            return true;

        if (date1 != null && date2 == null)
            return false;

        if (date1 == null && date2 != null)
            return false;

        return (date1.getTime() == date2.getTime());
    }

    public static boolean isSameString(String s1, String s2, boolean caseInsensitive)
    {
        if (s1 == null && s2 == null)
            return true;

        if (s1 != null && s2 == null)
            return false;

        if (s1 == null && s2 != null)
            return false;

        // Two nulls count as equal and a single null as different before any string method is
        // called, so neither branch can see a null s1.
        if (caseInsensitive)
            return s1.equalsIgnoreCase(s2);
        else
            return s1.equals(s2);
    }

    @SuppressLint("NewApi")
    public static boolean isWidgetInLockScreen(AppWidgetManager appWidgetManager, int appWidgetId)
    {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // Defaults to -1 when the host category is absent, which never matches the keyguard
        // category and so returns false.
        int category = options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
        if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD)
            return true;

        return false;
    }

    public static boolean isXLargeTablet(Context context)
    {
        try
        {
            // initialize the result as false
            boolean result = false;

            // get the current screen size and compare it with the XLARGE size
            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Same test as isLargeTablet but against the extra-large threshold, so large screens
            // return false here.
            if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE)
                result = true;

            // return the result
            return result;
        }
        catch (Exception ex)
        {
        }

        return false;
    }

    public static String readStream(InputStream is) throws IOException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024]; //1kb buffer
        int bytesRead = 0;
        // Stops when read returns -1 at end of stream or 0; the bytes are decoded with the
        // platform default charset by toString.
        while ((bytesRead = is.read(buffer, 0, buffer.length)) > 0)
            bo.write(buffer, 0, bytesRead);
        return bo.toString();
    }

    public static String readStreamUTF8(InputStream is) throws IOException
    {
        InputStream ins = is;
        // Decodes as UTF-8 and joins lines without their terminators, so input "a\nb" returns
        // "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "utf8"));
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null)
            sb.append(line);
        return sb.toString();
    }

    public static String readTextFileFromResources(Resources resources, int id)
    {
        String resultingText = null;
        InputStream inputStream = null;

        try
        {
            inputStream = resources.openRawResource(id);
            resultingText = readStream(inputStream);
        }
        catch (Exception ex)
        {
            // Do nothing...
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return resultingText;
    }

    public static boolean sendSMS(String destinationNumber, String sms)
    {
        try
        {
            // No sent or delivery intents are passed, so the caller receives no status; exceptions
            // are printed and the method falls through to return false.
            SmsManager.getDefault().sendTextMessage(destinationNumber, null, sms, null, null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return false;
    }

    public static void setDefaulTheme(Activity activity)
    {
        // apply the device default theme
        activity.setTheme(android.R.style.Theme_DeviceDefault);
    }

    public static void setLocale(Context context, String languageCode)
    {
        // Sets the JVM default locale and then pushes a fresh Configuration carrying only that
        // locale into the given Resources, keeping the current display metrics.
        Resources resources = context.getResources();
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
