/*
 * Binds to the store's billing service and keeps its binder in mService, which every later call
 * reads and answers with IABHELPER_NOT_SET_UP while it is null. startAsync and endAsync keep one
 * operation name under the object's lock: queryInventoryAsync and consumeAsync end it on their own
 * worker thread before posting the listener call, while launchPurchaseFlow leaves it open until
 * the activity passes the buy screen's result to handleActivityResult. Every purchase that reaches
 * a listener or the inventory has passed Security.verifyPurchase with mPublicKey through isSigned.
 * dispose sets mDisposed, which deliver, handleActivityResult and the service connection check
 * before calling any listener.
 */
package com.dorrara.fullhousecasino.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.dorrara.fullhousecasino.android_billing.Security;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (version 3) for one-time in-app items: setup,
 * the owned purchases, the buy flow, consumption and item details. Work that reaches the service
 * runs off the UI thread where it may block, and every listener hears back on the UI thread.
 * One asynchronous operation runs at a time; starting another meanwhile throws
 * IabAsyncInProgressException.
 */
public class IabHelper {
	/**
	 * Non-negative codes are the store's own; the negative ones are produced here when the failure
	 * is on the app's side: binder error, malformed bundle, signature mismatch, unsent intent, or
	 * no service.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_NOT_SET_UP = -1008;

	private static final String TAG = "IabHelper";
	/**
	 * One shared result for every way setup can find no service: none installed, a refused bind,
	 * or a null binder.
	 */
	private static final IabResult UNAVAILABLE = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String STORE_PACKAGE = "com.android.vending";

