/*
 * Full-screen ad callback that stores the ad unit id so overriding handlers can include it in
 * reports.
 */
package com.dorrara.fullhousecasino.advertisement;

import com.google.android.gms.ads.FullScreenContentCallback;

public class FullScreenContentCallbackExt extends FullScreenContentCallback {
	protected String _advertisement_unit_id;

	public FullScreenContentCallbackExt(String advertisement_unit_id) {
		_advertisement_unit_id = advertisement_unit_id;
	}
}
