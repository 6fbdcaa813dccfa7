/*
 * Base activity for the app's screens. It records in static fields whether the app's most recently
 * paused or resumed activity is in the background, along with that resumed activity's fragment
 * manager. It skips saving instance state on API 24 and above, and adds helpers for multi-window
 * checks and for finishing.
 */
package it.lanrira;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public abstract class BaseActivity extends AppCompatActivity {

    public static boolean isOnBackground = false;

    public static FragmentManager fm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnBackground = false;
        // Static and overwritten on every resume, so it always refers to the most recently resumed
        // subclass's manager.
        fm = getSupportFragmentManager();
    }

    @Override
    public void onPause() {
        isOnBackground = true;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // From API 24 the superclass is not called, so no fragment or view state is saved;
            // exceptions are swallowed.
            if (Build.VERSION.SDK_INT < 24)
                super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    public boolean isMultiWindowMode() {
        // isInMultiWindowMode exists only from API 24, hence the version guard and the lint
        // suppression.
        if (Build.VERSION.SDK_INT >= 24) {
            return isInMultiWindowMode();
        } else {
            return false;
        }
    }

    public void closeActivity() {
        finish();
    }

    public void closeActivityWithTransition() {
        finishAfterTransition();
    }
}
