/*
 * Applies an accent color, read from preferences for the selected tab, to the toolbar, tabs,
 * status bar, refresh button and pull-to-refresh spinner, and paints the navigation bar black or
 * white. onCreate sets the preference theme before the superclass builds the window, then sets up
 * the support action bar and calls setThemeColorFromPreferences. That method resolves the color
 * for ActivityMainStocks.selectedTab and hands it to setThemeColor. setThemeColor stores the color
 * in currentColor, which onSaveInstanceState writes into the bundle and onRestoreInstanceState
 * applies again. The static setFabColor and setPullTorefreshColor overloads let other code tint
 * its own widgets, either with an explicit color or with the color stored for a tab.
 */
package it.lanrira;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import it.lanrira.utils.AndroidUtils;
import it.lanrira.utils.ColorUtils;
import it.lanrira.utils.PreferenceUtils;

abstract class BaseActivitySkinnable extends BaseActivity {
    /**
     * Holds the last color passed to setThemeColor and stays transparent until the first call;
     * getCurrentThemeColor returns it and the saved instance state persists it.
     */
    private int currentColor = Color.TRANSPARENT;

    public BaseActivitySkinnable() {
        super();
    }

    /**
     * Looks up the color stored for the given tab and passes it to the color overload; a null
     * context or button returns at once without touching anything.
     */
    @SuppressLint("ResourceAsColor")
    public static void setFabColor(Context context, ActivityMainStocks.drawerTab selectedTab, FloatingActionButton fab) {
        if (context == null || fab == null) {
            return;
        }

        int mColor;
        mColor = PreferenceUtils.getColorFromPreferences(context, selectedTab);
        setFabColor(fab, mColor);
    }

    /**
     * Tints the navigation bar only on API 30 to 34 and only while gesture navigation is active;
     * with button navigation, on older levels or from API 35 the bar keeps its system color.
     */
    private void setLowerBarColor(int newColor) {
        if (Build.VERSION.SDK_INT >= 30) {
            if (AndroidUtils.isGestureNavigationMode(this)) {
                Window view = this.getWindow();
                // From API 35 on, the navigation bar color is left untouched
                if (Build.VERSION.SDK_INT < 35) {
                    view.setNavigationBarColor(newColor);
                }
            }
        }

    }

    /**
     * Does the same tab-color lookup as setFabColor, but for the refresh spinner; an exception
     * from the preference read or from tinting is discarded.
     */
    public static void setPullTorefreshColor(Context context, ActivityMainStocks.drawerTab selectedTab, SwipeRefreshLayout pullTorefreshLayout) {
        if (context == null || pullTorefreshLayout == null) {
            return;
        }

        try {
            int mColor;
            mColor = PreferenceUtils.getColorFromPreferences(context, selectedTab);
            setPullTorefreshColor(pullTorefreshLayout, mColor);
        } catch (Exception ex) {
        }
    }

    /**
     * From API 35 the color is set only when an insets controller exists, and the light status bar
     * flag is cleared so the icons draw light on the darker color; from API 21 to 34 the color is
     * set directly.
     */
    private void setStatusBarColor(int newColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            if (Build.VERSION.SDK_INT >= 35) {
                //Since Android 15 SDK setStatusBarColor method is deprecated.
                WindowInsetsController insetsController = window.getInsetsController();
                if (insetsController != null) {
                    window.setStatusBarColor(newColor);
                    insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }
            } else
                window.setStatusBarColor(newColor);
        }
    }

    public int getCurrentThemeColor() {
        return currentColor;
    }

    /**
     * Hides the spinner inside the toolbar when both views exist in the current layout, the same
     * step that onCreate runs.
     */
    public void hideSpinner() {
        try {
            MaterialToolbar toolbar;
            toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                AppCompatSpinner mSpinner = (AppCompatSpinner) toolbar.findViewById(R.id.toolbar_spinner);
                if (mSpinner != null)
                    mSpinner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The theme has to be set before super.onCreate so that the window and its views are
            // created with it.
            PreferenceUtils.setThemeFromPreferences(this);
            super.onCreate(savedInstanceState);
            ActionBar actionBar = null;

            try {
                actionBar = getSupportActionBar();
            } catch (Exception sb) {
            }

            MaterialToolbar toolbar;
            toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
            // The toolbar spinner starts out hidden.
            if (toolbar != null) {
                AppCompatSpinner mSpinner = (AppCompatSpinner) toolbar.findViewById(R.id.toolbar_spinner);
                if (mSpinner != null)
                    mSpinner.setVisibility(View.GONE);
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setElevation(4);
            }


            // Runs last so the color reaches the views that exist once the superclass has created
            // them; because the whole body shares one catch, an exception in any earlier step
            // skips it.
            setThemeColorFromPreferences();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved color replaces the one that onCreate read from
        // preferences; if the key is missing, getInt yields 0.
        if (null != savedInstanceState) {
            setThemeColor(savedInstanceState.getInt("currentColor"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The key is written before calling super so that it is part of the bundle the framework
        // keeps.
        if (null != savedInstanceState) {
            savedInstanceState.putInt("currentColor", currentColor);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Looks up each view by id and skips any view the layout lacks. Tabs, action bar, button and
     * spinner get the color itself, and the status bar gets a darker shade.
     */
    public void setThemeColor(int color) {
        this.currentColor = color;
        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        TabLayout tab = (TabLayout) findViewById(R.id.tabs);

        if (tab != null) {
            tab.setBackgroundColor(color);
        }
        ActionBar actionBar = null;

        try {
            actionBar = getSupportActionBar();
        } catch (Exception ex) {
        }

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
            actionBar.setElevation(4);
        }

        setStatusBarColor(ColorUtils.darker(color));
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.refreshFAB);
        if (fab != null) {
            setFabColor(fab, color);
        }

        SwipeRefreshLayout srl = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        if (srl != null) {
            setPullTorefreshColor(srl, color);
        }

        int lowerColor;
        // The navigation bar follows the light or dark theme, not the accent color.
        boolean isDarkTheme = PreferenceUtils.isDarkTheme(this);
        if (isDarkTheme)
            lowerColor = Color.BLACK;
        else
            lowerColor = Color.WHITE;
        setLowerBarColor(lowerColor);
    }

    public void setThemeColorFromPreferences() {
        // Used as the fallback while no tab is selected; selectedTab is a static field, so every
        // activity built on this class reads the same value.
        int defaultColor = Color.parseColor("#C0C0C0");

        ActivityMainStocks.drawerTab selectedTab = ActivityMainStocks.selectedTab;
        int mColor = defaultColor;

        if (selectedTab != null) {
            mColor = PreferenceUtils.getColorFromPreferences(this, selectedTab);
        }

        setThemeColor(mColor);
    }

    /**
     * A single-state list makes every button state, pressed included, use mColor.
     */
    public static void setFabColor(FloatingActionButton fab, int mColor) {
        if (fab == null)
            return;

        ColorStateList notColorSelectorList = ColorStateList
                .valueOf(mColor);
        fab.setBackgroundTintList(notColorSelectorList);
        fab.setElevation(6);
    }

    public static void setPullTorefreshColor(SwipeRefreshLayout pullTorefreshLayout, int mColor) {
        if (pullTorefreshLayout == null)
            return;

        try {
            // The spinner cycles between a variant lightened by .2 and a darker variant of the
            // color; failures are discarded.
            pullTorefreshLayout.setColorSchemeColors(ColorUtils.lighten(mColor, .2f), ColorUtils.darker(mColor));
        } catch (Exception ex) {
        }
    }
}
