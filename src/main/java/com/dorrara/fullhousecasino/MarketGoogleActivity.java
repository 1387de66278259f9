/*
 * Runs one Google in-app purchase for a product id passed in the launching intent and reports each
 * outcome to a Unity game object through UnitySendMessage. On a fresh start it builds an IabHelper
 * from the supplied public key, then chained listeners carry setup, inventory query, consuming an
 * already owned copy, the purchase flow and consuming the new purchase. The static mIsInventory
 * flag tells the consume listener whether to relaunch the purchase or finish. Failures go through
 * complain(), which sends didPaymentFailed and finishes; purchase results come back by
 * onActivityResult to the helper.
 */
package com.dorrara.fullhousecasino;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorrara.fullhousecasino.util.IabHelper;
import com.dorrara.fullhousecasino.util.IabResult;
import com.dorrara.fullhousecasino.util.Inventory;
import com.dorrara.fullhousecasino.util.Purchase;
import com.unity3d.player.UnityPlayer;

public class MarketGoogleActivity extends Activity
{
	final String TAG = "GoogleMarket";
	
	/**
	 * These are static, so they outlive a recreated instance and the restored branch of onCreate
	 * still knows which game object to notify.
	 */
	static boolean bShowLog = false;	
	static String szUnityGameObject = "";
	static boolean mIsInventory = false;
	
	boolean mIsPremium = false;
	
