/*
 * Finds out whether the user owns the premium in-app product, and starts its purchase, through the
 * Play Billing library. checkVending first tries a SharedPreferences cache. On a miss with network
 * available it connects a BillingClient, queries purchases, writes the answer back to the cache
 * and reports it through OnQueryInventoryFinishedListener. initBillingAndStartPurchase connects a
 * new client, fetches the premium product details and hands them to launchBillingFlow. Both paths
 * replace the shared billingClient field, and dispose ends that client's connection.
 */
package it.lanrira;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import it.lanrira.utils.ConnectivityUtils;
import it.lanrira.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class Billing implements PurchasesUpdatedListener {
	private static final int RC_REQUEST = 10001;
	private static final String SKU_PREMIUM = "premium";
	private static final String SKU_SUBSCRIPTION_PREMIUM = "premium-subscription-month";
	
	private Context mContext;
	/**
	 * Last known premium state, shared by the cache path and the purchase-query callback; it keeps
	 * its previous value when a query finds no purchases.
	 */
	private boolean mIsPremium = false;
	private BillingClient billingClient;

	public interface OnQueryInventoryFinishedListener {
		public void onQueryInventoryFinished(boolean result);
	}

	public interface OnPurchaseFinishedListener {
		public void onPurchaseFinished(boolean result);
	}

	private OnQueryInventoryFinishedListener mOnQueryInventoryFinishedListener;
	private OnPurchaseFinishedListener mOnPurchaseFinishedListener;

	public Billing(Context context,
				   OnQueryInventoryFinishedListener onQueryInventoryFinishedListener,
				   OnPurchaseFinishedListener onPurchaseFinishedListener) {
		mContext = context;
		mOnPurchaseFinishedListener = onPurchaseFinishedListener;
		mOnQueryInventoryFinishedListener = onQueryInventoryFinishedListener;
	}

	/**
	 * With checkCache true, a fresh enough cached value answers synchronously; with false the
	 * cache is skipped and the answer depends on the network query.
	 */
	public void checkVending(boolean checkCache) {
		_checkVending(mContext, checkCache);
	}

	private void _checkVending(Context context, boolean checkCache) {
		if (context == null)
			return;

		try {
			Boolean checkIsPremium = null;
			if (checkCache)
				checkIsPremium = getFromCache(context);

			if (checkIsPremium != null) {
				boolean mIsPremium = checkIsPremium;
				Log.d("Billing", "_CheckVending from cache=" + checkIsPremium);
				this.mIsPremium = mIsPremium;
				if (mOnQueryInventoryFinishedListener != null) {
					mOnQueryInventoryFinishedListener.onQueryInventoryFinished(mIsPremium);
				}
			} else {
				// On a cache miss with no network available, the listener is never called.
				if (ConnectivityUtils.isNetworkAvailable(context))
					initBillingAndQueryInventory();
			}
		} catch (Exception ex) {
			Log.e("Billing", ex.toString());
		}
	}

	/**
	 * Returns null, which means ask Play, when there is no stored value, when the stored check
	 * time is 0, or when a non-premium value is two hours old or more; a premium value is returned
	 * at any age. Example: false saved one hour ago returns false, while false saved three hours
	 * ago returns null.
	 */
	private Boolean getFromCache(Context context) {
		Boolean method_result = null;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean mHasSettings = sp.contains("isPremium");

		if (!mHasSettings)
			return method_result;

		long lastCheckTime = sp.getLong("isPremium_lastCheck", 0);
		if (lastCheckTime == 0) {
			Log.d("Billing", "getFromCache: last check time NULL");
			return method_result;
		}

		Date dateNow = new Date();
		Date lastCheckDate = new Date(lastCheckTime);
		boolean mIsPremium = sp.getBoolean("isPremium", false);

		method_result = mIsPremium;
		// A cached non-premium state is trusted for less than two hours only
		if (mIsPremium == false) {
			if (DateUtils.getHoursBetween(lastCheckDate, dateNow) < 2)
				method_result = mIsPremium;
			else
				method_result = null;
		}

		return method_result;
	}

	private void initBillingAndQueryInventory() {
		// Builds a new client on every call and replaces any earlier one; this instance receives
		// the purchase updates.
		billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					// The BillingClient is ready. You can query purchases here.
					ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
							QueryProductDetailsParams.Product.newBuilder()
									.setProductId(SKU_PREMIUM)
									.setProductType(BillingClient.ProductType.INAPP)
									.build());
					QueryProductDetailsParams queryProductDetailsParams =
							QueryProductDetailsParams.newBuilder()
									.setProductList(productList)
									.build();
					billingClient.queryProductDetailsAsync(
							queryProductDetailsParams,
							new ProductDetailsResponseListener() {
								public void onProductDetailsResponse(BillingResult billingResult,
																	 List<ProductDetails> productDetailsList) {
									if (productDetailsList != null && productDetailsList.size() > 0) {
										String id = productDetailsList.get(0).getProductId();
										if (id.equalsIgnoreCase(SKU_PREMIUM)) {

										}
									}
								}
							}
					);

					// Ownership comes only from this purchase query. Only the first purchase and
					// its first product are checked, and they count as premium only when the id
					// matches and the state is PURCHASED, so a pending purchase does not count.
					QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
							.setProductType(BillingClient.ProductType.INAPP)
							.build();
					billingClient.queryPurchasesAsync(
							queryPurchasesParams,
							new PurchasesResponseListener() {
								public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
									if (purchases != null && purchases.size() > 0) {
										Purchase purchase = purchases.get(0);
										String id = purchase.getProducts().get(0);
										mIsPremium = id.equalsIgnoreCase(SKU_PREMIUM) &&
												purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
									}

									Log.d("Billing", "Purchase is premium:" + Boolean.toString(mIsPremium));
									// The answer is cached with the current time even when the
									// query returned nothing, which restarts the two-hour window
									// for a non-premium answer.
									updateCache(mContext, mIsPremium);

									if (mOnQueryInventoryFinishedListener != null)
										mOnQueryInventoryFinishedListener.onQueryInventoryFinished(mIsPremium);
								}
							}
					);
				}
				else {
					// Handle any other error codes.
					if (mOnQueryInventoryFinishedListener != null) {
						// A failed setup reports false without changing mIsPremium or the cache.
						mOnQueryInventoryFinishedListener.onQueryInventoryFinished(false);
					}
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	/**
	 * Writes both keys together so getFromCache finds a value along with its check time; apply
	 * saves them asynchronously.
	 */
	private void updateCache(Context context, boolean mIsPremium) {
		if (context == null)
			return;

		Log.d("Billing", "updateCache");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isPremium", mIsPremium);
		editor.putLong("isPremium_lastCheck", new Date().getTime());
		editor.apply();
	}

	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

	}

	/**
	 * Ends only the most recently built client, and only when it is connected.
	 */
	public void dispose() {
		try {
			if (billingClient != null && billingClient.isReady()) {
				Log.d("Billing", "BillingClient can only be used once -- closing connection");
				billingClient.endConnection();
			}
		} catch (Exception ex) {
			Log.e("Billing Dispose", ex.toString());
		}
	}

	/**
	 * The client connects through mContext while the purchase screen opens on activity. If setup
	 * fails and the activity is not finishing, the inventory listener receives false.
	 */
	public void initBillingAndStartPurchase(Activity activity) {
		if (activity == null)
			return;

		try {
			billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						// The BillingClient is ready. You can query purchases here.
						ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
								QueryProductDetailsParams.Product.newBuilder()
										.setProductId(SKU_PREMIUM)
										.setProductType(BillingClient.ProductType.INAPP)
										.build());
						QueryProductDetailsParams queryProductDetailsParams =
								QueryProductDetailsParams.newBuilder()
										.setProductList(productList)
										.build();
						billingClient.queryProductDetailsAsync(
								queryProductDetailsParams,
								new ProductDetailsResponseListener() {
									public void onProductDetailsResponse(BillingResult billingResult,
																		 List<ProductDetails> productDetailsList) {
										// The product details go on to launchBillingFlow only when
										// their query succeeded.
										if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
											Log.e("Billing", "");
											launchBillingFlow(activity, productDetailsList);
										}
									}
								}
						);
					}
					else {
						if (activity != null && !activity.isFinishing()) {
							// Handle any other error codes.
							if (mOnQueryInventoryFinishedListener != null) {
								mOnQueryInventoryFinishedListener.onQueryInventoryFinished(false);
							}
						}
					}
				}
				@Override
				public void onBillingServiceDisconnected() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the purchase screen for the first product in the list and returns the launch response
	 * code; responseCode starts at OK and is replaced by the launch result.
	 */
	public int launchBillingFlow(Activity activity, List<ProductDetails> productDetailsList) {
		int responseCode = BillingClient.BillingResponseCode.OK;
		try {
			if (!billingClient.isReady()) {
				Log.e("Billing", "launchBillingFlow: BillingClient is not ready");
			}

			ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
					BillingFlowParams.ProductDetailsParams.newBuilder()
							.setProductDetails(productDetailsList.get(0))
							.build());

			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetailsParamsList)
					.build();

			// Launch the billing flow
			BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
			responseCode = billingResult.getResponseCode();

			Log.d("Billing", "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseCode;
	}
}
