package it.lanrira;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.qq;
import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;


public class ActivityMainStocks extends BaseActivitySkinnable implements
	DialogFragmentStockAlert.DialogAlertListener, DialogFragmentPortfolioPositionData.DialogPortfolioPositionListener, DialogFragmentPassword.DialogPasswordListener,
	qq, DialogFragmentStockData.DialogStockEditListener, DialogFragmentPortfolioMove.DialogPortfolioMoveListener {

	public enum drawerTab {
		unknown,
		stocks,
		markets,
		funds,
		currencies,
		etfs,
		futures,
		BTPs,
		portfolioOverviews
	}

	public enum listOperation {
		/**
		 * The trailing numbers are the ordinals. Inserting or reordering values shifts them.
		 */
		unknown,			// 0
		none,				// 1
		changed,			// 2
		sorted,				// 3
		currencyChanged,	// 4
		positionChanged,	// 5
	}

	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * This is static, so it is shared by every instance and outlives a restart of the activity.
	 */
	public static drawerTab selectedTab;
	private FragmentStocks mFragmentStocks;
	private FragmentPortfoliosOverview mFragmentPortFoliosOverview;
	private ArrayList<Stock> mStocks = null, mMarkets = null, mFunds = null, mCurrencies = null,
							mETFs = null, mBTPs = null, mFutures = null;
	private BackupManager mBackupManager;
	private DrawerLayout mDrawerLayout;
	/**
	 * -1 marks a value not yet recorded.
	 */
	private int mCurrentThemeId = -1, mCurrentChartColor = -1, mCurrentGreenColor = -1, mCurrentRedColor = -1;
	private final Handler handler = new Handler();


	/**
	 * With no stocks loaded yet, nothing opens. The editor gets a clone, so cancelling leaves
	 * mStocks as it was. Request code 1 must match the case that reads the result back.
	 */
	public void editStocks() {
		if(mStocks == null) {
			return;
		}
		// Go in the edit mode (edit list) with a copy of the list
		ArrayList<Stock> stocksCloned = cloneStocksForEdit(mStocks);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bundleobj", stocksCloned);
		Intent intent = new Intent(ActivityMainStocks.this, ActivityEditStocks.class);
		intent.putExtras(bundle);
		// The toolbar transition is used only when one is available.
		Bundle b = getToolbarTransition();
		if (b != null) {
			ActivityMainStocks.this.startActivityForResult(intent, 1, b);
		} else {
			ActivityMainStocks.this.startActivityForResult(intent, 1);
		}
	}

	/**
	 * Disabling locks the drawer closed and hides the toggle indicator. Enabling unlocks both.
	 * Failures are ignored, so a call before the views exist is harmless.
	 */
	public void enableDisableDrawer(boolean enable) {
		try {
			if(mDrawerLayout != null) {
				mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED :
						DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			if (mDrawerToggle != null) {
				mDrawerToggle.setDrawerIndicatorEnabled(enable);
				// The toggle's icon is re-synced so it matches the new indicator state.
				mDrawerToggle.syncState();
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * A null stock shows no dialog. The position travels with the stock so the move result can be
	 * applied to the right row.
	 */
	public void movePortfolio(Stock stock, int position) {
		if(stock == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("bundleobjStock", stock);
		bundle.putInt("position", position);
		DialogFragmentPortfolioMove alert = new DialogFragmentPortfolioMove();
		alert.setArguments(bundle);
		alert.show(BaseActivity.fm, "PortfolioMove");
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SortsInfo sortsInfo = ((MyStocksApplication) this.getApplicationContext()).getSortsInfo();
		listOperation operation = listOperation.changed;
		// The tab is read once, before the switch. A list's fragment is refreshed only when its
		// tab is the one showing.
		drawerTab fType = getFragmentType(mFragmentStocks);
		// Request codes pair with their lists: 100 settings, 1/10 stocks, 4/14 futures, 5 markets,
		// 6/11 funds, 7/15 currencies, 8/12 ETFs, 9/13 BTPs. The first of each pair edits the list
		// and the second edits a portfolio position.
		switch(requestCode) {
			case 100:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					//after edit the Settings
					if (mBackupManager != null) {
						mBackupManager.dataChanged();
					}
					Bundle bundle = data.getExtras();
					boolean restoredData = bundle.getBoolean("restoredData");
					if(restoredData) {
						// A restore replaces all data, so the activity restarts and every other
						// settings step is skipped.
						restartActivity();
					}
					else {
						Boolean isPremium = null;
						if(bundle.containsKey("isPremium")) {
							isPremium = bundle.getBoolean("isPremium");
						}

						// Only an upgrade is applied here. A returned false, or a true that
						// matches the current flag, leaves MyStocksApplication.isPremium and the
						// UI untouched.
						if(isPremium != null && (isPremium && isPremium != MyStocksApplication.isPremium)) {
							MyStocksApplication.isPremium = isPremium;
							updateUi(isPremium);
						}
						_initTasker();
						_checkUpdates();
						AlarmScheduler.updateAlarm(this);
						_checkAndUpdateCurrenciesAfterSettingsByThread();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						// A non-numeric "pref_theme" throws NumberFormatException and a malformed
						// colour string makes Color.parseColor throw, so these stored values must
						// stay parseable.
						int newThemeId = Integer.parseInt(prefs.getString("pref_theme", "2"));
						int newChartColor = Color.parseColor(prefs.getString("pref_chart_colors", "#A010B642"));
						int newGreenColor = Color.parseColor(prefs.getString("pref_color_quote_positive", "#00A82B"));
						int newRedColor = Color.parseColor(prefs.getString("pref_color_quote_negative", "#FF0000"));

						// If the theme and all three colours are unchanged, only the toolbar tint
						// is refreshed in place. Any difference stores the new values and restarts
						// the activity so the whole UI picks them up.
						if (newThemeId == mCurrentThemeId && newChartColor == mCurrentChartColor &&
								newGreenColor == mCurrentGreenColor && newRedColor == mCurrentRedColor) {
							// Check if theme colors have been changed
							int currentToolbarColor = super.getCurrentThemeColor();
							final int currentThemeColor = PreferenceUtils.getColorFromPreferences(this, selectedTab);
							if(currentToolbarColor != currentThemeColor) {
								// The 100 ms delay posts the toolbar recolour after the current
								// result handling finishes. The fragment below is told at once.
								handler.postDelayed(() -> _lambda$onActivityResult$20(currentThemeColor), 100L);
								// Only one fragment is notified. The stocks fragment wins if both
								// are attached.
								if(mFragmentStocks != null && mFragmentStocks.isAdded()) {
									mFragmentStocks.onThemeColorChanged(currentThemeColor);
								}
								else if (mFragmentPortFoliosOverview != null && mFragmentPortFoliosOverview.isAdded()) {
									mFragmentPortFoliosOverview.onThemeColorChanged(currentThemeColor);
								}
							}
						} else {
							mCurrentThemeId = newThemeId;
							mCurrentChartColor = newChartColor;
							mCurrentGreenColor = newGreenColor;
							mCurrentRedColor = newRedColor;
							restartActivity();
						}
					}
				}
				break;
			case 1:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						// The edited snapshot is merged into the field and the result replaces it.
						// Save, re-sort, refresh and widget broadcast then all work on that new
						// list.
						mStocks = AfterEditStocks(snapshotOfUpdatedStockList, mStocks);
						saveMyStockListByThread("myQuotes", mStocks, true);
						// Without sort info the list stays in edited order.
						if (sortsInfo != null) {
							sortStockList(mStocks,
									sortsInfo.stocksSortInfo.currentSortType,
									sortsInfo.stocksSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.stocks && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mStocks, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.STOCK_LIST_CHANGED", mStocks);
					}
				}
				break;
			case 10:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						// Unlike the list edits, the field is not reassigned. The update relies on
						// the list passed in, at the adapter position returned by the editor.
						AfterEditPortfolioStocks(stock_list_updated, mStocks, adapterPosition);
						saveMyStockListByThread("myQuotes", mStocks, true);
						if (fType == drawerTab.stocks && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mStocks, operation);
						}
						broadcastWidgePortfolioStocksChanged();
					}
				}
				break;
			case 4:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mFutures = AfterEditStocks(snapshotOfUpdatedStockList, mFutures);
						saveMyStockListByThread("myFutures", mFutures, true);
						if (sortsInfo != null) {
							sortStockList(mFutures,
									sortsInfo.futuresSortInfo.currentSortType,
									sortsInfo.futuresSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.futures && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mFutures, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.FUTURE_LIST_CHANGED", mFutures);
					}
				}
				break;
			case 14:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						AfterEditPortfolioStocks(stock_list_updated, mFutures, adapterPosition);
						saveMyStockListByThread("myFutures", mFutures, true);
						if (fType == drawerTab.futures && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mFutures, operation);
						}
						broadcastWidgePortfolioFuturesChanged();
					}
				}
				break;
			case 5:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mMarkets = AfterEditStocks(snapshotOfUpdatedStockList, mMarkets);
						saveMyStockListByThread("myMarkets", mMarkets, true);
						if (sortsInfo != null) {
							sortStockList(mMarkets,
									sortsInfo.marketsSortInfo.currentSortType,
									sortsInfo.marketsSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.markets && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mMarkets, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.MARKET_LIST_CHANGED", mMarkets);
					}
				}
				break;
			case 6:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mFunds = AfterEditStocks(snapshotOfUpdatedStockList, mFunds);
						saveMyStockListByThread("myFunds", mFunds, true);
						if (sortsInfo != null) {
							sortStockList(mFunds,
									sortsInfo.fundsSortInfo.currentSortType,
									sortsInfo.fundsSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.funds && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mFunds, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.FUND_LIST_CHANGED", mFunds);
					}
				}
				break;
			case 11:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						AfterEditPortfolioStocks(stock_list_updated, mFunds, adapterPosition);
						saveMyStockListByThread("myFunds", mFunds, true);
						if (fType == drawerTab.funds && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mFunds, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastWidgePortfolioFundsChanged();
					}
				}
				break;
			case 7:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mCurrencies = AfterEditStocks(snapshotOfUpdatedStockList, mCurrencies);
						saveMyStockListByThread("myCurrencies", mCurrencies, true);
						if (sortsInfo != null) {
							sortStockList(mCurrencies,
									sortsInfo.currenciesSortInfo.currentSortType,
									sortsInfo.currenciesSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.currencies && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mCurrencies, operation);
						}
						// aggiorna il widget (lista currencies)
						broadcastStockListChanged("it.lanrira.mystocks.CURRENCY_LIST_CHANGED", mCurrencies);
					}
				}
				break;
			case 15:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						AfterEditPortfolioStocks(stock_list_updated, mCurrencies, adapterPosition);
						saveMyStockListByThread("myCurrencies", mCurrencies, true);
						if (fType == drawerTab.currencies && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mCurrencies, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastWidgePortfolioFuturesChanged();
					}
				}
				break;
			case 8:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mETFs = AfterEditStocks(snapshotOfUpdatedStockList, mETFs);
						saveMyStockListByThread("myETFs", mETFs, true);
						if (sortsInfo != null) {
							sortStockList(mETFs,
									sortsInfo.etfsSortInfo.currentSortType,
									sortsInfo.etfsSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.etfs && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mETFs, listOperation.sorted);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.ETF_LIST_CHANGED", mETFs);
					}
				}
				break;
			case 12:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						AfterEditPortfolioStocks(stock_list_updated, mETFs, adapterPosition);
						saveMyStockListByThread("myETFs", mETFs, true);
						if (fType == drawerTab.etfs && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mETFs, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastWidgePortfolioETFsChanged();
					}
				}
				break;
			case 9:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> snapshotOfUpdatedStockList;
					snapshotOfUpdatedStockList = (ArrayList<Stock>) data.getExtras().getSerializable("bundleobj");
					if (snapshotOfUpdatedStockList != null) {
						mBTPs = AfterEditStocks(snapshotOfUpdatedStockList, mBTPs);
						saveMyStockListByThread("myBTPs", mBTPs, true);
						if (sortsInfo != null) {
							sortStockList(mBTPs,
									sortsInfo.btpsSortInfo.currentSortType,
									sortsInfo.btpsSortInfo.isCurrentSortReverseOrder());
						}
						if (fType == drawerTab.BTPs  && mFragmentStocks != null) {
							_callFragmentOnQuotesEdited(mFragmentStocks, mBTPs, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastStockListChanged("it.lanrira.mystocks.BTP_LIST_CHANGED", mBTPs);
					}
				}
				break;
			case 13:
				if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
					ArrayList<Stock> stock_list_updated;
					Bundle bundle = data.getExtras();
					stock_list_updated = (ArrayList<Stock>) bundle.getSerializable("bundleobj");
					int adapterPosition = bundle.getInt("position");
					if(stock_list_updated != null) {
						AfterEditPortfolioStocks(stock_list_updated, mBTPs, adapterPosition);
						saveMyStockListByThread("myBTPs", mBTPs, true);
						if (fType == drawerTab.BTPs && mFragmentStocks != null) {
							_callFragmentOnPortfolioEdited(mFragmentStocks, mBTPs, operation);
						}
						// aggiorna il widget (lista titoli)
						broadcastWidgePortfolioBTPsChanged();
					}
				}
				break;
		}
	}
}
