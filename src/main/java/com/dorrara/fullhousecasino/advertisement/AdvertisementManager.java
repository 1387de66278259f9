/*
 * Loads and shows rewarded ads from the Google Mobile Ads SDK, keeping one ad per ad unit id, and
 * reports every SDK event to an AdvertisementUpdatesListener as a hand-built JSON string. Calls
 * must follow an order: initialize starts the SDK, and create_and_load only requests an ad after
 * the initialization callback has run. is_loaded tells when a unit is ready, and show then
 * displays it. The shared map moves through three states for each unit: absent, a null placeholder
 * while loading, and a loaded ad. Load failure, show failure and dismissal remove the entry, so a
 * later create_and_load requests a fresh ad.
 */
package com.dorrara.fullhousecasino.advertisement;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.dorrara.fullhousecasino.kernel.Kernel;

import java.util.HashMap;
import java.util.Map;

public class AdvertisementManager {
	private Activity _activity;
	private AdvertisementUpdatesListener _update_listener;
	/**
	 * Set only inside the initialization callback; create_and_load and is_loaded return false
	 * until then.
	 */
	private boolean _is_initialized;
	/**
	 * Value null means a request is in flight, non-null means ready to show, and a missing key
	 * means not requested.
	 */
	private HashMap<String, RewardedAd> _rewarded_ad_list;

	public AdvertisementManager(Activity activity, AdvertisementUpdatesListener updatesListener) {
		_activity = activity;
		_update_listener = updatesListener;
	}

