package it.lanrira.utils;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class ControlUtils
{
    /**
     * Each call adds another scroll listener, so calling it twice on the same list stacks the
     * hide/show logic.
     */
    public static void autoHideFabFromRecyclerView(RecyclerView recyclerView, FloatingActionButton fab, boolean autoHideWhenEmptyList)
    {
        // if input parameters are OK add the event on the scroll and control the PLUS button animation
        if (recyclerView != null && fab != null)
        {
            try
            {
                // use the listener for the show animation
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrolled(@NonNull RecyclerView rv, int dx, int dy)
                    {
                        // Scroll deltas within ±10 px neither hide nor show the button. Being at
                        // the top always shows it, even right after a hide in the same callback.
                        super.onScrolled(rv, dx, dy);

                        // if nested scrolling allowed
                        if (!rv.isNestedScrollingEnabled())
                            return;

                        // optionally keep the button hidden while the list is empty
                        if (autoHideWhenEmptyList)
                        {
                            // A null adapter counts as an empty list.
                            int size = (rv.getAdapter() != null) ? rv.getAdapter().getItemCount() : 0;
                            if (size == 0)
                            {
                                // hide the fab when the list is empty
                                fab.hide();
                                // Returning here keeps the rules below from showing the button
                                // again while the list is empty.
                                return;
                            }
                        }

                        // hide the FAB when start scrolling up
                        if (dy > 10 && fab.isShown())
                            fab.hide();

                        // show the FAB when start scrolling down
                        if (dy < -10 && !fab.isShown())
                            fab.show();

                        // show the FAB when the list is back at the top
                        if (!rv.canScrollVertically(-1))
                            fab.show();
                    }
                });
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so call this from the UI thread. The
     * scroll runs after the current message.
     */
    public static void scrollRecyclerViewToPosition(RecyclerView recyclerView, int position)
    {
        if (recyclerView != null)
        {
            try
            {
                // scroll once the pending layout work has run
                Handler handler = new Handler();
                handler.post(() -> {
                    recyclerView.scrollToPosition(position); // scroll to position

                    // when position = 0 i need additional offset to see all elements
                    if (position == 0)
                    {
                        // reset the offset
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // Position 0 requires a LinearLayoutManager. The posted code runs outside
                        // the try, so a failed cast is not caught here.
                        linearLayoutManager.scrollToPositionWithOffset(0, 0);
                    }
                });
            }
            catch (Exception ex)
            {
            }
        }
    }

    public static void scrollTabLayoutToPosition(TabLayout tabs, int position)
    {
        if (tabs != null)
        {
            try
            {
                // select the tab after a short delay
                Handler handler = new Handler();
                // The position must exist when this runs 100 ms later. getTabAt returns null
                // otherwise, and select then throws outside the try.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TabLayout.Tab tab = tabs.getTabAt(position);
                        tab.select();
                    }
                }, 100);
            }
            catch (Exception ex)
            {
            }
        }
    }
}
