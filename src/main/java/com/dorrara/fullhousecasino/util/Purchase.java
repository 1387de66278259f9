package com.dorrara.fullhousecasino.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the store reports it: its JSON as it came, and the store's signature of it.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;

	Purchase(String json, String signature) throws JSONException {
		JSONObject object = new JSONObject(json);
		mOriginalJson = json;
		mSignature = signature;
		mSku = object.optString("productId");
		mToken = object.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "Purchase(" + mSku + "): " + mOriginalJson;
	}
}
