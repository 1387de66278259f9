/*
 * Abstract reward listener holding the ad unit id, so the subclass in show can name the unit it
 * rewards.
 */
package com.dorrara.fullhousecasino.advertisement;

import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class OnUserEarnedRewardListenerExt implements OnUserEarnedRewardListener {
	protected String _advertisement_unit_id;

	public OnUserEarnedRewardListenerExt(String advertisement_unit_id) {
		_advertisement_unit_id = advertisement_unit_id;
	}
}
