/*
 * Extends ViewPager so that paging can be switched off. While disabled, or when the ViewPager's
 * own handling throws, it neither intercepts nor consumes touches, and children still receive
 * them.
 */
package it.lanrira;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {
    /**
     * Starts as true in the constructor and is changed only by setPagingEnabled.
     */
    private boolean enabled;

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any exception from the ViewPager's handling is swallowed, and the event counts as not
        // intercepted.
        try
        {
            if (this.enabled)
                return super.onInterceptTouchEvent(ev);
        }catch(Exception any){}

        // never intercept event if disabled
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try
        {
            if (this.enabled)
                return super.onTouchEvent(ev);
        }catch(Exception any){}

        // never receive event if disabled
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
