/*
 * Shows the news feeds of one stock, which arrives in the launching intent under "bundleobj". Page
 * 0 lists the feeds, and each page p from 1 shows feed p-1 of mFeeds in a WebView. When the layout
 * has a ViewPager these pages are tabs. Otherwise the list sits in a left frame and one feed page
 * sits in a right frame, tracked by mCurrentPage. Feeds are fetched in the background into
 * mTmpFeeds; onFeedsUpdated then copies them into mFeeds, refreshes the pager adapter that holds
 * mFeeds, and empties mTmpFeeds for the next fetch.
 */
package it.lanrira;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.FeedsUpdateListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import it.lanrira.tasks.TaskFeedsUpdate;
import it.lanrira.utils.ConnectivityUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//****************************************************************************
//****************************************************************************

public class ActivityFeeds extends BaseActivitySkinnable
                           implements FeedsUpdateListener {
  //****************************************************************************
  //****************************************************************************
  private Stock          mStock         = null;
  /**
   * Feeds shown on screen; the pager adapter holds this same object, and onFeedsUpdated refills it
   * in place rather than replacing it.
   */
  private FeedCollection mFeeds         = null;
  /**
   * Target of the background fetch; its entries are copied into mFeeds and then cleared after
   * every update callback.
   */
  private FeedCollection mTmpFeeds      = null;
  private TabLayout      tabs;
  ViewPager              mViewPager;
  /**
   * Used to post the delayed first-feed selection in two-pane mode.
   */
  private final Handler  handler        = new Handler();
  private int            mScreenOrientation = -1;
  /**
   * Set once the two-pane layout has been built; getCurrentPage reads mCurrentPage only while this
   * is true.
   */
  private boolean        mIsMultiPaneLayout = false;
  /**
   * Page shown in the right pane in two-pane mode; 0 means no feed page, and -1 is the starting
   * value before any selection.
   */
  private int            mCurrentPage       = -1;

  AppSectionsPagerAdapter mSectionsPagerAdapter;

  //****************************************************************************
  //****************************************************************************
  public static class AppSectionsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fragments created by getItem and not yet destroyed, keyed by page, so the activity can reach
     * the live list page and the current right-pane page.
     */
    private Map<Integer, Fragment> mPageReferenceMap = new HashMap<>();
    private FeedCollection         mFeeds            = null;
    private String                 mNewsTitle;

    public AppSectionsPagerAdapter(FragmentManager fm, FeedCollection feeds, String newsTitle) {
      super(fm);
      mNewsTitle = newsTitle;
      mFeeds     = feeds;
    }


    @Override
    public Fragment getItem(int page) {
      Fragment fragment = null;
      Bundle args = new Bundle();

      // Page 0 gets the whole collection; any other page p gets entry p-1, so page 3 shows
      // mFeeds.get(2).
      if (page == 0) {
        // The first section of the app is the list of available feeds
        fragment = new FragmentFeedList();
        args.putSerializable("bundleobj", mFeeds);
      }
      else {
        // The other sections of the app show the content of a single feed
        fragment = new FragmentFeedContent();
        FeedEntry curFeed = mFeeds.get(page - 1);
        args.putSerializable("bundleobj", curFeed);
      }
      
      fragment.setArguments(args);
      // Recorded before returning so getFromMap and updateFeedEntriesPage can find it; an earlier
      // entry for the same page is replaced.
      mPageReferenceMap.put(page, fragment);
      return fragment;
    }


    public Fragment getFragment(int page) { return mPageReferenceMap.get(page); }

    /**
     * Like getFragment, this returns null when no live fragment is recorded for the page.
     */
    public Fragment getFromMap(int page) {
      Fragment frag = null;
      if (mPageReferenceMap.containsKey(page)) {
        frag = mPageReferenceMap.get (page);
      }
      return frag;
    }

    /**
     * With 4 feeds there are 5 pages, and with no feeds only the list page remains.
     */
    @Override
    public int getCount() { 
      /*
       * for the News title
       * for each feed in mFeeds 1 tab is needed
      */ 
      return (mFeeds.size() + 1);
    }

    @Override
    public CharSequence getPageTitle(int page) {
      String pageTitle = null;
      if (page == 0) { pageTitle = mNewsTitle; }
      else {
        FeedEntry curFeed = mFeeds.get(page - 1);
        if (curFeed != null) {
          pageTitle = curFeed.title;
          if (pageTitle != null) {
            // Titles longer than 11 characters keep their first 10 and get "...", so a
            // 15-character title becomes 13 characters, while an 11-character title is kept whole;
            // a missing feed or title yields a null title.
            if (pageTitle.length() > 11) { pageTitle = pageTitle.substring(0, 10) + "..."; }
          }
        }
      }
      return pageTitle;
    }

    /**
     * Ends the progress display of the list page and redraws its rows, but only when that page is
     * live in the map.
     */
    public void updateFeedEntriesPage() {
      if (mPageReferenceMap.containsKey(0)) {
        Fragment frag = (Fragment)mPageReferenceMap.get (0);
        if (frag instanceof FragmentFeedList) {
          FragmentFeedList m = (FragmentFeedList)frag;
          m.endUpdate();
        }
      }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Dropping the entry keeps the map limited to fragments the pager still holds.
      if (mPageReferenceMap.containsKey(position)) { mPageReferenceMap.remove(position); }
      super.destroyItem (container, position, object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
      // Same bookkeeping as the ViewGroup overload, done after the superclass call.
      super.destroyItem(container,       position, object);
      if (mPageReferenceMap.containsKey(position)) { mPageReferenceMap.remove(position); }
    }

    /**
     * Lets the activity forget a page it removed itself, outside the pager.
     */
    public void removeFromMap(int position) {
      if (mPageReferenceMap.containsKey(position)) { mPageReferenceMap.remove(position); }
    }
  }

  //****************************************************************************
  //****************************************************************************
  
  public static class FragmentFeedList extends Fragment {
    /**
     * Built in onCreateView; endUpdate relies on it, so that view must have been created first.
     */
    private FeedListAdapter                                 adapter = null;
    private FeedCollection                                  mFeeds;

    private void doRefresh(boolean showProgress) { doRefresh(getView(),  showProgress);}

    /**
     * Called when a fetch finishes: hides the progress bar, shows the list and redraws its rows.
     */
    public void endUpdate() {
      doRefresh(false);
      adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View       rootView = inflater.inflate(R.layout.fragment_feedlist, container, false);

      setHasOptionsMenu(true);
      // The collection comes from the arguments set by AppSectionsPagerAdapter.getItem(0).
      mFeeds  = (FeedCollection)getArguments().getSerializable("bundleobj");
      adapter = new FeedListAdapter(rootView.getContext(), R.layout.feedrow, mFeeds.feedList);

      RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.list_feeds);
      rv.setAdapter(adapter);
      LinearLayoutManager llm = new LinearLayoutManager(getActivity());
      rv.setLayoutManager(llm);

      DividerItemDecoration itemDecor = new DividerItemDecoration(rv.getContext(),
                                                                  llm.getOrientation());
      rv.addItemDecoration(itemDecor);

      // Set the adapter's click listener
      adapter.SetOnItemClickListener(new FeedListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, int currentPosition) {
          // The row is looked up by currentPosition and the activity then moves to that feed's
          // page; the cast requires this fragment to be hosted by ActivityFeeds.
          FeedEntry feed = adapter.getItem(currentPosition); 
          if (feed != null) {
            ((ActivityFeeds) getActivity()).showContent (feed);
          }
        }});

      // Progress is shown at first only when the list is empty and a network is available, the
      // case where a fetch is expected to fill it; otherwise the list is shown as is, even when
      // empty.
      doRefresh(rootView, ((mFeeds.size() == 0) && ConnectivityUtils.isNetworkAvailable(getActivity())));
      return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
      // The list page hides the first item of the activity's share menu, while FragmentFeedContent
      // shows it.
      if (menu.size() >= 0) {
        MenuItem m = menu.getItem(0);
        m.setVisible(false);
      }
    }

    /**
     * Shows the progress bar in place of the list.
     */
    public void startUpdate() { doRefresh(true); }

    private void doRefresh(View rootView, boolean showProgress) {
      // Returns without change when the view or either child is missing, such as before
      // onCreateView has run.
      if (rootView == null) return;
      View pBar = rootView.findViewById(R.id.progressBarFeeds);
      View view = rootView.findViewById(R.id.list_feeds);

      if (pBar == null || view == null) return;

      if (showProgress) {
        pBar.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
      }
      else {
        view.setVisibility(View.VISIBLE);
        pBar.setVisibility(View.GONE);
      }
    }
  }

  //****************************************************************************
  //****************************************************************************
  
  public static class FragmentFeedContent extends Fragment {
    private WebView         mWebView;
    private FeedEntry       mFeed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_feedcontent, container, false);
      setHasOptionsMenu(true);
      // The feed to show comes from the arguments set by getItem for its page.
      mFeed   = (FeedEntry)getArguments().getSerializable("bundleobj");
      mWebView= (WebView)rootView.findViewById(R.id.webview);
      if (mWebView != null) {
        // The cache is cleared, the page is scaled to fit the screen width, pinch zoom is allowed
        // without on-screen buttons, and JavaScript is enabled.
        mWebView.clearCache(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled (true);
        mWebView.setWebViewClient(
          // Show load errors as a toast
          new WebViewClient ()
          {
            @Override
            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                Toast.makeText (getActivity(), description, Toast.LENGTH_SHORT).show();
            }
          });
      }

      // Nothing is loaded when the feed or its link is missing or the link is empty, so the
      // WebView stays blank.
      if ((mWebView != null) && (mFeed != null)) {
        if ((mFeed.link != null) && (mFeed.link.length() > 0))
          mWebView.loadUrl(mFeed.link);
      }

      return rootView;
    }

    /**
     * Offers the feed title as subject and its link as text through a chooser; with no feed it
     * does nothing, and any exception raised while sharing is ignored.
     */
    private void _doShare() {
      try {
        if (mFeed == null) return;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mFeed.title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mFeed.link);
        startActivity(Intent.createChooser(sendIntent, "Sharing Option"));
      }
      catch (Exception ex) { }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
      // Makes the share item visible on feed pages.
      if (menu.size() >= 0) {
        MenuItem m = menu.getItem(0);
        m.setVisible(true);
      }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      // Only the share item is handled here; other items go to the superclass.
      if (item.getItemId() == R.id.menu_share) {
        _doShare();
        return true;
      }
      return super.onOptionsItemSelected (item);
    }

    @Override
    public void onDestroy() {
      try {
        // The WebView is destroyed before the fragment's own teardown, and any error from that
        // call is ignored.
        if (mWebView != null) mWebView.destroy();
      }
      catch (Exception ex) { }
      super.onDestroy();
    }  }

  //****************************************************************************
  //****************************************************************************
  private void clearRightPaneFragment() {
    // Acts only on the right pane: page 0 has nothing there, and a page with no live fragment is
    // left alone. It removes the fragment and its map entry but leaves mCurrentPage for the caller
    // to set.
    if (mCurrentPage == 0) return;
    
    Fragment toBeDeleted = mSectionsPagerAdapter.getFromMap (mCurrentPage);
    if (toBeDeleted == null) return;
    FragmentManager fManager = getSupportFragmentManager();
    FragmentTransaction fTrasaction = fManager.beginTransaction();
    fTrasaction.remove(toBeDeleted);
    fTrasaction.commit();
    mSectionsPagerAdapter.removeFromMap (mCurrentPage);
  }

  //****************************************************************************
  //****************************************************************************
  public void showContent(FeedEntry feed) {
    if (feed == null) return;
    // The index is found by title, matching equal strings or two null titles; with duplicate
    // titles the first match wins.
    int position = -1;
    int curpos   = 0;
    
    //*** Get the selected feed index position
    Iterator<FeedEntry> iterator = mFeeds.iterator();
    while(iterator.hasNext()) {
      FeedEntry curfeed = iterator.next();
      if (curfeed.title == feed.title || (curfeed.title != null && curfeed.title.equals(feed.title))) {
        position = curpos;
        break;
      }
      ++curpos;
    }

    //*** No feed found? Go away
    if (position <= -1) return;
    
    // The index is shifted by one because page 0 is the list, so the feed at index 2 opens page 3.
    if (mViewPager != null) {
      mViewPager.setCurrentItem(position+1);
    }
    else {
      //*** Multi pane layout: tell the right pane view to update himself
      selectItemMultiPane(position+1);
    }
  }

  //****************************************************************************
  //****************************************************************************
  private void initPager() {
    // The adapter is created even without a ViewPager, because the two-pane code takes its
    // fragments from it.
    mSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(),                                                          
                                                        mFeeds, 
                                                        getResources().getString(R.string.string_news));
    mViewPager = (ViewPager) findViewById(R.id.pager);
    // Without a pager the layout is two-pane and no tabs are set up.
    if (mViewPager == null) return;
    mViewPager.setAdapter(mSectionsPagerAdapter);
    tabs = (TabLayout) findViewById(R.id.tabs);
    tabs.setupWithViewPager(mViewPager);
    // Theme colours are applied again after the tabs are attached.
    super.setThemeColorFromPreferences();
  }

  //****************************************************************************
  //****************************************************************************
  private void initMultiPaneLayout() {
    mIsMultiPaneLayout = true;
    // The list always goes to the left frame. The right frame gets page mCurrentPage only when it
    // lies between 1 and getCount()-1, so with 3 feeds (4 pages) a mCurrentPage of 5 leaves the
    // right frame untouched.
    Fragment leftFrag  = mSectionsPagerAdapter.getItem(0);
    Fragment rightFrag = ((mCurrentPage > 0) && (mSectionsPagerAdapter.getCount() > mCurrentPage)) 
                       ?  mSectionsPagerAdapter.getItem(mCurrentPage) : null;
    FragmentManager fManager = getSupportFragmentManager();
    FragmentTransaction fTrasaction = fManager.beginTransaction();
    fTrasaction.replace(R.id.content_frame_left, leftFrag);
    if (rightFrag != null) fTrasaction.replace(R.id.content_frame_right, rightFrag );
    fTrasaction.commit();
  }
  
  //****************************************************************************
  //****************************************************************************
  private void selectItemMultiPane(int position) {
    Fragment fragment = null;

    // Page 0 means no feed is selected, so the right pane is cleared.
    if (position == 0) {
      clearRightPaneFragment();
      mCurrentPage = position;
      return;
    }
    else
      fragment = mSectionsPagerAdapter.getItem(position);

    if (fragment == null) return;
    FragmentManager fManager = getSupportFragmentManager();
    FragmentTransaction fRightTrasaction = fManager.beginTransaction();
    // A fresh fragment from getItem replaces the right frame, and the map entry of the page shown
    // before is dropped before mCurrentPage moves to the new page.
    fRightTrasaction.replace(R.id.content_frame_right, fragment);
    fRightTrasaction.commit();
    mSectionsPagerAdapter.removeFromMap (mCurrentPage);
    mCurrentPage = position;
  }

  //****************************************************************************
  //****************************************************************************
  private void recreateViewForOrientation() {
    setContentView(R.layout.activity_feeds);
    // The current page is read before initPager replaces mViewPager and the adapter, since
    // getCurrentPage reads the old pager; the new pager starts at page 0.
    int newPosition = getCurrentPage();
    initPager();
    // Cleared so that initMultiPaneLayout sets it again only if the new layout has no pager.
    mIsMultiPaneLayout = false;

    if (mViewPager == null) {
      // In two-pane mode the list page moves to the first feed when feeds exist, so page 0 with 2
      // feeds becomes page 1 and the right pane is not empty.
      if ((newPosition == 0) && (mFeeds.size() > 0)) newPosition = 1;
      if (newPosition > 0) mCurrentPage = newPosition;
      initMultiPaneLayout();
    }
    else {
      if (mViewPager != null) {
        if (newPosition > 0) mViewPager.setCurrentItem(newPosition);
      }
    }
  }
  
  //****************************************************************************
  //****************************************************************************
  public int getCurrentPage() {
    // Pager mode reports the pager's item, two-pane mode reports mCurrentPage, and before either
    // layout is set up the answer is 0.
    if (mViewPager != null) return mViewPager.getCurrentItem();
    else if (mIsMultiPaneLayout)
      return mCurrentPage;
    else
      return 0;
  }

  //****************************************************************************
  //****************************************************************************
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feeds);
    MaterialToolbar toolbar = (MaterialToolbar) findViewById (R.id.toolbar);
    setSupportActionBar(toolbar);
    super.setThemeColorFromPreferences();

    //*** Display back navigation button in action bar
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    //*** Get the screen orientation
    mScreenOrientation = getResources().getConfiguration().orientation;

    //*** Get the passed stock
    Bundle bundle = getIntent().getExtras();
    // Without a stock in the extras the method returns before any feed, pager or analytics setup.
    if (bundle != null)
      mStock = (Stock)bundle.getSerializable("bundleobj");

    //*** If stock is null exit immediately
    if (mStock == null)  return;

    //*** At this point, we have a valid stock 
    //*** we can update its feeds
    mFeeds    = new FeedCollection(mStock.getYahooFullTicker(),
                                   mStock.getFullTicker());
    // Both collections use the same tickers; mTmpFeeds is filled by the fetch and mFeeds is what
    // the pages show.
    mTmpFeeds = new FeedCollection(mStock.getYahooFullTicker(),
                                   mStock.getFullTicker());
    // The fetch starts before the pager exists; onFeedsUpdated builds the pager itself if the
    // adapter is still missing.
    updateFeeds();

    //** Tab Layout initialization
    //*** Without a pager in the layout we must init the 2 pane layout
    initPager();
    if (mViewPager == null) {
      // With feeds already present, the right pane starts on the first feed.
      if ((mFeeds != null) && (mFeeds.size() > 0)) mCurrentPage = 1;
      initMultiPaneLayout();
    }

    _initAnalytics();
  }

  //****************************************************************************
  //****************************************************************************
  private void _initAnalytics() {
    // Sends one screen view named ActivityFeeds through the application's tracker; a missing
    // tracker skips it and any exception is only logged.
    MyStocksApplication app = null;
    try {
      app = ((MyStocksApplication)getApplication());
      if (app != null) {
        Tracker t = app.getTracker();
        if (t != null) {
          // Set screen name.
          t.setScreenName("ActivityFeeds");
          // Send a screen view.
          t.send(new HitBuilders.ScreenViewBuilder().build());
        }
      }
    }
    catch (Exception ex) {
      Log.e("ActivityFeeds", ex.toString());
    }
  }

  //****************************************************************************
  //****************************************************************************
  // Launches an AsyncTask to update feeds for the currently loaded stock.
  private void updateFeeds() {
    // Without a network no fetch starts and mFeeds stays as it is. The task fills mTmpFeeds on the
    // thread-pool executor, so it does not wait behind other AsyncTasks on the default serial
    // executor.
    if (ConnectivityUtils.isNetworkAvailable(this) == false) return;
    TaskFeedsUpdate task = new TaskFeedsUpdate (this, null);
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mTmpFeeds);
  }

  //****************************************************************************
  //****************************************************************************
  @Override
  public void onFeedsUpdated(final boolean showMessage) {
    try {
      // we copy the updated feeds in the tmp action to the local feeds
      // so we update the UI
      mFeeds.clear();
      if (mTmpFeeds != null && mTmpFeeds.size() > 0) {
        for(FeedEntry feedEntry : mTmpFeeds) {
          mFeeds.add (feedEntry);
        }
      }

      if (mSectionsPagerAdapter != null) {
        // notifyDataSetChanged makes the pager recount its pages for the new feeds, and then the
        // list page ends its progress display.
        mSectionsPagerAdapter.mFeeds = mFeeds;
        mSectionsPagerAdapter.notifyDataSetChanged();
        ((ActivityFeeds.AppSectionsPagerAdapter)mSectionsPagerAdapter).updateFeedEntriesPage();
      } else {
        // With no adapter yet, the pager or the two-pane layout is built now.
        initPager();
        if (mViewPager == null) {
          initMultiPaneLayout();
        }
      }

      // In two-pane mode with no feed selected yet and feeds present, the first feed is opened
      // after 200 ms; errors in that delayed step are ignored.
      if (mIsMultiPaneLayout && (mCurrentPage<=0) && (mFeeds.size() > 0)) {
        handler.postDelayed(new Runnable() {
          public void run() {
            try {
              selectItemMultiPane(1);
            }
            catch (Exception ex) { }
          }
        }, 200);
      }
    }
    catch(Exception ex) { }
    finally {
      // Cleared even when an error occurred, so the next fetch starts from an empty collection;
      // other exceptions in this method are ignored.
      if (mTmpFeeds != null) mTmpFeeds.clear();
    }
  } // onFeedsUpdated
  
  //****************************************************************************
  //****************************************************************************
  public void onFeedsUpdateCancelled() { }

  //****************************************************************************
  //****************************************************************************
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflates the share menu whose first item the fragments show or hide.
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.menu_share, menu);
    return true;
  }

  //****************************************************************************
  //****************************************************************************
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:
            // Close this activity
            closeActivity();
            return true;
    default:
      return super.onOptionsItemSelected (item);
    }
  }

  //****************************************************************************
  //****************************************************************************
  @Override
  public void onBackPressed() { closeActivity(); }

}
