/*
 * Shows a list of instruments for the current drawer tab in a RecyclerView, built from the list
 * and alerts passed as arguments. The FAB and pull-to-refresh both call onRefreshStarted, which
 * forwards the whole list to the activity update method for ActivityMainStocks.selectedTab. The
 * activity pushes new data back through onDataChanged and the two onDataUpdated overloads.
 * onDataChanged can apply a per-item diff (delete, add, move) to the adapter before falling back
 * to a full reload. enableRefresh keeps the refresh controls enabled only while the list is
 * non-empty and the network is available, and also toggles FAB visibility and nested scrolling.
 */
package it.lanrira;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.lanrira.utils.AnimUtils;
import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.ControlUtils;

import java.util.ArrayList;

/*******************************************************************************************
 * TAB LIST
 *******************************************************************************************/
public class FragmentStockList extends Fragment {

  private FloatingActionButton mFab;
  private SwipeRefreshLayout mPullToRefreshLayout;
  private RecyclerView mRecyclerView;
  private StockListAdapter dAdapter;
  /**
   * Latest list handed to the fragment; it is assigned before the adapter's own list is updated.
   */
  private ArrayList<Stock> mStocks;
  private Alerts mAlerts;
  private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
  /**
   * Created with the fragment, so posted work runs on the looper of the thread that constructed
   * it.
   */
  final Handler mHandler = new Handler();

  //active stocks
  private int FindByTicker(ArrayList<Stock> sourceStocks, String ticker) {
	// Returns the index of the first stock whose full ticker equals the argument, ignoring case.
	// Null stocks and empty tickers are skipped. It returns -1 for a null or empty list, a null
	// ticker, or no match.
	if (sourceStocks == null || sourceStocks.size() == 0 || ticker == null)
	  return -1;
	for (int i = 0; i < sourceStocks.size(); i++) {
	  Stock stock = sourceStocks.get(i);
	  if (stock == null)
		continue;
	  String fullTicker = stock.getFullTicker();
	  if (fullTicker == null || fullTicker.isEmpty())
		continue;
	  if (fullTicker.equalsIgnoreCase(ticker))
		return i;
	}
	return -1;
  }

  private void enableRefresh() {
    enableRefresh(ConnectivityUtils.isNetworkAvailable(this.getActivity()));
  }
  
  private ActivityMainStocks.listItemOperation getItemChange(ArrayList<Stock> oldStocks, ArrayList<Stock> dataStocks, int index) {
	// Locates the item's full ticker in the old list: not found gives added, same index gives
	// none, another index gives moved, and a null item gives unknown. Example: old [A,B], new
	// [B,A,C]: B at 0 was at 1, so moved; C is not found, so added.
	ActivityMainStocks.listItemOperation operation = ActivityMainStocks.listItemOperation.unknown;

	Stock stock = dataStocks.get(index);
	if (stock == null)
	  return operation;

	int old = FindByTicker(oldStocks, stock.getFullTicker());
	if (old == -1)
	  return ActivityMainStocks.listItemOperation.added;

	if (old == index)
	  return ActivityMainStocks.listItemOperation.none;

	if (old != index)
	  return ActivityMainStocks.listItemOperation.moved;

	return operation;
  }

  private boolean onDataChangedPunctualUpdate(ArrayList<Stock> dataStocks) {
	// Returns whether any delete, add, move or change call was made on the adapter; with no
	// adapter it returns false and does nothing.
	boolean hasChanges = false;
	if (dataStocks == null)
	  dataStocks = new ArrayList<Stock>();
	if (dAdapter == null)
	  return hasChanges;

	ArrayList<Stock> oldStocks = dAdapter.mStocks; 
	if (oldStocks == null)
	  oldStocks = new ArrayList<Stock>();

	ArrayList<Integer> deleted = new ArrayList<Integer>();
	//check for deleted items
	for (int i = 0; i < oldStocks.size(); i++) {
	  Stock stock = oldStocks.get(i);
	  if (stock == null)
		continue;
	  if (FindByTicker(dataStocks, stock.getFullTicker()) < 0)
		deleted.add(i);
	}

	if (deleted.size() > 0) {
	  hasChanges = true;
	  // Deletions go from the highest index down, so the earlier indices stay valid; deleted [1,3]
	  // removes 3 first, then 1.
	  for (int i = deleted.size() - 1; i >= 0; i--) {
		int index  = deleted.get(i);
		dAdapter.onItemDeleted(index);
	  }
	}

	//check for added/replaced items
	for (int i = 0; i < dataStocks.size(); i++) {
	  // Re-read on each pass, so comparisons use the adapter's current list rather than the
	  // snapshot taken before the deletions.
	  oldStocks = dAdapter.mStocks; 
	  Stock stock = dataStocks.get(i);
	  ActivityMainStocks.listItemOperation operation = getItemChange(oldStocks, dataStocks, i);
	  switch(operation) {
		case changed:
		  dAdapter.onItemChanged(i, stock);
		  hasChanges = true;
		  break;
		case added:
		  dAdapter.onItemAdded(i, stock);
		  hasChanges = true;
		  break;
		case moved:	
		  // The old position is looked up in the same list that classified the item as moved.
		  int old = FindByTicker(oldStocks, stock.getFullTicker());
		  dAdapter.onItemMoved(old, i);
		  hasChanges = true;
		  break;
		default:
	  }
	  // Every operation, including none and unknown, is logged with an empty tag.
	  Log.i("", operation.toString());
	}

	return hasChanges;
  } 

