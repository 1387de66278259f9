package com.dorrara.fullhousecasino.android_billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles the interaction with the billing library:
 * connecting to the billing service, querying SKUs and purchases,
 * launching the purchase flow and consuming purchases.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
	/**
	 * Static, so setPublicKey changes the key for every instance; signature checks throw until it
	 * is replaced.
	 */
	private static java.lang.String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    public interface  ServiceConnectedListener{
        void onServiceConnected(int resultCode);
    }

    /**
     * A reference to BillingClient
     **/
    private BillingClient mBillingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;

    private final BillingUpdatesListener mBillingUpdatesListener;

    private final Activity mActivity;
	/**
	 * Cached purchases; replaced by successful updates or queries and shrunk as consumes succeed.
	 */
	private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Tokens with a consume in progress or a failed one; a token is removed only on an OK
     * response, so repeats are ignored meanwhile.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * Tokens already given their single retry; only an OK retry response removes one.
     */
    private Set<String> mTokensToBeRetryConsumed;

    /**
     * Sets the app's base64-encoded public key used to verify purchase signatures.
     */
    public void setPublicKey(java.lang.String key)
    {
        BillingManager.BASE_64_ENCODED_PUBLIC_KEY = key;
    }

    /**
     * Billing Client response code; -1 until the billing setup has finished.
     */
    private int mBillingClientResponseCode = -1;

	/**
	 * Connects right away; requests made before setup finishes start their own connection attempt
	 * through executeServiceRequest.
	 */
	public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
		mActivity = activity;
		mBillingUpdatesListener = updatesListener;
		mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        startingSetup();
    }

    /**
	 * Handle a callback that purchases were updated from the Billing library
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

		// The cached list is replaced only on OK; the listener hears every response code,
		// including user cancellation, and must peek or query for the purchase itself.
		if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            mPurchases.clear();
			mPurchases.addAll(purchases);
		}

		mBillingUpdatesListener.onPurchasesResult(billingResult.getResponseCode());
	}

    public void initiatePurchaseFlow(final SkuDetails skuDetails) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails).build();
                // The launch result is not used here; the outcome arrives later through
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });
    }

    /**
     * Starts the connection to the billing service.
     */
    public void startingSetup()
    {
        startServiceConnection(null);
    }

    public Context getContext() { return mActivity;  }

    /**
     * Clean up the connection when your Entry Activity is destroyed.
     */
    public void destroy() {
        // The client is released and nulled only when ready; a client still connecting is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Receives billing service status and purchase updates.
     */
	public interface BillingUpdatesListener {
	    void onBillingServiceStatus(boolean status);
		void onPurchasesUpdated(int purchaseCount);
        void onPurchasesResult(int resultCode);
        void onConsumed(String purchaseToken);
	}

    /**
     * Query SkuDetails by using sku type and a list of productIds.
     * @param itemType, the product type for in-app items SkuDetails query.
     * @param skuList, the product list for in-app items SkuDetails query.
     * @param listener listener to implement to specify what your app should do when results are returned.
     * @see SkuDetailsParams
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult result,
                                                             List<SkuDetails> skuDetailsList) {
                                listener.onSkuDetailsResponse(result, skuDetailsList);
                            }
                        });
            }
        });
    }

    /**
     * Consume the last purchase.
     * @param purchaseToken token of the last purchase.
     */
    public void consumeAsync(final String purchaseToken) {
        // A token already pending, or whose consume failed, is ignored here; a failure hands it to
        // retryConsumeAsync once.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            return;
        }

        mTokensToBeConsumed.add(purchaseToken);

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (int i = 0; i < mPurchases.size(); i++) {
                        // Removes only the first purchase with this token before notifying the
                        // listener, so peekPurchased no longer returns it.
                        if (mPurchases.get(i).getPurchaseToken().equals(purchaseToken))
                        {
                            mPurchases.remove(i);
                            break;
                        }
                    }

                    mBillingUpdatesListener.onConsumed(purchaseToken);

                    mTokensToBeConsumed.remove(purchaseToken);
                }
                else {
                    // Handle error responses:
                    retryConsumeAsync(purchaseToken);
                }
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    /**
     * Consume the last purchase and try it again.
     * @param purchaseToken token of the last purchase.
     */
    public void retryConsumeAsync(final String purchaseToken)
    {
        // Same flow as consumeAsync with one attempt per token; a failed retry is not reported to
        // the listener, and its token stays in the set, so later retries for it return early.
        if (mTokensToBeRetryConsumed == null)
        {
            mTokensToBeRetryConsumed = new HashSet<>();
        }
        else if (mTokensToBeRetryConsumed.contains(purchaseToken))
        {
            return;
        }

        mTokensToBeRetryConsumed.add(purchaseToken);

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (int i = 0; i < mPurchases.size(); i++)
                    {
                        if (mPurchases.get(i).getPurchaseToken().equals(purchaseToken))
                        {
                            mPurchases.remove(i);
                            break;
                        }
                    }

                    mBillingUpdatesListener.onConsumed(purchaseToken);

                    mTokensToBeRetryConsumed.remove(purchaseToken);
                }
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    /**
     * Returns the value Billing Client response code.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Returns true if app is not connected to the service.
     */
    public boolean isServiceDisconnected() {
        return !mIsServiceConnected;
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			// On a failed query, or after destroy, the cached list is kept and its current size
			// reported.
			mBillingUpdatesListener.onPurchasesUpdated(mPurchases.size());
            return;
        }

        // Update the purchases inventory with new list of purchases
        mPurchases.clear();
        mPurchases.addAll(purchases);

		mBillingUpdatesListener.onPurchasesUpdated(mPurchases.size());
    }

    private void handlePurchase(Purchase purchase) {
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()))
            return;

        mPurchases.add(purchase);
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    public boolean areSubscriptionsSupported()
    {
        // Only an OK response counts as supported; any other code, or a null result, gives false.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        if (billingResult == null) {
            return false;
        }

        switch(billingResult.getResponseCode())
        {
            case BillingClient.BillingResponseCode.OK:
                return true;
        }
        return false;
    }

    /**
     * Returns the first cached purchase without removing it, e.g.
     * {"Signature":"s","Purchase":{...}}, with the original JSON embedded unquoted; null when the
     * cache is empty.
     */
    public String peekPurchased() {
        if (mPurchases.size() > 0) {
            String purchases_json = String.format("{\"Signature\":\"%s\",\"Purchase\":%s}", mPurchases.get(0).getSignature(), mPurchases.get(0).getOriginalJson());
            return purchases_json;
        }
        return null;
    }

    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Specify a callback for when the owned purchases have been retrieved and
                // are available to be processed.
                PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {

                    // Passes the results of the queryPurchasesAsync() call on once they have been
                    // retrieved.
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> purchaseHistoryRecordList) {
                        onQueryPurchasesFinished(billingResult, purchaseHistoryRecordList);
                    }
                };

                // Only in-app products are queried; subscriptions never reach the cache.
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        purchasesResponseListener);

            }
        });
    }

    /**
     * Start a service connection to the billing service.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a reconnect, the pending request runs only after success; on failure it is
                // dropped.
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    mBillingUpdatesListener.onBillingServiceStatus(true);
                    if (executeOnSuccess != null)
                        executeOnSuccess.run();
                } else {
                    mIsServiceConnected = false;
                    mBillingUpdatesListener.onBillingServiceStatus(false);
                }

                // Set after the listener and pending request have run, so they still see the
                // previous code (-1 on first setup).
                mBillingClientResponseCode = billingResult.getResponseCode();
            }
            @Override
            public void onBillingServiceDisconnected() {
                // The next request will reconnect through executeServiceRequest.
                mIsServiceConnected = false;
                mBillingUpdatesListener.onBillingServiceStatus(false);
            }
        });
    }

    /**
     * If a connection is already established, run the given runnable.
     * Otherwise, try to connect to the billing service and then run the runnable.
     */
    private void executeServiceRequest(Runnable runnable) {
        // Each request made while disconnected starts its own connection attempt.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect,
            // and call the pending runnable in onBillingSetupFinished().
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Fails fast if the public key was never set.
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            // Fails with an exception, not false, while the key still holds the placeholder text.
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }
}