	// Keys of the service's bundles and of the buy flow's result intent.
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Bound to the main looper, so every listener call that deliver posts runs on the UI thread,
	 * whichever thread finished the work.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Once true it stays true; posted listener calls, a late service connection and a pending
	 * purchase result are then all dropped.
	 */
	private boolean mDisposed = false;
	/**
	 * Null until onServiceConnected, and again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConnection;
	/**
	 * Name of the running operation, or null when none runs; read and written only inside the
	 * synchronized startAsync and endAsync.
	 */
	private String mAsyncOperation;
	/**
	 * Set only after the buy intent was obtained, and read by handleActivityResult to recognise
	 * its own result.
	 */
	private int mRequestCode;
	/**
	 * Non-null only while a buy screen is out; handleActivityResult ignores any result while it is
	 * null, such as after a failed launch or dispose.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Thrown when an asynchronous operation starts while another is still running. */
	public static class IabAsyncInProgressException extends RuntimeException {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/**
	 * base64PublicKey is the app's licence key from the store; every purchase is checked against it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		// Keeping the application context puts the bind and the later unbind on the same context,
		// whichever activity built the helper.
		mContext = context.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds to the store's billing service and checks that it supports in-app items. Where no such
	 * service is installed, setup fails with BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Asking the package manager first makes a device without a matching service fail at once,
		// through the same posted path as a refused bind.
		Intent serviceIntent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			setupUnavailable(listener);
			return;
		}

		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that completes after dispose is ignored, and the setup listener is
				// then never called.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				if (mService == null) {
					result = UNAVAILABLE;
				} else {
					try {
						// A non-zero answer is passed on as the result code, so isSuccess is false
						// and the listener sees the store's own reason.
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = response == BILLING_RESPONSE_RESULT_OK
								? new IabResult(response, "Setup successful.")
								: new IabResult(response, "In-app billing version 3 is not supported.");
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
				}
				logDebug("Setup finished: " + result);
				// Called directly: the system runs connection callbacks on the main thread, so no
				// posting is needed here.
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the binder is cleared; later calls answer IABHELPER_NOT_SET_UP until a
				// connection arrives again.
				mService = null;
			}
		};

		if (!mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
			// Dropped so that dispose does not try to unbind a connection that was never bound.
			mServiceConnection = null;
			setupUnavailable(listener);
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, null, listener);
	}

	/**
	 * Lists the owned in-app purchases; one whose signature fails the check is left out. The item
	 * details are not part of the inventory, so querySkuDetails and the extra sku lists change nothing.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			final QueryInventoryFinishedListener listener) {
		// Throws before the thread starts when another operation runs, and the listener is then
		// never called.
		startAsync("queryInventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inventory);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				// A failed query can leave some purchases from earlier pages in the inventory, so
				// the listener gets null instead of a partial list.
				final Inventory finalInventory = result.isSuccess() ? inventory : null;
				// Ended before posting so the listener can start the next operation, such as
				// consumeAsync, without IabAsyncInProgressException.
				endAsync();
				deliver(() -> listener.onQueryInventoryFinished(finalResult, finalInventory));
			}
		}).start();
	}

	/**
	 * Pages through the owned items: for example, a first bundle with two purchases and a
	 * continuation token, then one with a single purchase and no token, gives three checked
	 * purchases and ends the loop. Any page whose code is not OK ends the query with that code.
	 */
	private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		if (mService == null) {
			return new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
		}
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The two lists are paired by index, so a missing list or a length mismatch rejects
			// the whole page.
			if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				if (isSigned(purchaseDataList.get(i), signatureList.get(i))) {
					// Purchase's constructor can throw JSONException on data that isn't JSON,
					// which ends the whole query as IABHELPER_BAD_RESPONSE; the inventory is keyed
					// by sku, so a later purchase of the same sku replaces an earlier one.
					inventory.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
				} else {
					Log.w(TAG, "Purchase signature verification failed, left out: " + purchaseDataList.get(i));
				}
			}
			// A null or empty token means this was the last page.
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Starts the store's buy screen for the sku; its result comes back through the activity's
	 * onActivityResult, which hands it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		// On success the operation stays open until handleActivityResult runs, so the activity
		// must pass the result on or every later asynchronous call throws.
		startAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			if (mService == null) {
				failure = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
			} else {
				// The last argument is the empty developer payload.
				Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
				int response = getResponseCode(buyIntentBundle);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
					logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
					// Stored before the screen starts so that a result arriving for this request
					// code can be matched; a failure to send clears the listener again below.
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
				failure = new IabResult(response, "Unable to buy item.");
			}
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
		}
		// Every failure path ends here: no pending listener, operation closed, and the listener
		// told with a null purchase on the UI thread.
		mPurchaseListener = null;
		endAsync();
		final IabResult result = failure;
		deliver(() -> listener.onIabPurchaseFinished(result, null));
	}

	/**
	 * Takes the buy screen's result: true when requestCode is the pending purchase's, false for any
	 * other request. A purchase whose signature doesn't match the key is refused.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the activity handle results of its other requests itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// Ended before the listener runs so that it may start consumeAsync straight away.
		endAsync();

		IabResult result;
		Purchase purchase = null;
		// Null data is checked before cancellation, so a cancelled screen that returns no data
		// reports IABHELPER_BAD_RESPONSE, not USER_CANCELED.
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		} else {
			// Extras without a response code count as OK, and null extras as
			// IABHELPER_BAD_RESPONSE, through getResponseCode.
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
				// The store's code wins when it is not OK: RESULT_OK with response 7 gives 7,
				// while an unusual result code with response 0 gives IABHELPER_BAD_RESPONSE.
				result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Problem purchasing item.");
			} else if (!isSigned(purchaseData, signature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(purchaseData, signature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase finished: " + result);
		// Called directly on the caller's thread, unlike the posted listener calls, with the
		// disposed check made here instead.
		if (!mDisposed) {
			listener.onIabPurchaseFinished(result, purchase);
		}
		return true;
	}

	/** Consumes the purchase by its token, so that the item can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		startAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					if (mService == null) {
						result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
					} else if (TextUtils.isEmpty(purchase.getToken())) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Can't consume " + purchase.getSku() + ". No token.");
					} else {
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
						// The store's code is passed on unchanged; only 0 counts as success.
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku()
								: "Error consuming sku " + purchase.getSku());
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
				}
				final IabResult finalResult = result;
				endAsync();
				deliver(() -> listener.onConsumeFinished(purchase, finalResult));
			}
		}).start();
	}

	/** The store's detail JSON of the sku; empty when the store has none. */
	public String getSkuDetails(String sku) throws RemoteException, JSONException {
		// An unset helper answers the same empty string as an unknown sku, so the caller can't
		// tell the two apart.
		if (mService == null) {
			return "";
		}
		Bundle query = new Bundle();
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(sku);
		query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		// A null bundle gives IABHELPER_BAD_RESPONSE from getResponseCode, so the loop below is
		// skipped and the empty string returned.
		ArrayList<String> detailsList = details == null ? null : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
		if (getResponseCode(details) == BILLING_RESPONSE_RESULT_OK && detailsList != null) {
			for (String json : detailsList) {
				// Each entry is matched on its productId; an entry that isn't JSON throws
				// JSONException out of this method.
				if (sku.equals(new JSONObject(json).optString("productId"))) {
					return json;
				}
			}
		}
		return "";
	}

	/** Unbinds from the service; listeners of operations still running are not called any more. */
	public void dispose() {
		// Set first, so that calls already posted and a connection still on its way see it.
		mDisposed = true;
		// Only a successful bind left a connection behind to unbind.
		if (mServiceConnection != null) {
			mContext.unbindService(mServiceConnection);
			mServiceConnection = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	private boolean isSigned(String purchaseData, String signature) {
		try {
			// verifyPurchase also answers false for null or empty data or signature, so those
			// purchases are refused too.
			return Security.verifyPurchase(mPublicKey, purchaseData, signature);
		} catch (IOException e) {
			Log.w(TAG, "Can't check the purchase: " + e.getMessage());
			// A key that can't be read counts as a failed check rather than an error for the
			// caller.
			return false;
		}
	}

	/** A bundle without a response code means success, as the service leaves it out then. */
	private int getResponseCode(Bundle bundle) {
		// Used on service bundles and on the buy result's extras alike: for example Integer 0
		// gives 0, Long 6 gives 6, and a String "0" gives IABHELPER_BAD_RESPONSE.
		if (bundle == null) {
			return IABHELPER_BAD_RESPONSE;
		}
		Object code = bundle.get(RESPONSE_CODE);
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
	}

	private void setupUnavailable(final OnIabSetupFinishedListener listener) {
		logDebug("Setup finished: " + UNAVAILABLE);
		// Posted rather than called, so the listener always runs after startSetup has returned.
		deliver(() -> listener.onIabSetupFinished(UNAVAILABLE));
	}

	/** Runs the listener call on the UI thread, unless the helper has been disposed by then. */
	private void deliver(final Runnable listenerCall) {
		// mDisposed is checked when the call runs, not when it is posted, so a dispose in between
		// still stops it.
		mUiHandler.post(() -> {
			if (!mDisposed) {
				listenerCall.run();
			}
		});
	}

	/**
	 * Synchronized because endAsync is called from worker threads while startAsync runs on the
	 * caller's thread.
	 */
	private synchronized void startAsync(String operation) {
		if (mAsyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
		}
		mAsyncOperation = operation;
	}

	private synchronized void endAsync() {
		mAsyncOperation = null;
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