  /////////////////////////////////////////////////////////////////////////
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	final View view = inflater.inflate(R.layout.fragment_stocklist, container, false);

	setHasOptionsMenu(true);

	try {
	  mScreenOrientation = getResources().getConfiguration().orientation;
	} catch (Exception ex){}

	final Bundle args = getArguments();
	// Requires non-null arguments; the unchecked cast trusts that "bundleobj" holds an ArrayList
	// of Stock.
	mStocks = (ArrayList<Stock>) args.getSerializable("bundleobj");
	mAlerts = (Alerts) args.getSerializable("bundleobjAlerts");

	dAdapter = new StockListAdapter(view.getContext(), R.layout.stocklistrow, mStocks, mAlerts);

	mRecyclerView = view.findViewById(android.R.id.list);
	mRecyclerView.setAdapter(dAdapter);

	final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
	mRecyclerView.setLayoutManager(layoutManager);

	dAdapter.SetOnItemClickListener(new StockListAdapter.OnItemClickListener() {
	  public void onItemClick(View view, int id, int position){
		// A click resolves the item by adapter position and asks the parent FragmentStocks to show
		// its details; nothing happens for a null item or a missing parent.
		Stock stock = dAdapter.getItem(position);
		if (stock == null)
		  return;

		ActivityMainStocks activity = (ActivityMainStocks)getActivity();

		FragmentStocks parentFragment = (FragmentStocks)getParentFragment();
		if (parentFragment != null)
		  parentFragment.showStockInfo(view, stock);
	  }
	});