	public void initialize() {
		MobileAds.initialize(_activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				_is_initialized = true;
				// The map is created only here, so it stays null until initialization completes.
				_rewarded_ad_list = new HashMap<String, RewardedAd>();
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("[");

				Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
				// Each adapter adds one object with a trailing comma, for example
				// {"adapter":"X","status":"READY"}, using the state enum's name.
				for (String adapterClass : statusMap.keySet()) {
					strBuilder.append("{\"adapter\":\"").append(adapterClass).append("\",\"status\":\"").append(statusMap.get(adapterClass).getInitializationState()).append("\"},");
				}

				// A length above 1 means at least one object was appended, so the trailing comma
				// is dropped; with no adapters the result is "[]".
				if (strBuilder.length() > 1){
					strBuilder.deleteCharAt(strBuilder.length()-1);
				}
				strBuilder.append("]");

				_update_listener.onInitAdvertisementStatus(strBuilder.toString());
			}
		});
	}

	/**
	 * Returns false only before initialization. It returns true even when the unit already has an
	 * entry, and in that case it sends no new request.
	 */
	public boolean create_and_load(String advertisement_unit_id) {
		if (_is_initialized == false) {
			return false;
		}

		if (_rewarded_ad_list.containsKey(advertisement_unit_id) == false) {
			// The null placeholder makes duplicate calls skip loading and keeps is_loaded false
			// until onAdLoaded replaces it.
			_rewarded_ad_list.put(advertisement_unit_id, null);

			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedAd.load(_activity, advertisement_unit_id, adRequest,
					new RewardedAdLoadCallbackExt(advertisement_unit_id) {
						@Override
						public void onAdLoaded(RewardedAd rewardedAd) {
							super.onAdLoaded(rewardedAd);
							// Ad was loaded.
							_rewarded_ad_list.put(rewardedAd.getAdUnitId(), rewardedAd);

							rewardedAd.setFullScreenContentCallback(
									new FullScreenContentCallbackExt(_advertisement_unit_id) {
										@Override
										public void onAdFailedToShowFullScreenContent(AdError adError) {
											super.onAdFailedToShowFullScreenContent(adError);
											// Called when fullscreen content failed to show.
											StringBuilder strBuilder = new StringBuilder();
											// Builds, for example,
											// {"ad_unit_id":"u","error":"1","domain":"d","message":"m"},
											// with the numeric code written as a quoted string.
											strBuilder.append("{\"ad_unit_id\":\"").append(_advertisement_unit_id).append("\",\"error\":\"").append(adError.getCode()).append("\",\"domain\":\"").append(adError.getDomain()).append("\",\"message\":\"").append(adError.getMessage()).append("\"}");
											Kernel.LogI("ads onAdFailedToShowFullScreenContent : " + strBuilder.toString());
											_update_listener.onAdFailedToShowFullScreenContent(strBuilder.toString());

											// The failed ad is dropped so the unit can be loaded
											// again.
											_rewarded_ad_list.remove(_advertisement_unit_id);
										}

										@Override
										public void onAdShowedFullScreenContent() {
											super.onAdShowedFullScreenContent();
											// Called when ad is shown.
											StringBuilder strBuilder = new StringBuilder();
											strBuilder.append("{\"ad_unit_id\":\"").append(_advertisement_unit_id).append("\"}");
											Kernel.LogI("ads onAdShowedFullScreenContent : " + strBuilder.toString());
											_update_listener.onAdShowFullScreenContent(strBuilder.toString());
										}

										@Override
										public void onAdDismissedFullScreenContent() {
											super.onAdDismissedFullScreenContent();
											// Called when ad is dismissed.
											StringBuilder strBuilder = new StringBuilder();
											strBuilder.append("{\"ad_unit_id\":\"").append(_advertisement_unit_id).append("\"}");
											Kernel.LogI("ads onAdDismissedFullScreenContent : " + strBuilder.toString());
											_update_listener.onAdDismissedFullScreenContent(strBuilder.toString());

											// A dismissed ad is removed so the next
											// create_and_load fetches a new one instead of reusing
											// it.
											_rewarded_ad_list.remove(_advertisement_unit_id);
										}

										@Override
										public void onAdImpression() {
											super.onAdImpression();
											// Called when an impression is recorded for an ad.
											StringBuilder strBuilder = new StringBuilder();
											strBuilder.append("{\"ad_unit_id\":\"").append(_advertisement_unit_id).append("\"}");
											Kernel.LogI("ads onAdImpression : " + strBuilder.toString());
											_update_listener.onAdImpression(strBuilder.toString());
										}
									});

							// onAdLoaded성공시 Reward아이템을 사용자에게 표시할 수 있다.
							StringBuilder strBuilder = new StringBuilder();
							strBuilder.append("{\"ad_unit_id\":\"").append(_advertisement_unit_id).append("\"}");
							// The listener is told only after the full-screen callback is
							// attached, so a show triggered from here reports its events.
							_update_listener.onLoadRewardAd(strBuilder.toString());
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							super.onAdFailedToLoad(loadAdError);
							// Ad failed to load.
							StringBuilder strBuilder = new StringBuilder();
							strBuilder.append("{\"ad_unit_id\":\"").append(_advertisement_unit_id).append("\",\"error\":\"").append(loadAdError.getCode()).append("\",\"domain\":\"").append(loadAdError.getDomain()).append("\",\"message\":\"").append(loadAdError.getMessage()).append("\"}");
							Kernel.LogI("ads onAdFailedToLoad : " + strBuilder.toString());

							// The entry is removed before notifying the listener, so a retry from
							// inside onLoadFailedRewardedAd sends a fresh request instead of being
							// skipped.
							_rewarded_ad_list.remove(_advertisement_unit_id);
							_update_listener.onLoadFailedRewardedAd(strBuilder.toString());
						}
					}
			);
		}
		return true;
	}

	/**
	 * Returns false when the unit is absent or still holds the loading placeholder.
	 */
	public boolean is_loaded(String advertisement_unit_id) {
		if (_is_initialized && _rewarded_ad_list.containsKey(advertisement_unit_id)) {
			return _rewarded_ad_list.get(advertisement_unit_id) != null;
		}
		return false;
	}

	public void show(String advertisement_unit_id) {
		// Does nothing, and notifies nothing, unless a loaded ad exists for the unit.
		if (_rewarded_ad_list.containsKey(advertisement_unit_id) && _rewarded_ad_list.get(advertisement_unit_id) != null) {
			// The entry stays in the map while the ad is showing; only the dismissal or
			// show-failure callback removes it.
			_rewarded_ad_list.get(advertisement_unit_id).show(_activity, new OnUserEarnedRewardListenerExt(advertisement_unit_id) {
				@Override
				public void onUserEarnedReward(final RewardItem rewardItem) {
					StringBuilder strBuilder = new StringBuilder();
					// The amount is quoted, for example
					// {"ad_unit_id":"u","type":"coins","amount":"10"}.
					strBuilder.append("{\"ad_unit_id\":\"").append(_advertisement_unit_id).append("\",\"type\":\"").append(rewardItem.getType()).append("\",\"amount\":\"").append(rewardItem.getAmount()).append("\"}");
					_update_listener.onUserEarnedReward(strBuilder.toString());
				}
			});
		}
	}

	/**
	 * Every callback receives JSON text built in this class; onInitAdvertisementStatus receives an
	 * array, and the others receive a single object.
	 */
	public interface AdvertisementUpdatesListener{
		public void onInitAdvertisementStatus(String status);
		public void onLoadRewardAd(String strJson);
		public void onLoadFailedRewardedAd(String strJson);
		public void onUserEarnedReward(String strJson);
		public void onAdDismissedFullScreenContent(String strJson);
		public void onAdFailedToShowFullScreenContent(String strJson);
		public void onAdImpression(String strJson);
		public void onAdShowFullScreenContent(String strJson);
	}
}