	static String InAppItemID = "";	
	static final String SKU_PREMIUM = "premium";
	static final int RC_REQUEST = 10001; // (arbitrary) request code for the purchase flow
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// A saved state means the activity was recreated mid-flow; the purchase is not resumed,
		// failure is reported and the activity closes.
		if (savedInstanceState == null)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				Bundle bundle = intent.getExtras();
				if (bundle != null)
				{
					bShowLog = bundle.getBoolean("BUNDLE_KEY_DEBUG");
					szUnityGameObject = bundle.getString("BUNDLE_KEY_UNITY_GAMEOBJECT");
					InAppItemID = bundle.getString("BUNDLE_KEY_PAYMENT_PRODUCT_ID");
					base64EncodedPublicKey = bundle.getString("BUNDLE_KEY_PUBLIC_KEY");
					if (bShowLog)
						Log.d(TAG, "인앱 아이템 아이디: " +  InAppItemID);
				}
			}
					
			// Rejects a placeholder key or a sample package name before any billing call is made.
			if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
			if (getPackageName().startsWith("com.example")) throw new RuntimeException("Please change the sample's package name! See README.");
			
			// 구글 헬퍼 초기화 및 생성.
			if (bShowLog)
				Log.d(TAG, "헬퍼 생성하기");
			mHelper = new IabHelper(this, base64EncodedPublicKey);
			if (bShowLog)
				Log.d(TAG, "헬퍼 디버그 여부 : " + bShowLog);
			mHelper.enableDebugLogging(bShowLog);
			
			// 헬퍼가 정상적으로 부팅되었는가를 확인.
			// 초기화 성공시에 인벤토리 아이템 쿼리 요청.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
					{
						public void onIabSetupFinished(IabResult result)
						{
							if (bShowLog)
								Log.d(TAG, "헬퍼 생성 성공");
							if (!result.isSuccess())
							{
								complain("헬퍼 생성 실패 : " + result);
								return;
							}
							
							if (bShowLog)
								Log.d(TAG, "인벤토리 쿼리 시작");
							// Inventory is queried only after setup succeeds; the result arrives
							// in mGotInventoryListener.
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					});
		}
		else
		{
			if (!TextUtils.isEmpty(szUnityGameObject)) {
				UnityPlayer.UnitySendMessage(szUnityGameObject, "didPaymentFailed", "");
			}
			onFinish();
		}
				
		if (bShowLog)
			Log.d(TAG, "구글 마켓 액티비티 시작 : " + savedInstanceState);
	}
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (bShowLog)
			Log.d(TAG, "헬퍼 제거");
		if(mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
    
    void onFinish()
    {
    	finish();
    }
    
    /**
     * Created in onCreate, disposed and nulled in onDestroy; onActivityResult drops results while
     * it is null.
     */
    IabHelper mHelper = null;
    String base64EncodedPublicKey = "";

    // Listener that's called when we finish querying the inventory
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
			{
				public void onQueryInventoryFinished(IabResult result, Inventory inventory)
				{
					if (bShowLog)
						Log.d(TAG, "인벤토리 쿼리 완료");
					
					if (result.isFailure())
					{
						complain("인벤토리  쿼리 실패: " + result);
						return;
					}
					else
					{
						if (bShowLog)
							Log.d(TAG, "인벤토리 아이템 쿼리 성공");
					}

					// Do we have the premium upgrade?
					mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
					if (bShowLog)
						Log.d(TAG, "영구성 여부 ? " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
					
					// An owned copy is consumed first with the flag set, so
					// mConsumeFinishedListener launches the purchase afterwards instead of
					// finishing.
					if (inventory.hasPurchase(InAppItemID))
					{
						// 소유한 아이템 목록에 존재하는가?
						// 이미 소유한 아이템은 먼저 소비한 뒤 다시 구매.
						setInventoryItem(true);
						if (bShowLog)
							Log.d(TAG, "인벤토리 아이템 소유중입니다. 소비하고 구매해주세요.");
						mHelper.consumeAsync(inventory.getPurchase(InAppItemID), mConsumeFinishedListener);
					}
					else
					{
						PurchaseFlow(InAppItemID);
					}
				}
			};
			
	public void PurchaseFlow(String itemID)
	{
		if (bShowLog)
			Log.d(TAG, "아이템\t 구매하기 : " + itemID);
		// Clearing the flag makes the consume that follows this purchase finish the activity
		// rather than buy again.
		setInventoryItem(false);
		
		// RC_REQUEST routes the billing result back through onActivityResult to
		// handleActivityResult, which calls mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(this, itemID, RC_REQUEST,mPurchaseFinishedListener);
	}
    
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
			{
				public void onIabPurchaseFinished(IabResult result, Purchase purchase)
				{
					if (bShowLog)
						Log.d(TAG, "아이템 구매 완료: " + result + ", purchase: " + purchase);
					
					if (result.isFailure())
					{
						complain("아이템 구매 실패: " + result);
						return;
					}
					else
					{
						if (bShowLog)
							Log.d(TAG, "아이템 구매 성공");
					}

					// With signature S the payload reads {"Signature":"S", "Purchase":{...}}: the
					// signature is quoted, while the original JSON is inserted unquoted as a
					// nested object.
					String szRet = String.format("{\"Signature\":\"%s\", \"Purchase\":%s}", purchase.getSignature(), purchase.getOriginalJson());
					if (!TextUtils.isEmpty(szUnityGameObject)) {
						UnityPlayer.UnitySendMessage(szUnityGameObject, "didPaymentSuccess", szRet);
					}

					// The requested product is consumed at once and a premium purchase finishes
					// directly; a purchase of any other sku leaves the activity open.
					if (purchase.getSku().equals(InAppItemID))
					{
						// 소비성 아이템을 구매한 경우임. 소비합니다.
						if (bShowLog)
							Log.d(TAG, "소비성 아이템 구매. Starting gas consumption.");
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}
					else if (purchase.getSku().equals(SKU_PREMIUM))
					{
						if (bShowLog)
						{
							Log.d(TAG, "영구성 아이템 구매. Congratulating user.");
							alert("Thank you for upgrading to premium!");
						}
						mIsPremium = true;
						onFinish();
					}
				}
			};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
			{
				public void onConsumeFinished(Purchase purchase, IabResult result)
				{
					if (bShowLog)
						Log.d(TAG, "아이템 소비량 => Purchase: " + purchase + ", result: " + result);
					
					if (result.isSuccess())
					{
						// 소비가 성공적으로 이루어진 경우의 처리.
						if (bShowLog)
							Log.d(TAG, "아이템 소비 성공. Provisioning.");
					}
					else
					{
						complain("아이템 소비 실패: " + result);
						return;
					}

					if (bShowLog)
						Log.d(TAG, "아이템 소비 절차 완료.");
					
					// The consumed purchase's JSON goes to Unity both after clearing an old copy
					// and after consuming the new purchase.
					if (!TextUtils.isEmpty(szUnityGameObject)) {
						UnityPlayer.UnitySendMessage(szUnityGameObject, "didGoogleInAppUseItem", purchase.getOriginalJson());
					}
													
					if (getInventoryItem() == true)
					{
						PurchaseFlow(InAppItemID);
					}
					else
						onFinish();
				}
			};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// With no helper, the result is dropped and super is not called.
		if (mHelper != null)
		{
			if (bShowLog)
				Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			// handleActivityResult returns false for results it does not handle, which then get
			// the default handling.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data))
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
			else
			{
				if (bShowLog)
					Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}
	
	void complain(String message)
	{
		if (bShowLog)
			Log.e(TAG, "결제모듈 에러발생 : " + message);
		
		if (!TextUtils.isEmpty(szUnityGameObject)) {
			UnityPlayer.UnitySendMessage(szUnityGameObject, "didPaymentFailed", message);
		}

		// Each error path ends the activity after notifying Unity.
		onFinish();
	}

    void alert(String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        if (bShowLog)
        	Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
    
	/**
	 * The flag is static, so its value is shared by every instance of this activity.
	 */
	void setInventoryItem(boolean bInventory)
	{
		mIsInventory = bInventory;
	}
	
	boolean getInventoryItem()
	{
		return mIsInventory;
	}
}