	mFab = view.findViewById(R.id.refreshFAB);
	if (mFab != null) {
	  // The FAB starts invisible; enableRefresh and selected show it later, once the list is known
	  // to have items.
	  mFab.setVisibility(View.INVISIBLE);
	  BaseActivitySkinnable.setFabColor(getActivity(), ActivityMainStocks.selectedTab, mFab);
	  mFab.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		  Animation mAnimation = AnimUtils.getFabOnCLickAnimation(mFab.getContext());
		  if (mAnimation != null) 
			mFab.startAnimation(mAnimation);
		  onRefreshStarted();
		}
	  });

	  //disable nestedScrollingEnabled for better performance
	  mRecyclerView.setTag("disabled");
	  mRecyclerView.setNestedScrollingEnabled(false);
	  ControlUtils.autoHideFabFromRecyclerView(mRecyclerView, mFab, true);
	}

	mPullToRefreshLayout = view.findViewById(R.id.ptr_layout);
	if (mPullToRefreshLayout != null) {
	  mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
		  onRefreshStarted();
		}});
	  BaseActivitySkinnable.setPullTorefreshColor(getActivity(), ActivityMainStocks.selectedTab, mPullToRefreshLayout);
	  // The first enableRefresh runs 750 ms after the view is created.
	  if (!this.isDetached())
		mHandler.postDelayed(() -> enableRefresh(), 50*15);
	}

	return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	// The menu is cleared first, so only the list menu's items remain.
	menu.clear();
	inflater.inflate(R.menu.menu_main_stocklist, menu);
	return;
  }

  public void onRefreshStarted() {
	updateDailyQuotes();
  }

  public void setRefreshing(boolean refreshing) {
	if (mPullToRefreshLayout != null)
	  mPullToRefreshLayout.setRefreshing(refreshing);
  }

  private void updateDailyQuotes(){
	final ActivityMainStocks activity = (ActivityMainStocks)getActivity();
	if (activity == null)
	  return;

	// Each tab maps to its own activity update method, all called with the full list and flags
	// true, false, true; any other tab triggers no update.
	switch(ActivityMainStocks.selectedTab){
	  case stocks:
		activity.updateDailyStocks(mStocks, true, false, true);
		break;
	  case markets:
		activity.updateDailyMarkets(mStocks, true, false, true);
		break;
	  case funds:
		activity.updateDailyFunds(mStocks, true, false, true);
		break;
	  case currencies:
		activity.updateDailyCurrencies(mStocks, true, false, true);
		break;
	  case etfs:
		activity.updateDailyETFs(mStocks, true, false, true);
		break;
	  case futures:
		activity.updateDailyFutures(mStocks, true, false, true);
		break;
	  case BTPs:
		activity.updateDailyBTPs(mStocks, true, false, true);
		break;
	  default:
	}
  }

  public void setThemeColor(int color) {
	// Any exception while recoloring is swallowed, leaving the previous colors.
	try {
	  if (mFab != null)
		BaseActivitySkinnable.setFabColor(mFab, color);
	  if (mPullToRefreshLayout != null)
		BaseActivitySkinnable.setPullTorefreshColor(mPullToRefreshLayout, color);
	} catch (Exception ex) {}
  }  

  public void selected(boolean activated) {
    try {
      // After 750 ms the FAB is shown only if activated and the adapter has at least one item;
      // otherwise it is hidden.
      mHandler.postDelayed(() -> {
        if (activated && dAdapter != null && dAdapter.getItemCount() > 0)
          showHideFab(true);
        else
          showHideFab(false);
      }, 50*15);
    }
    catch (Exception e2) {}
  }

  public void onConnectivityChanged(boolean isConnected) {
    enableRefresh(isConnected);
  }

  /**
   * Enable action refresh depending on stock list size and device connectivity
   */
  private void enableRefresh(boolean isConnected) {
    try {
    	if(this.isDetached())
    	  return;
    	
      int mSize = 0;
      if (dAdapter != null)
        mSize = dAdapter.getItemCount();

      final int size = mSize;
      // Refresh is enabled only with a non-empty adapter and a connection. With 3 items offline,
      // refresh is disabled but the FAB is still shown, because visibility depends only on the
      // size.
      boolean bEnable = size > 0 && isConnected;

      final RecyclerView view = mRecyclerView;

      Activity activity = getActivity();
      if (activity == null)
        return;

      final boolean showEnabled = bEnable;
      if (mPullToRefreshLayout != null) {
        // UI changes are posted through runOnUiThread, so this may be called from a background
        // thread.
        activity.runOnUiThread(() -> mPullToRefreshLayout.setEnabled(showEnabled));
      }

      if (mFab != null){
        activity.runOnUiThread(() -> {
          mFab.setEnabled(showEnabled);
          //on empty stock list, disable nestedScrollingEnabled for better performance
          if (size == 0){
            view.setTag("disabled");
            view.setNestedScrollingEnabled(false);
            showHideFab(false);
          }
          else {
    	    showHideFab(true);
            view.setTag("enabled");
            view.setNestedScrollingEnabled(true);
          }
        });
      }
    }
    catch (Exception ex){}
  }
  
  private void showHideFab(boolean show) {
    try {
      if (mFab == null)
        return;
      boolean isShown = mFab.isShown();
      // Returning when the state already matches avoids replaying the show or hide animation.
      if (isShown == show)
        return;
      
      if (show) {
        AnimUtils.setFabShowAnimation(mFab);
        mFab.show();
      }
      else {
        AnimUtils.setFabHideAnimation(mFab);
        mFab.hide();
      }
    }
    catch (Exception ex) {
  
    }  
  }  

  public void onDataChanged(ArrayList<Stock> dataStocks, ActivityMainStocks.listOperation acceptChanges) {
    // A null list is treated as empty, so the adapter is cleared and refresh gets disabled.
    if (dataStocks == null)
      dataStocks = new ArrayList<Stock>();

    mStocks = dataStocks;
    if (dAdapter != null)
      switch(acceptChanges) {
      case changed:
    	// The per-item diff is applied first. If the adapter's list still differs from the new one
    	// by ArrayList.equals (element-wise Stock.equals), it is replaced and fully reloaded.
    	onDataChangedPunctualUpdate(dataStocks);
        if (!dataStocks.equals(dAdapter.mStocks)) {
          dAdapter.mStocks = dataStocks;
          dAdapter.notifyDataSetChanged();
        }
        break;
      default:
    	dAdapter.mStocks = dataStocks;
    	dAdapter.notifyDataSetChanged();
    	break;
      }
    
    // Runs whatever the operation, so the refresh controls follow the new list size.
    enableRefresh();
  }
  
  public void onDataUpdated(ArrayList<Stock> dataStocks) {
    // A null list is ignored entirely.
    if (dataStocks != null)
      mStocks = dataStocks;
    else
      return;    
    
    if (dAdapter != null) {
      dAdapter.mStocks = dataStocks;
      // The adapter's list is replaced and each row is notified with its stock as payload; no
      // insert or remove is signalled, so the row count must match what the adapter already shows.
      for (int i = 0; i < mStocks.size(); i++) {
        Stock stock = mStocks.get(i);
        dAdapter.notifyItemChanged(i, stock);
      }
      
    }
  }
  
  //simple realtime update
  //refreshes only the rows of the updated stocks, the adapter's stock list is kept
  public void onDataUpdated(ArrayList<Stock> dataStocks, ArrayList<Stock> updatedStocks) {
    if (dataStocks != null)
      mStocks = dataStocks;
    else
      return;    
    
    if (dAdapter != null && updatedStocks != null) {
      // For each updated stock, only the first row whose plain ticker matches, ignoring case, is
      // notified; stocks with a null ticker are skipped.
      for (Stock updated : updatedStocks)
        for (int i = 0; i < mStocks.size(); i++) {
          Stock stock = mStocks.get(i);
          if (stock == null || updated == null)
            continue;
          if (updated.ticker == null)
            continue;
          if (updated.ticker.equalsIgnoreCase(stock.ticker)) {
            dAdapter.notifyItemChanged(i, stock);
            break;
          }
        }
    }
  }
   
}
