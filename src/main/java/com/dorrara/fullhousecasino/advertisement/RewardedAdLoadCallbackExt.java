/*
 * Rewarded ad load callback keeping the requested ad unit id for the overriding success and
 * failure handlers.
 */
package com.dorrara.fullhousecasino.advertisement;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdLoadCallbackExt extends RewardedAdLoadCallback {
	protected String _advertisement_unit_id;

	public RewardedAdLoadCallbackExt(String advertisement_unit_id) {
		_advertisement_unit_id = advertisement_unit_id;
	}
}
