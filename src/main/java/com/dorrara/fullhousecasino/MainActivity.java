/*
 * Bridges a Unity game to Android services. At creation the activity reads launch-intent extras
 * and deep-link query parameters. It then reports device details once a day, registers for GCM
 * push and records its own versionCode. Its public methods cover device identifiers, permissions,
 * alarms, interstitial ads, in-app billing, HTTP requests and update downloads. Results go back
 * asynchronously through UnityPlayer.UnitySendMessage, mostly to the AndroidManager object.
 * Network I/O runs on worker threads, while dialogs, ads and clipboard work are posted to the UI
 * thread. Several getters hand out a stored key or extra once and then clear it.
 */
package com.dorrara.fullhousecasino;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorrara.fullhousecasino.util.IabHelper;
import com.dorrara.fullhousecasino.util.IabResult;
import com.dorrara.fullhousecasino.util.Inventory;
import com.dorrara.fullhousecasino.util.Purchase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate sets the shared state (handle, mActivity, ONCONNECT and the parsed intent values).
 * Entry points that post to handle or read mActivity therefore depend on onCreate having run
 * first.
 */
public class MainActivity extends UnityPlayerActivity
{
	@SuppressLint("HandlerLeak") 
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The launch intent is parsed before procceedNext so that sGameGcm and the reward fields are
    // ready when first asked for. onNewIntent does not repeat this parsing, so a later intent
    // reaches only getGcmType and getFacebookLinkKey, which call getIntent themselves.
    super.onCreate(savedInstanceState);

    Intent gcmIntent = getIntent();
    if(gcmIntent != null)
    {
    	// A launch from a push carries a gameTop extra. It is held until GetGcmState hands it to
    	// the lobby once.
    	if (gcmIntent.hasExtra("gameTop")) {
    		sGameGcm = gcmIntent.getStringExtra("gameTop");
		}
    	
    	// share_key is stored as given, possibly null. The four reward parameters must all be
    	// present and valid to form a reward.
    	Uri uri = gcmIntent.getData();
		if (uri != null) {
			final String URL_QUERY_SHARE_KEY_NAME = "share_key";
			facebookShareEventRewardKey = uri.getQueryParameter(URL_QUERY_SHARE_KEY_NAME);

			final String URL_QUERY_REWARD_KEY_NAME_REWARDNO = "reward_no";
			final String tmpRewardNo = uri.getQueryParameter(URL_QUERY_REWARD_KEY_NAME_REWARDNO);
			// -1 marks a missing or unparsable number, so an explicit value of "-1" is treated the
			// same as a missing one.
			int rewardno = -1;
			if (tmpRewardNo != null && tmpRewardNo.length() > 0) {
				try {
					rewardno = Integer.parseInt(tmpRewardNo);
				} catch (Exception e) {
				}
			}

			final String URL_QUERY_REWARD_KEY_NAME_REWARDTYPE = "reward_type";
			final String tmpRewardType = uri.getQueryParameter(URL_QUERY_REWARD_KEY_NAME_REWARDTYPE);
			byte rewardtype = -1;
			if (tmpRewardType != null && tmpRewardType.length() > 0) {
				try {
					// Byte.parseByte accepts only -128 to 127. A reward_type of "200" therefore
					// fails, leaves -1 and blocks the reward.
					rewardtype = Byte.parseByte(tmpRewardType);
				} catch (Exception e) {
				}
			}

			final String URL_QUERY_REWARD_KEY_NAME_REWARDKEY = "reward_key";
			String rewardKey = uri.getQueryParameter(URL_QUERY_REWARD_KEY_NAME_REWARDKEY);
			// Blank strings become null, so the single null check below covers both absent and
			// empty parameters.
			if (rewardKey == null || rewardKey.length() == 0) {
				rewardKey = null;
			}

			final String URL_QUERY_REWARD_KEY_NAME_REWARDAUTHKEY = "reward_auth_key";
			String rewardAuthKey = uri.getQueryParameter(URL_QUERY_REWARD_KEY_NAME_REWARDAUTHKEY);
			if (rewardAuthKey == null || rewardAuthKey.length() == 0) {
				rewardAuthKey = null;
			}

			// The local rewardKey shadows the field, hence this.rewardKey. Example: reward_no=3,
			// reward_type=1, reward_key=k and reward_auth_key=a yield
			// {"RewardNo":3,"RewardType":1,"RewardKey":"k","RewardAuthKey":"a"}.
			if (rewardno != -1 && rewardtype != -1 && rewardKey != null && rewardAuthKey != null) {
				this.rewardKey = "{\"RewardNo\":" + rewardno + ",\"RewardType\":" + rewardtype + ",\"RewardKey\":\"" + rewardKey + "\",\"RewardAuthKey\":\"" + rewardAuthKey + "\"}";
			}
		}
    } 
    else 
    {
    	// With no intent there is no push context, so the pending lobby target is emptied.
    	sGameGcm = "";
    	Log.i(TAG, "gcmIntent is null !");
    }
    
    // The Handler is created on the main thread. Work posted by testExit, queryPurchase and
    // consumePurchase therefore runs on the main thread.
    handle = new Handler();
  	// 1 means active. ApplicationPause later switches it between 2 (paused) and 1.
  	ONCONNECT = 1;
  	// mActivity must be set before procceedNext, because the GCM registration thread passes it to
  	// GoogleCloudMessaging.
  	mActivity = this;
    // The handler is constructed before it is installed, so its previousHandler field captures the
    // handler already in place and not itself.
    Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler());
    procceedNext();
  }
  
  
  /**
   * Runs start-up work in a fixed order: the daily device report, the Play services check with GCM
   * registration, the versionCode lookup, then any pending push dialog. The Play services result
   * sets isGoogleServiceActive, which initPurchase and consumePurchase check later.
   */
  void procceedNext()
  {
	  Log.d(TAG, "procceedNext()");
	  // DataSend returns at once if it already ran today, and otherwise does its network work on
	  // its own thread, so start-up is not blocked.
	  DataSend();
	  if (isDebug) Log.d(TAG, "\u5360\uc3d9\uc619\u7344\ufffd\u5360\uc3d9\uc619\ufffd\ufffd\u5360\uc3d9\uc619 ID : " + GetDeviceUUIDbySerial());
	  if (isDebug) Log.d(TAG, "RAM SIZE : " + getTotalRamSize());
	  // 구글 서비스를 체크 해준다.
	  if (checkPlayService()) {
		  isGoogleServiceActive = true;
		  // register performs blocking network I/O, so it runs off the main thread. regId stays
		  // null until it completes. On IOException nothing is stored or sent to Unity.
		  new Thread(new Runnable() {
			  public void run() {
				  try {
					  regId = GoogleCloudMessaging.getInstance(mActivity).register(SENDER_ID);
					  // The id is saved together with the current versionCode before Unity
					  // receives it through didNotificationID.
					  storeRegistrationId(mActivity, regId);
					  sendRegistrationIdToBackend();
				  } catch (IOException e) {
					  Log.e(TAG, "GCM register Fail : " + e);
				  }
			  }
		  }).start();
	  } 
	  else 
	  {
		  isGoogleServiceActive =false;
		  if (isDebug) Log.i (TAG, "No valid Google Play Services Apk Found");
	  }
	  try {
		  // myVersion feeds VersionCheck. If the lookup fails it stays 0, so any positive server
		  // version counts as newer.
		  PackageInfo pInfo = this.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
		  myVersion = pInfo.versionCode;
	  } catch (PackageManager.NameNotFoundException e) {
		  e.printStackTrace();
	
	  }
	  
	  // The flag lives in Utils. When it is set at start-up, the pushed title and message are
	  // shown in a dialog now.
	  if(Utils.notificationReceived)
	  {
	  	onNotification();
	  }
  }
  
  public String getNotificationID()
  {
      // Returns null until the background registration thread has stored an id.
      return regId;
  }
	  
  //문자를 클립보드에 복사하기
  public void copyToClipBoard(String p_msg)
  {
  	// The text goes through a field because the runnable reads it later on the UI thread. The
  	// runnable clears the field after copying.
  	logMsg = p_msg;
	mActivity.runOnUiThread(new Runnable() 
	{
		public void run() 
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Copied Text", logMsg);
			clipboard.setPrimaryClip(clip);

			logMsg = "";
		}
	});
  }
  
  public String GetTimeZoneID()
  {
	  // Returns the default zone ID, for example "Asia/Seoul", or an empty string if the lookup
	  // throws.
	  String s = "";
	  try
	  {
		  s = TimeZone.getDefault().getID();
	  }
	  catch(Exception e)
	  {
		  
	  }
	  return s;	  
  }
  
  public boolean HasReadPhoneStatePermission()
  {
	  boolean isPermission = true;
	  
	  // Below Android M, permissions are granted at install, so only M and above need a runtime
	  // check.
	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
	  {
		  int perCheck = ContextCompat.checkSelfPermission (mActivity, Manifest.permission.READ_PHONE_STATE);
		  if(perCheck == PackageManager.PERMISSION_GRANTED)
		  {
			  Log.d(TAG, "HasReadPhoneStatePermission : has READ_PHONE_STATE, AOS >= 5.0"); 
			  isPermission = true;
		  }
		  else
		  {
			  Log.d(TAG, "HasReadPhoneStatePermission : has not READ_PHONE_STATE ...");
			  isPermission = false;
		  }
	  }
	  else
	  {
		  Log.d(TAG, "HasReadPhoneStatePermission : has READ_PHONE_STATE, AOS < 5.0");
		  isPermission = true;
	  }
	  
	  return isPermission;
  }
  
  public void RequestReadPhoneStatePermission()
  {
	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
	  {
		  int perCheck = ContextCompat.checkSelfPermission(mActivity,  Manifest.permission.READ_PHONE_STATE);
		  if(perCheck != PackageManager.PERMISSION_GRANTED)
		  {
			  List<String> permissionList = new ArrayList<String>();			 
			  permissionList.add(Manifest.permission.READ_PHONE_STATE);
			  // Request code 2222 routes the user's answer to the matching branch of
			  // onRequestPermissionsResult, which sends YES or NO to Unity.
			  final int REQUEST_SINGLE_PERMISSION = 2222;
			  ActivityCompat.requestPermissions (mActivity , permissionList.toArray(new String[permissionList.size()]), REQUEST_SINGLE_PERMISSION); 
		  }
		  else
		  {   
			  Log.d(TAG, "RequestReadPhoneStatePermission : has READ_PHONE_STATE");  
			  // If the permission is already granted, Unity gets YES at once and no dialog
			  // appears.
			  UnityPlayer.UnitySendMessage (szUnityGameObject, "OnResponseReadPhoneStatePermission", "YES");
		  }
	  }
	  else
	  {
		  Log.d(TAG, "RequestReadPhoneStatePermission : has READ_PHONE_STATE");  
		  UnityPlayer.UnitySendMessage (szUnityGameObject, "OnResponseReadPhoneStatePermission", "YES");
	  }
  }
  
  // 전면 광고
  public void initIntertitialAD(){
	  // requestAdRequestInterstitial has an empty body, so this call has no effect.
	  requestAdRequestInterstitial();  
  }

  private void requestAdRequestInterstitial(){
  }

  /**
   * Builds a fresh interstitial on every call, so nothing is preloaded. The listener shows the ad
   * as soon as loading succeeds, and reports success, failure and close back to Unity.
   */
  public void showIntertitialAd1(){
	  Log.d("IntertitialAd Init", "IntertitialAd showIntertitialAd1");  	    
	  mIntertitialAdEvent = new InterstitialAd(this);
	  runOnUiThread(new Runnable(){
		  @Override
		  public void run() 
		  {     Log.d("IntertitialAd Init", "IntertitialAd Init");
			  
			  mIntertitialAdEvent.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			  mIntertitialAdEvent.setAdListener(new AdListener() 
			  { 
				  @Override 
				  public void onAdLoaded() 
				  { 
					  if (mIntertitialAdEvent.isLoaded())
					  { 
						  UnityPlayer.UnitySendMessage (szUnityGameObject, "IntertitialADLoader","Success");   
						  Log.d("IntertitialAd Init", "IntertitialAd isLoaded Complete11111");  	
						  // Records which entry point showed the ad, so the reward message sent on
						  // close names showIntertitialAD1.
						  AdEventKey = "showIntertitialAD1";
						  mIntertitialAdEvent.show();
						  
					  } 
				  }

				  @Override 
				  public void onAdFailedToLoad(int error) {

					  // On a load failure Unity gets Failed1. No reward follows, because the ad
					  // never opens or closes.
					  UnityPlayer.UnitySendMessage (szUnityGameObject, "IntertitialADLoader","Failed1");   
					  
				  } 
				  
				  @Override 
				  public void onAdOpened() {
					  
				  } 
				  
				  @Override 
				  public void onAdClosed() { 
					  
					  // Closing the ad is what triggers the reward message.
					  IntertitialAdReward();
				  } 
			  });
			  
			  Log.d("IntertitialAd Init", "IntertitialAd AdRequest");   
			  mIntertitialAdEvent.loadAd(new AdRequest.Builder().build());
		  }
	  });
  }
  
  /**
   * Same flow as showIntertitialAd1, but it tags showIntertitialAD2 and reports load failure as
   * Failed2.
   */
  public void showIntertitialAd2(){
	  Log.d("IntertitialAd Init", "IntertitialAd showIntertitialAd1");  	    
	  mIntertitialAdEvent = new InterstitialAd(this);
	  runOnUiThread(new Runnable(){
		  @Override
		  public void run() 
		  {     Log.d("IntertitialAd Init", "IntertitialAd Init");
			  
			  mIntertitialAdEvent.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			  mIntertitialAdEvent.setAdListener(new AdListener() 
			  { 
				  @Override 
				  public void onAdLoaded() 
				  { 
					  if (mIntertitialAdEvent.isLoaded())
					  { 
						  UnityPlayer.UnitySendMessage (szUnityGameObject, "IntertitialADLoader","Success");   
						  Log.d("IntertitialAd Init", "IntertitialAd isLoaded Complete2222");  	
						  AdEventKey = "showIntertitialAD2";
						  mIntertitialAdEvent.show();
						  
					  } 
				  }

				  @Override 
				  public void onAdFailedToLoad(int error) {

					  UnityPlayer.UnitySendMessage (szUnityGameObject, "IntertitialADLoader","Failed2");   
					  
				  } 
				  
				  @Override 
				  public void onAdOpened() {
					  
				  } 
				  
				  @Override 
				  public void onAdClosed() { 
					  
					  IntertitialAdReward();
				  } 
			  });
			  
			  Log.d("IntertitialAd Init", "IntertitialAd AdRequest");
			  mIntertitialAdEvent.loadAd(new AdRequest.Builder().build());
		  }
	  });
  }
  
  /**
   * Sends the tag recorded at show time and then resets it. A close without a new show would
   * therefore report "none".
   */
  public void IntertitialAdReward() {
	  Log.d("IntertitialAd Init", "IntertitialAd reward Complete555555");   
	  UnityPlayer.UnitySendMessage (szUnityGameObject, "inititialAdReward", AdEventKey);
	  AdEventKey = "none";
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
  {
	  if (isDebug) Log.d(TAG, "onRequestPermissionsResult : " + requestCode + " grants.count = " + grantResults.length + " permissions.count = " + permissions.length);
	  
	  // For request 1111, the first denied permission opens the blocking exit dialog. The break
	  // stops the scan there.
	  if(requestCode == 1111)
	  {
		  for(int i = 0; i< grantResults.length; i++) 
		  {
			  if(grantResults[i] == PackageManager.PERMISSION_GRANTED) 	{
				  if (isDebug) Log.d(TAG, permissions[i] + " PERMISSION_GRANTED");
			  } else {
				  if (isDebug) Log.d(TAG, permissions[i] + " PERMISSION_DENIED");
				  ShowPermissionDeniedAlertAndExit();
				  break;
			  }
		  }
		  return;
	  }
	  else if(requestCode == 2222)
	  {
		  // For 2222, the first granted READ_PHONE_STATE entry answers YES and returns. A
		  // cancelled request leaves the arrays empty; that case, like any denial, falls through
		  // to NO.
		  for(int i = 0; i< grantResults.length; i++) 
		  {
			  if(grantResults[i] == PackageManager.PERMISSION_GRANTED && permissions[i].compareTo(Manifest.permission.READ_PHONE_STATE) == 0) {
				  Log.d(TAG, "2222 1111 " + i + " " + permissions[i] + " PERMISSION_GRANTED");	
				  UnityPlayer.UnitySendMessage (szUnityGameObject, "OnResponseReadPhoneStatePermission", "YES");
				  return;
			  } else {
				  Log.d(TAG, "2222 2222 " + i + " " + permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " PERMISSION_GRANTED" : " PERMISSION_DENIED") );
			  }
		  }
		  Log.d(TAG, "OnResponseReadPhoneStatePermission send NO");
		  UnityPlayer.UnitySendMessage (szUnityGameObject, "OnResponseReadPhoneStatePermission", "NO");
		  
		  return;
	  }   
  }
  
  Handler handle;
  String testString;
  /**
   * testString is never assigned in this class. Ten seconds after this call, replace throws
   * NullPointerException on the main thread, and TopExceptionHandler receives it.
   */
  public void testExit()
  {
	  handle.postDelayed(new Runnable() {
		 
		@Override
		public void run() {
			testString.replace("452345", "345234");
		}
	}, 10000);
  }
  public void exitGame(){
	  // Killing its own process ends the app at once, without onDestroy. The end-of-session post
	  // from setEndPostWord is not sent on this path.
	  android.os.Process.killProcess(android.os.Process.myPid());
	  System.exit(10);
  }
  
  
	public final static String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public final static String TAG = "FullHouseCasino";
	/**
	 * Gates most verbose logging and IabHelper debug output. It is true until initDorrara sets it.
	 */
	private boolean isDebug = true;
	
	/**
	 * Name of the Unity object that receives most callbacks. The version, download and lobby
	 * callbacks go to other objects.
	 */
	private String szUnityGameObject = "AndroidManager";
	/**
	 * 0 before onCreate, 1 while active, 2 while paused (see ApplicationPause).
	 */
	public static int ONCONNECT = 0;	// 접속상태 체크
	private static int myVersion = 0;// versionCode 값
	/**
	 * Set by VersionCheck. doThreadFileDownload appends it to the download URL, so VersionCheck
	 * has to run first, or the file requested is "0.apk".
	 */
	private static int updateVersion = 0;//조회
	private static String deviceInfoUrl = "http://api.casino.example/api/etc/casinodeviceinfoset.asp";
	public static long ONE_DAY_TICK = 86400000;	 // 24시 * 60분 * 60초 * 1000 = One Day Tick	
	
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	String sMessage = null;

	/**
	 * Static, so it outlives a single activity instance within the process. It holds the last GCM
	 * id from the registration thread.
	 */
	public static String regId = null;

	public Activity mActivity = null;
	public int iVersion = 0;

	/**
	 * Cached push preference, refreshed from the myPref file by isPushAlram and setPushAlram.
	 */
	public static boolean isAlram;// 알람설정 여부에 따른 푸쉬여부

	boolean isGoogleServiceActive = false;
	
	public static String szDeviceId = "";
	/**
	 * Null until the first GetDeviceUUIDbySerial call, which computes the value and caches it for
	 * the rest of the process.
	 */
	public static String szDeviceIdbySerial = null;
	
	/**
	 * Pending lobby target from a push launch. GetGcmState consumes it.
	 */
	public static String sGameGcm = "";
	
	/**
	 * One-shot values filled from the deep link and cleared by their getters.
	 */
	String facebookShareEventRewardKey = null;
	String rewardKey = null;
	
	InterstitialAd mIntertitialAdEvent;
	/**
	 * "none" when no interstitial is pending, otherwise the tag sent with the reward.
	 */
	public String AdEventKey = "none";
	
public static String sLoale = "";

public URI deviceInfoUri = null;
	/**
	 * URL and JSON body stored by setEndPostWord and posted from onDestroy.
	 */
	String endPostWord = null;
	String endPostWordParam = null;
	
	String sendUrlPostDataUrl = null;
	String sendUrlPostParam = null;
	
	String sendUrlGetDataUrl = null;
	
	String logMsg;
	SharedPreferences prefs;
	Purchase gasPurchase;
	
	
	@Override
	protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls in getGcmType and getFacebookLinkKey see this
        // intent instead of the original launch intent.
        setIntent(intent);
        super.onNewIntent(intent);
    }


	//==================================================
	// 단말기 정보 보내기 시작 ///////
	public void DataSend()
	{
		// The marker is only the day of year. Example: a report on 14 February stores 45. Any
		// later start whose day of year is 45 skips the report, even a start in a different year.
		SharedPreferences pref = getSharedPreferences("deviceInfo",  0);
		int deviceSetDate = pref.getInt("deviceInfoSendInt", 0);
		int todayInt = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

		if (deviceSetDate == todayInt)
		{
			//오늘 이미 전달 됨
			return;
		}
		
		try{
			deviceInfoUri = new URI(deviceInfoUrl);
			// Memory, screen and HTTP work happen on this thread. The day marker is written after
			// the attempt.
			final Thread deviceInfo = new Thread()
			{
				@SuppressLint("NewApi")
				public void run()
				{
					try{
						//메모리 정보 가져온 후 값을 셋팅.
						ActivityManager actManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
					    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
					    actManager.getMemoryInfo(memInfo);
					    long totalRamValue = 0;
					    // totalMem exists only from Jelly Bean on. Older devices report 0 here.
					    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
					        totalRamValue = memInfo.totalMem;
					   
					    
					    // 화면 사이즈 가져오기
					    DisplayMetrics displayMetrics = new DisplayMetrics();
					    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					    int deviceWidth = displayMetrics.widthPixels;
					    int deviceHeight = displayMetrics.heightPixels;
					     
					    URL connectURL = new URL(deviceInfoUrl);
					    URLConnection urlConn = connectURL.openConnection();
					    
					    
					    HttpURLConnection hurlc = (HttpURLConnection)urlConn; 
					    hurlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					    hurlc.setRequestMethod("POST");
					    hurlc.setDoOutput(true); 
					    hurlc.setDoInput(true); 
					    hurlc.setUseCaches(false); 
					    hurlc.setDefaultUseCaches(false);
					    String cpu = "";
					    // Before Lollipop the single CPU_ABI is used. From Lollipop on, the first
					    // entry of SUPPORTED_ABIS is used, which is the most preferred ABI.
					    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					    {
						    cpu = Build.CPU_ABI;
					    }
					    else
					    {
						    cpu =  Build.SUPPORTED_ABIS[0];
					    }
					    
					    // Form body concatenated as-is, for example
					    // phoneUUID=<id>&androidVer=28&cpuInfo=arm64-v8a-<model>&totMemInfo=...&displayInfo=1080X2220.
					    String param = "phoneUUID="+GetDeviceUUIDbySerial()+
					    		"&androidVer="+Build.VERSION.SDK_INT+
					    		"&cpuInfo="+cpu+"-"+ Build.MODEL+
					    		"&totMemInfo="+totalRamValue+
					    		"&usableMemInfo="+memInfo.availMem+
					    		"&displayInfo="+deviceWidth+"X"+deviceHeight;
					    
					    OutputStream opstrm = hurlc.getOutputStream();
					    opstrm.write(param.getBytes());
					    opstrm.flush();
					    opstrm.close();
									
					    String result = "";
						String buffer = "";
					    
					    // The response is read in full but only logged. Its content does not
					    // affect anything.
					    BufferedReader in = new BufferedReader(new InputStreamReader(hurlc.getInputStream()));
					    while ((buffer = in.readLine()) != null)
					    {
					        result += buffer;
					    }
						
					    in.close();
					    Log.i(TAG, "HTTP Entiry : " + result);
					} catch (Exception e)
					{
						Log.e(TAG, "device send Fail : " + e);
					}

					// Written even when the send threw, so a failed attempt is not retried until
					// the day number changes.
					SharedPreferences pref = getSharedPreferences("deviceInfo",  0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("deviceInfoSendInt", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
					editor.commit();
				}
			};
			deviceInfo.start();
		}
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * Only stores the URL and the body. onDestroy posts them if the URL is non-empty.
	 */
	public void setEndPostWord(String url,String p_paramJson)
	{
		endPostWord = url;
		endPostWordParam = p_paramJson;
		
		Log.d(TAG,"setEndPostWord Url : " +endPostWord);
	}
	
	/**
	 * Sends a POST on a new thread and returns at once. The response and any failure are only
	 * logged, and nothing is reported to Unity.
	 */
	public void sendUrlPostData(String url,String p_paramJson)
	{
		try
		{
			sendUrlPostDataUrl = url;
			sendUrlPostParam = p_paramJson;

			Log.d(TAG,"sendUrlPostData Url : " +sendUrlPostDataUrl);


			final Thread sendUrlPostDataThread = new Thread()
			{
				@Override
				public void run()
				{
					try{

						// Invalid JSON throws here and is caught below, so no request is sent. The
						// key=value string built from the keys is only assembled; it is never
						// sent.
						JSONObject data = new JSONObject(p_paramJson);

						Iterator <?> keys = data.keys();
						String param = "";
						boolean isFirstParam = true;
						while( keys.hasNext() ){

							String key = (String)keys.next();

							if(isFirstParam == false)
							{
								param += "&";
							}
							param += key + "=" + data.getString(key) ;
							isFirstParam = false;
						}

						Log.d(TAG,"sendUrlPostData p_paramJson : " + p_paramJson);

						URL targetURL = new URL(url);
						URLConnection urlConn = targetURL.openConnection();

						HttpURLConnection hurlc = (HttpURLConnection)urlConn; 
						hurlc.setRequestProperty("Content-Type", "application/json"); 	

						hurlc.setRequestMethod("POST");
						hurlc.setDoOutput(true); 
						hurlc.setDoInput(true); 
						hurlc.setUseCaches(false); 
						hurlc.setDefaultUseCaches(false);

						OutputStream opstrm = hurlc.getOutputStream();
						// The body is the original JSON text, which matches the application/json
						// content type set above.
						opstrm.write(p_paramJson.getBytes());
						opstrm.flush();
						opstrm.close();

						String result = "";
						String buffer = "";

						BufferedReader in = new BufferedReader(new InputStreamReader(hurlc.getInputStream()));
						while ((buffer = in.readLine()) != null)
						{
							result += buffer;
						}
						in.close();
						Log.i(TAG, "HTTP Entiry : " + result);
					} catch (Exception e)
					{
						Log.e(TAG, "sendUrlPostData Fail : " + e);
					}
				}
			};
			sendUrlPostDataThread.start();
		}
		catch (Exception e) 
		{

		}
	}
	
	/**
	 * Performs a GET on a new thread and returns at once. The response body and any failure are
	 * only logged.
	 */
	public void sendUrlGetData(String url)
	{
		try
		{
			sendUrlGetDataUrl = url;
			
			Log.d(TAG,"sendUrlGetData Url : " +sendUrlGetDataUrl);
			
			final Thread sendUrlPostDataThread = new Thread()
			{
				public void run()
				{
					try{
						
						URL targetURL = new URL(url);
					    URLConnection urlConn = targetURL.openConnection();

					    HttpURLConnection hurlc = (HttpURLConnection)urlConn; 
					    hurlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 	
		    
					    hurlc.setRequestMethod("GET");
					    hurlc.setDoOutput(true); 
					    hurlc.setDoInput(true); 
					    hurlc.setUseCaches(false); 
					    hurlc.setDefaultUseCaches(false);
											
					    String result = "";
						String buffer = "";
					    
					    BufferedReader in = new BufferedReader(new InputStreamReader(hurlc.getInputStream()));
					    while ((buffer = in.readLine()) != null)
					    {
					        result += buffer;
					    }
					    in.close();
					    Log.i(TAG, "HTTP Entiry : " + result);
					} catch (Exception e)
					{
						Log.e(TAG, "sendUrlGetData Fail : " + e);
					}
				}
			};
			sendUrlPostDataThread.start();
		}
		catch (Exception e) 
		{
			
		}
	}

	  /**
	   * Joins the lines with no separators, so "a\nb" becomes "ab". The stream is closed before
	   * returning.
	   */
	  private String convertStreamToString(InputStream is)
	    throws Exception {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	      sb.append(line);
	    }
	    is.close();
	    return sb.toString();
	  }
	// 단말기 정보 보내기  끝///////
	//==================================================
	
	public boolean isPushAlram()//푸쉬 알람여부 가져오기
	{
		// Defaults to true when the preference has never been written.
		SharedPreferences mPref = getSharedPreferences("myPref", 0);
		isAlram = mPref.getBoolean("isPush", true);

		return isAlram;
	}
	
	public void setPushAlram(boolean p_isAlram)//푸쉬 알람여부 설정하기
	{
		isAlram = p_isAlram;
		SharedPreferences mPref = getSharedPreferences("myPref", 0);
		SharedPreferences.Editor e = mPref.edit();
		e.putBoolean("isPush", isAlram);
		e.commit();
	}
	
	/**
	 * Lets the caller switch debug logging. It has to run before initPurchase for the billing
	 * helper to pick up the value.
	 */
	void initDorrara(boolean p_isDebug)
	{
		isDebug = p_isDebug;

		if (isDebug) Log.d(TAG, "initDorrara : " + isDebug);
	}

	private void sendRegistrationIdToBackend()
	{
		// Passes the GCM id to Unity's didNotificationID. Until registration succeeds, this is
		// never called.
		UnityPlayer.UnitySendMessage(szUnityGameObject, "didNotificationID", regId);
	}

	
	/**
	 * Saves the id next to the app versionCode in the GCM preferences file, using commit, which
	 * writes synchronously.
	 */
	private void storeRegistrationId(Context context, String regId) 
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		if (isDebug) Log.i(TAG, "Saving regId on app version : " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	
	private int getAppVersion(Context context) 
	{
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			throw new RuntimeException("Could not get package name : " + e);
		}
	}
	
	/**
	 * Uses a file named by the class simple name ("MainActivity"), separate from the deviceInfo
	 * and myPref files.
	 */
	private SharedPreferences getGCMPreferences(Context context) 
	{
		return getSharedPreferences(MainActivity.class.getSimpleName(),Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Returns true only for ConnectionResult.SUCCESS. Any other status, or an exception, gives
	 * false, and no resolution dialog is shown.
	 */
	private boolean checkPlayService() 
	{
		boolean bRet = false;

		try
		{
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable (this);
			Log.i(TAG, "checkPlayService resultCode "+resultCode);
			if (resultCode == ConnectionResult.SUCCESS) 
			{
				bRet = true;
			}
		} 
		catch(Exception e)
		{
			Log.i(TAG, "checkPlayService exception "+e);
		}
		return bRet;
	}
	
	@SuppressLint("Wakelock")
	public void onNotification() 
	{
		// Cleared first, so the dialog is not raised again for the same notification.
		Utils.notificationReceived = false;

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The bright-screen lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. It is acquired
		// without a timeout and is held until the dialog is dismissed.
		final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wl.acquire();        
		
		AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
		mAlert.setCancelable(true);
		
		mAlert.setTitle(Utils.notiTitle);
		mAlert.setMessage(Utils.notiMsg);

	
	    mAlert.setPositiveButton(
	    		"Yes",  
	            new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialog, int id)
	                {     
	                	dialog.dismiss();
	                }
	            }
	        ); 
	    mAlert.setNegativeButton(
	    		"No",  
	            new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialog, int id)
	                {     
	                	dialog.dismiss();
	                }
	            }
	        ); 
	    // Both buttons and a back-press cancel dismiss the dialog, and each dismissal releases the
	    // lock here.
	    mAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	public void onDismiss(DialogInterface dialog)
	    	{
	    		wl.release();
	    	}
	    });
	    mAlert.show();
	}
	
	 @Override
	 public void onDestroy()
	 {
	    super.onDestroy();

	   
  		// Fires the end-of-session POST. Its worker thread can keep running after the activity is
  		// destroyed.
  		if(endPostWord != null && !endPostWord.isEmpty())				
		{
			sendUrlPostData(endPostWord, endPostWordParam);
		}
	    
	    // dispose can throw while an async billing call is in progress. The helper reference is
	    // dropped either way.
	    if (mHelper!= null) {
	    	
			try {
				mHelper.dispose(); 
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
		mHelper = null;
		
	}
	
	 @Override
	  public void onResume() {
	    super.onResume();
	  }
	  
	  @Override
	  public void onPause()
	  {
	    super.onPause();
	  
	  }
	  
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
		  if (isDebug) Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// 구글 결제 응답 처리 
		  if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);

	      super.onActivityResult(requestCode, resultCode, data);
	  }
	  
	  AlertDialog.Builder mPermissionAlert = null;
	  
	  public void ShowPermissionDeniedAlertAndExit()
	  {
		  // The builder stays non-null after the first call, so later calls do nothing for this
		  // activity instance.
		  if(mPermissionAlert == null)
		  {
			  if (isDebug) Log.d(TAG, "MainActivity::ShowPermissionDeniedAlertAndExit()");
			  mPermissionAlert = new AlertDialog.Builder(this);
			  mPermissionAlert.setCancelable(false);
			  
			  String sTitle = "Full House Casino";
			  String sMessage = "You need to set app authority option.\nPlease go to 'Application Manager>Full House Casino',\nand change all the 'Permissions' to 'ON'.";
			  String sOK = "OK";
	
			  // Devices with country TW, HK or CN get the Chinese title and message; every other
			  // country keeps the English text.
			  String s = mActivity.getResources().getConfiguration().locale.getCountry();
			  
			  switch(s)
			  {
			  case "TW":
			  case "HK":
			  case "CN":
					sTitle = "富豪娛樂城";
					sMessage = "需要設置應用程式權限，\n進入 '應用程式管理>富豪娛樂城'，\n請把所有的‘許可’設置成‘開啟’。";
					sOK = "確認";
					break;
			  }
			  mPermissionAlert.setTitle(sTitle);
			  mPermissionAlert.setMessage(sMessage);
	
			  mPermissionAlert.setPositiveButton(sOK,  
					  new DialogInterface.OnClickListener() { 
						  public void onClick(DialogInterface dialog, int id) {     
							  dialog.dismiss();
							  // The dialog cannot be cancelled, so OK is the only way out, and it
							  // finishes the activity.
							  mActivity.finish();
						  }
					  }
					  ); 
			  mPermissionAlert.show();
		  }
		  }
		  
	  /**
	   * Computes the value only when READ_PHONE_STATE is usable (below M, or granted) and then
	   * caches it. Otherwise it returns the current value, initially empty.
	   */
	  public String GetDeviceUUID()
	  {
	      if(szDeviceId == "" && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission (mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED))
	      {
	             TelephonyManager tm = (TelephonyManager)  mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	                  
	             final String tmDevice, tmSerial, androidId;
	 
	             // "" + null gives "null", so a missing device id or SIM serial still hashes to a
	             // fixed value.
	             tmDevice = "" + tm.getDeviceId();
	             tmSerial = "" + tm.getSimSerialNumber();
	             
	             androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);

	             // The high 64 bits come from the androidId hash. The low 64 bits hold the
	             // device-id hash shifted into the upper half, OR'd with the SIM-serial hash.
	             UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	             szDeviceId = deviceUuid.toString();
	      }

		  return szDeviceId;
	  }
	  
	  //안드로이드 아이디
	  public String getANDROIDID()
	  {
		  String s = "getANDROIDID_error";
		  try
		  {
			  String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			  // The value is wrapped in the same marker on both sides: id "abc" becomes
			  // "!@#$%^abc!@#$%^". If reading it throws, getANDROIDID_error is returned.
			  s = "!@#$%^" + androidId + "!@#$%^";
		  }
		  catch (Exception e)
		  {
		  }
		  
		  return s;
	  }
	  
	  //시리얼
	  public String getSerial()
	  {
		  String s = "getSerial_error";
		  try
		  {
			  String serial = "" +  Build.SERIAL;
			  // Build.SERIAL is wrapped with the same marker. Newer Android versions may report an
			  // unknown placeholder here.
			  s = "!@#$%^" + serial + "!@#$%^";
		  }
		  catch (Exception e)
		  {
		  }
		  
		  return s;
	  }
	  
	  public String getSerialWithOutPermission()
	  {
		   // There is no permission check or catch. Build.getSerial needs API 26 and
		   // READ_PHONE_STATE, and its SecurityException reaches the caller.
		   return Build.getSerial();
	  }
	 
	  //시리얼
	  public String getSerialByFunc()
	  {
		  // Returns the real serial only when the permission is granted and the call succeeds.
		  // Otherwise it returns one of the two marker strings.
		  String s = "getSerialByFunc_hasno_permission";
		  if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ) 
		  {
			  s = "getSerialByFunc_error";
			  try
			  {
				  String serial = Build.getSerial();
				  s = serial;
			  }
			  catch (Exception e)
			  {
			  }
		  }

		  return s;
	  }
	  
	  //IMEI 값 반환 
	  public String GetImei()
	  {
		  String s;
		  try
		  {
			  TelephonyManager tm = (TelephonyManager)  mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			  s = "";
			  // TelephonyManager.getImei exists from Android O. Older versions use getDeviceId.
			  if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			  	s = tm.getDeviceId();
			  }
			  else{
			  	s = tm.getImei();
			  }
			  
		  }catch (Exception e)
		  {
		    // Errors are returned as text, "GetImei" followed by the exception description,
		    // instead of being thrown.
		    s = "GetImei" + e;
		  }
  
	      return s;
	  }
	  
	  /**
	   * Needs no runtime permission. The result is cached in the static field, and
	   * nameUUIDFromBytes derives an MD5-based UUID, so the same androidId and serial always give
	   * the same id.
	   */
	  public String GetDeviceUUIDbySerial()
	  {
	      if(szDeviceIdbySerial == null)
	      {
	    	  
				String androidId = android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
	            String serial = Build.SERIAL;
	            
				byte[] a = androidId.getBytes();
				byte[] s = serial.getBytes();

	            
				// androidId와 serial 바이트를 번갈아 섞는다. a, s의 길이가 같을 필요는 없다.
				byte[] scrambled = new byte[a.length + s.length];

				int i, j, k;
				// Interleaves the bytes until both arrays are used up. Example: a="ab" and s="xyz"
				// give a,x,b,y,z.
				for (i = 0, j = 0, k = 0; i < scrambled.length;) {
					if (j < a.length) {
						scrambled[i] = a[j];
						i++;
						j++;
					}

					if (k < s.length) {
						scrambled[i] = s[k];
						i++;
						k++;
					}
				}
				
				UUID deviceUuid = UUID.nameUUIDFromBytes(scrambled);
	          
				szDeviceIdbySerial = deviceUuid.toString();
	      }

		  return szDeviceIdbySerial;
	  }
	  
	  
	  public String GetAndroidApiVersion()
	  {
		  return String.valueOf(Build.VERSION.SDK_INT);
	  }
	  
	  public String GetDeviceCountry()
	  {
		  Locale systemLocale = Locale.getDefault();
		  String strDisplayCountry = systemLocale.getDisplayCountry();
		  String strCountry = systemLocale.getCountry();
		  String strLanguage = systemLocale.getLanguage();

		  // Example for the en_US locale: {"display_country":"United
		  // States","country":"US","language":"en"}. The values are inserted unescaped.
		  return String.format("{\"display_country\":\"%s\",\"country\":\"%s\",\"language\":\"%s\"}", strDisplayCountry, strCountry, strLanguage);
	  }
	  
	  public String GetBundleVersion()
	  {
		  String szRet = "";
		  try 
		  {
		    PackageInfo pi = mActivity.getPackageManager().getPackageInfo (mActivity.getPackageName(), 0);
		    // versionName is the human-readable version, for example "1.2.3". An empty string is
		    // returned if the lookup fails.
		    szRet = pi.versionName;
		  } catch (PackageManager.NameNotFoundException e) { }
		  
		  return szRet;
	  }
	  
	  public void GetGcmState() 
	  {
		  // No pending push target means nothing is sent.
		  if(sGameGcm == null || sGameGcm.isEmpty() == true)
		  {
			  return;
		  }
		  
		  UnityPlayer.UnitySendMessage("CasinoLobby", "OnGCMAutoRoomEnter", sGameGcm);
		  // Cleared after sending, so the lobby receives each target only once.
		  sGameGcm = "";
	  }
	  
	  /**
	   * Returns the push type extra, or "0" when there is no intent or no type extra.
	   */
	  public String getGcmType() 
	  {
		  String tpushType = "0";
		  
		  Intent gcmIntent = getIntent();
		  
		  if(gcmIntent == null) 
		  {
			  return tpushType;
		  }
		  
		  Bundle extras  = gcmIntent.getExtras();
		  
		  if( extras != null && extras.containsKey("type") )
		  {
			  tpushType = gcmIntent.getStringExtra("type");
			  // The extra is removed from the intent, so the next call returns "0" unless a new
			  // intent arrives.
			  gcmIntent.removeExtra("type");
		  }
		  
		  return tpushType;
	  }
	  
	  //intent 가 들어가 있는 것을 사용
	   public String getFacebookLinkKey()
	   {
		  // Re-reads the deep link from the current intent, which onNewIntent may have replaced.
		  // It refreshes the share key and, if all four reward parameters are valid, the reward
		  // JSON.
		  Intent gcmIntent = getIntent();
		  Uri uri = gcmIntent.getData();

		  if (uri != null) {
			final String URL_QUERY_SHARE_KEY_NAME = "share_key";
			facebookShareEventRewardKey = uri.getQueryParameter(URL_QUERY_SHARE_KEY_NAME);
			
			final String URL_QUERY_REWARD_KEY_NAME_REWARDNO = "reward_no";
			final String tmpRewardNo = uri.getQueryParameter(URL_QUERY_REWARD_KEY_NAME_REWARDNO);
			int rewardno = -1;
			if(tmpRewardNo != null && tmpRewardNo.length() > 0) {
				try {
					rewardno = Integer.parseInt(tmpRewardNo);
				} catch(Exception e) {
				}
			}
			
			final String URL_QUERY_REWARD_KEY_NAME_REWARDTYPE = "reward_type";
			final String tmpRewardType = uri.getQueryParameter(URL_QUERY_REWARD_KEY_NAME_REWARDTYPE);
			byte rewardtype = -1;
			if(tmpRewardType != null && tmpRewardType.length() > 0) {
				try {
					rewardtype = Byte.parseByte(tmpRewardType);
				} catch(Exception e) {   
				}
			}
			
			final String URL_QUERY_REWARD_KEY_NAME_REWARDKEY = "reward_key";
			String rewardKey = uri.getQueryParameter(URL_QUERY_REWARD_KEY_NAME_REWARDKEY);
			if(rewardKey == null || rewardKey.length() == 0) {
				rewardKey = null;
			}
			
			final String URL_QUERY_REWARD_KEY_NAME_REWARDAUTHKEY = "reward_auth_key";
			String rewardAuthKey = uri.getQueryParameter(URL_QUERY_REWARD_KEY_NAME_REWARDAUTHKEY);
			if(rewardAuthKey == null || rewardAuthKey.length() == 0) {
				rewardAuthKey = null;
			}
			
			if(rewardno != -1 && rewardtype != -1 && rewardKey != null && rewardAuthKey != null) {
				this.rewardKey = "{\"RewardNo\":" + rewardno + ",\"RewardType\":" + rewardtype + ",\"RewardKey\":\"" + rewardKey + "\",\"RewardAuthKey\":\"" + rewardAuthKey + "\"}";
			}
		  }
		  else {
			  Log.d(TAG,"getFacebookLinkKey intent is null ");
		  }
		  
		  // The local rewardKey is scoped to the block above, so this reads the field. Unlike
		  // getRewardInfo, this method does not clear it.
		  String tRewardKey = rewardKey;
		  if(tRewardKey != null) {
	  		  Log.d(TAG,"getFacebookLinkKey rewardKey "+tRewardKey);
		  }
		  else {
	  		  Log.d(TAG,"getFacebookLinkKey tRewardKey is null ");
			  
		  }
		  
		  // Clearing the data stops the same link from being parsed again on the next call.
		  gcmIntent.setData(null);
		  return tRewardKey;
	   }
		  
	  public void VersionCheck(String _sVersion) 
	  {
		  // Integer.valueOf throws NumberFormatException for non-numeric input, before any message
		  // reaches Unity.
		  updateVersion = Integer.valueOf(_sVersion);//String 값을 Integer로 형변환

		  // Example: myVersion 41 with server "42" sends CheckDown. 42 or lower sends
		  // EqualsVersion.
		  if(myVersion < updateVersion )
		  {
			  if (isDebug) Log.i("Download", "Check Version");
			  UnityPlayer.UnitySendMessage("LoginScene", "CheckDown", "");
		  }
		  else
		  {
			  UnityPlayer.UnitySendMessage("LoginScene", "EqualsVersion", "");
		  }
	  }
	  public void VersionUpdate(String sUrl ) 
	  {	  
	  }
	  
	  public void SetDownload() 
	  {
	  }
	  
	  public String GetOSVersion()
	  {
		   return Build.VERSION.RELEASE;
	  }
	  
	  public String GetDeviceModelName()
	  {
	      return Build.MODEL;
	  }
	  
	  /**
	   * Becomes true once an inventory query callback has run.
	   */
	  public boolean isCanGooglePay()
	  {
		  return _isCanGooglePay;
	  }
	  
	  @SuppressLint("SdCardPath")
	  public void doThreadFileDownload(String strURL)
	  {
		  Thread threadFileDownload = new Thread(new Runnable() 
		  {
            public void run() 
            {          	
        		// The URL is strURL plus updateVersion plus ".apk": strURL "X" with version 42
        		// requests "X42.apk".
        		String sURL = strURL + "" + updateVersion + ".apk";
        		if (isDebug) 
        		{
        			Log.i("download", "strURL : " + sURL);
        		}
        		
        		// Fixed external-storage path. A mkdirs failure is only logged; the
        		// FileOutputStream then fails, and the catch block removes the file.
        		String foldername = "/mnt/sdcard/Fulpot/tmp/";
        		File folder = new File(foldername);

          	  	if( !folder.exists() )
          	  	{
          	  		if( !folder.mkdirs() )
          	  		{
          	  			if (isDebug) Log.i ("Download", "Folder Create Fail");
          	  		}
          	  	}

          	  	String filename = foldername + "Update.apk";
          	  	
          	  	byte[] buf = new byte[1024];
          	  	int n;
          	  	InputStream is = null;
          	  	FileOutputStream fos = null;
          	  	
          	  	try
          	  	{
          	  		URL url = new URL(sURL);
          	  		URLConnection conn = url.openConnection();
          	  		// getContentLength returns -1 when the server sends no length.
          	  		float maxSize = conn.getContentLength(); //다운로드 총 사이즈
          	  		float totalSize = 0;
          	  		
          	  		int tempSize = 0;
          	  		
          	  		is = url.openStream(); //다운로드할 파일이 있는 주소로 연결
          	  		fos = new FileOutputStream(filename);//다운받을 장소에 파일이 생겼다.
          	  		
          	  		while(true) {
          	  			n = is.read(buf);
          	  			totalSize += n;
          	  			
          	  			if (n<0) {
          	  				break;
          	  			} 
          	  			fos.write(buf,0,n);
          	  			// Example: maxSize 2,048,000 with 1,024,000 bytes read gives 50. SetDown
          	  			// is sent only when the integer percentage changes.
          	  			int toSize = (int)((totalSize/maxSize)*100);
          	  			if(tempSize != toSize) {
          	  				tempSize = toSize;
          	  				UnityPlayer.UnitySendMessage("LoginScene", "SetDown", String.valueOf(toSize));
          	  			}

          	  			if (isDebug) Log.i("Download", "Download : " + toSize);
          	  		}
          	  		
					if (isDebug) Log.i("Download", "Download Success");
					fos.close();
					is.close();
					
					// The package is checked before install. An archive with a different package
					// name or signer set, or one that cannot be read, is deleted and never offered
					// to the installer.
					if (!isSignedLikeThisApp(filename)) {
						if (isDebug) Log.i("Download", "Signature mismatch");
						new File(filename).delete();
						return;
					}
					
	    			// Opens the system package installer on the downloaded file.
	    			Intent intent = new Intent(Intent.ACTION_VIEW);
	    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			
	    			intent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
	    			startActivity(intent);
          	  		
          	  	} catch (Exception e) 
          	  	{
          	  		// On any failure the streams are closed and the partial file is deleted. Unity
          	  		// gets no failure message.
          	  		try { if (fos != null) fos.close(); if (is != null) is.close(); } catch (IOException closeFailed) { }
          	  		File deleteFile = new File(filename); 
          	  		deleteFile.delete();
          	  	}           	
            }
          });
		  
		  threadFileDownload.start(); 
		  // The toast appears immediately on the calling thread while the download continues in
		  // the background.
		  Toast.makeText(mActivity, "\u5360\uc3d9\uc619\u5360\uc3d9\uc619\u71c1\uc0b3\ufffd\ufffd\u5360\uc3d9\uc619\u5360\ufffd \u5360\uc36c\ufffd\uc1fd\uc619\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc369\ufffd\uba8c\uc619\u5360\uc3d9\uc619\u5360\ufffd.", Toast.LENGTH_SHORT).show(); 
	  }
	  
	  /**
	   * Returns true only if the archive declares this app's package name and its signer set
	   * equals the installed app's. Any exception counts as false.
	   */
	  private boolean isSignedLikeThisApp(String apkPath)
	  {
		  try {
			  PackageManager pm = getPackageManager();
			  PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			  if (archive == null || archive.signatures == null || archive.signatures.length == 0
					  || !getPackageName().equals(archive.packageName)) {
				  return false;
			  }
			  PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			  if (own.signatures == null || own.signatures.length == 0) {
				  return false;
			  }
			  // Comparing sets ignores order and duplicates, but both sides must contain exactly
			  // the same signatures.
			  return new HashSet<Signature>(Arrays.asList(own.signatures))
					  .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		  } catch (Exception e) {
			  return false;
		  }
	  }
	  
	  void nativeApkDownloadComplete()
	  {
		  Toast.makeText(mActivity, "\u5360\uc36c\ufffd\uc1fd\uc619\ufffd\ufffd\u5360\uc3d9\uc619\u5360\ufffd \u5360\uc384\ufffd\ufffd\ufffd, \u5360\uc36c\ufffd\uc1fd\uc619\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc369\ufffd\uba8c\uc619\u5360\uc3d9\uc619\u5360\ufffd.", Toast.LENGTH_SHORT).show();
	  }
	  
	  
	  /**
	   * Holds the parameters of one SetAlarm call. startTime is read as HHMM.
	   */
	  class AlarmData{
		public int alarmType;
		public int reqCodeStart;	// 알람 request code의 시작
		public int startTime;
		public int repeatCount;	// 반복회수
		public int repeatIntervalHour;  // 반복시간 간격
		public int startIndex;
	}
	 
	  AlarmData alarmData;
	  public static String notification_channel_id = "fhc_notification_id";
	  
	  public void RealeseAlarm()//알람해체
	  {
		  mActivity.runOnUiThread(new Runnable() {
			 
				@Override
				public void run() {
					Log.i("Alex Time Bonus Alram Release", "Release Alam");
					AlarmManager alarmManager = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
					// This intent has an action and no component. SetAlarm's intents name
					// AlarmReceiver and have no action, so they do not match and are not cancelled
					// here.
					Intent intent = new Intent("com.dorrara.fullhouse");
					PendingIntent  pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
					alarmManager.cancel(pendingIntent);
				}
			});		  
	  }
	  
	  /**
	   * Cancels the AlarmReceiver alarm with this request code. Matching ignores extras, so it
	   * cancels whatever alarm type was set with that code; for example, 6 cancels the daily or
	   * welcome-back alarm.
	   */
	  public void RealeseAlarm(int reqCode)//알람해체(설정되었던것)
	  {
		  final AlarmData alarmRealeseData = new AlarmData();
		  alarmRealeseData.reqCodeStart = reqCode;
		  mActivity.runOnUiThread(new Runnable() {
			 
				@Override
				public void run() {
					Log.i("Alex Time Bonus Alram Release", "Release Alam");
					AlarmManager alarmManager = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
					Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);
					PendingIntent  pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), alarmRealeseData.reqCodeStart, intent, 0);
					alarmManager.cancel(pendingIntent);
				}
			});		  
	  }
	  
	  public void SetDailyAlarm() 
	  {
		  // startIndex 1 and repeatCount 2 give a single alarm with request code 6, at 10:00 today
		  // plus 24 hours, which is 10:00 tomorrow.
		  SetAlarm(IEventType.ALARM_TYPE_DAILY, 5, 1000, 2, 24, 1);
	  }
		  
	  public void SetTimeBonusAlam(int second)   
	  {
		  // One alarm with request code 4 and no offset. A value of 1530 fires at 15:30 today; a
		  // time already past usually fires at once.
		  SetAlarm(IEventType.ALARM_TYPE_TIME, 4, second, 1, 0, 0);
	  }
	  
	  public void SetWelComeBackAlam()
	  {
		  // Schedules one alarm at 00:00 today plus 72 hours. It also uses request code 6, so it
		  // replaces the daily alarm, and the daily alarm replaces it.
		  SetAlarm(IEventType.ALARM_TYPE_WELCOMEBACK, 5, 0, 2, 72, 1);
	  }
	  
	  @SuppressLint("NewApi")
	public void SetAlarm(int alarmType, int reqCodeStart, int startTime, int repeatCount, int repeatIntervalHour, int startIndex)//알람설정
	  {
		  // alarmData is overwritten on each call, so it holds only the latest parameters.
		  alarmData = new AlarmData();
		  alarmData.alarmType = alarmType;
		  alarmData.reqCodeStart = reqCodeStart;
		  alarmData.startTime = startTime;
		  alarmData.repeatCount = repeatCount;
		  alarmData.repeatIntervalHour = repeatIntervalHour;
		  alarmData.startIndex = startIndex;
		  
		  // On O and later, the channel is created once, with the same string as its id and name,
		  // at high importance.
		  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			  NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			  NotificationChannel channel = notificationManager.getNotificationChannel(notification_channel_id);

			  if(channel == null){
					channel = new NotificationChannel(
						notification_channel_id,
						notification_channel_id,
						NotificationManager.IMPORTANCE_HIGH
					);

					channel.enableVibration(true);
					channel.enableLights(true);
					notificationManager.createNotificationChannel(channel);
			  }
		  }

		  Log.i("Alex Daily Bonus Alram Release", "Release Daily Alam " + alarmData.repeatCount + " alarmData.alarmType " + alarmData.alarmType);
		  final AlarmManager alarm = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);

		  // Schedules one alarm per index from startIndex to repeatCount minus 1, with request
		  // code reqCodeStart plus the index.
		  for(int i1 = alarmData.startIndex; i1 < alarmData.repeatCount; ++i1)
		  {
			  Intent intent = new Intent(this,AlarmReceiver.class);
			  intent.putExtra("AlarmType", alarmData.alarmType);

			  PendingIntent  pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), alarmData.reqCodeStart + i1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			  // Any earlier alarm with the same request code is cancelled first.
			  // FLAG_UPDATE_CURRENT refreshes its AlarmType extra.
			  alarm.cancel(pendingIntent);
			  
			  Calendar calendar = Calendar.getInstance();
			  // HHMM split: 1000 becomes 10:00 and 1530 becomes 15:30. Seconds and milliseconds
			  // keep their current values.
			  calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
					  alarmData.startTime /100, alarmData.startTime%100);
			  
			  // Each later index moves the alarm forward by another interval, so index 1 with a
			  // 24-hour interval adds one day.
			  if(alarmData.repeatIntervalHour > 0){			  
				  calendar.add(Calendar.HOUR, alarmData.repeatIntervalHour * i1);
 	 		  }			  
			  
			  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				 // setExact on O and later. Plain set elsewhere, which the system may batch or
				 // delay from KitKat on.
				 alarm.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			  } else {
				 alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			  }
		  }
	 }
	
	 public void ApplicationPause(boolean paused)
	 {
		 if(paused == true)
		 {
			 // Paused maps to 2 and resumed to 1, matching the value onCreate sets.
			 ONCONNECT = 2;
		 }
		 else
		 {
			 ONCONNECT = 1;
		 }
	 }

	 @SuppressLint("NewApi")
	public boolean InternetReachablity()//네트워크 여부 체크(프리/3G/wifi)
	 {
		 // Returns true as soon as any network reports connected. It returns false when there are
		 // none or all are disconnected.
		 ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(CONNECTIVITY_SERVICE);
		 
		 if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ){
		 
			 // Lollipop introduced getAllNetworks. Older versions scan getAllNetworkInfo instead.
			 NetworkInfo[] infos = manager.getAllNetworkInfo();
			 
			 if(infos != null && infos.length > 0)
			 {
				 for(int i = 0; i < infos.length; ++i)
				 {
					 if(infos[i].isConnected())
						 return true;
				 }
			 }
		 }
		 else{
			 Network[] networks = manager.getAllNetworks();
		
			 if(networks != null && networks.length > 0){
				 for(int i=0; i < networks.length; ++i){
				 	NetworkInfo info = manager.getNetworkInfo(networks[i]);

				 	if(info != null && info.isConnected())
				 		return true;
				 }
			 }
		 }
		 
		 return false;
	 }
	 
	 public void deleteBadge(){//뱃지 삭제 함수	 	
	
         int badgeCount = 0;
         // Broadcasts a badge count of 0 for this app's launcher component to any receiver of that
         // action.
         Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

         intent.putExtra("badge_count", badgeCount);
         intent.putExtra("badge_count_package_name", getComponentName().getPackageName());
         intent.putExtra("badge_count_class_name", getComponentName().getClassName());

         sendBroadcast(intent);
	}
	 
	 @SuppressLint("NewApi")
	 public long getTotalRamSize(){
		 ActivityManager actManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		 ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		 actManager.getMemoryInfo(memInfo);
		 long ramValue = 0;

		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			ramValue = memInfo.totalMem;
		 }
		 else {

			ramValue = memInfo.availMem;
		 }

		 return ramValue;
	}

	boolean _isCanGooglePay = false;
	
	// Billing 처리
	IabHelper mHelper = null;
	/**
	 * Called by IabHelper after a purchase flow finishes. It clears the loading dialog and reports
	 * the result to Unity.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			// 결제가 완료 되면 프로그레스를 없앤다
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (isDebug) Log.d(TAG, "\u5360\uc3d9\uc619\u5360\uc388\ufffd\ufffd\u5360\uc3d9\uc619 \ufffd\ub2cc\ufffd\ufffd\ufffd \u5360\uc3d9\uc619\ufffd\ub904\uc619: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {

				Log.d(TAG, "\u5360\uc3d9\uc619\u5360\uc388\ufffd\ufffd\u5360\uc3d9\uc619 \ufffd\ub2cc\ufffd\ufffd\ufffd \u5360\uc36c\ufffd\uc3d9\uc619\u5360\ufffd: " + result.getMessage());
				// Failures also go to didPaymentSuccess, as the plain error message. Success
				// payloads are JSON starting with {"Signature", which is how the two differ.
				UnityPlayer.UnitySendMessage(szUnityGameObject, "didPaymentSuccess", result.getMessage());
				return;
			}
			if (isDebug) Log.d(TAG, "\u5360\uc3d9\uc619\u5360\uc388\ufffd\ufffd\u5360\uc3d9\uc619 \ufffd\ub2cc\ufffd\ufffd\ufffd \u5360\uc384\ufffd\ufffd\ufffd");
			// Only SKUs in iappProducts are forwarded. The purchase is kept in gasPurchase for
			// consumePurchase, and the payload looks like {"Signature":"s", "Purchase":{...}}.
			for (int i = 0; i < iappProducts.length; i++) {
				if (purchase.getSku().equals(iappProducts[i])) {
					// 결제 성공후 오너 값 넘겨줌 유니티로 계산을 돌림
					gasPurchase = purchase;
					// 인앱 결제 지불 성공시 - 해당값을 받아 유니티 담당자 호출 처리
					String szRet = String.format("{\"Signature\":\"%s\", \"Purchase\":%s}", gasPurchase.getSignature(), gasPurchase.getOriginalJson());
					UnityPlayer.UnitySendMessage(szUnityGameObject, "didPaymentSuccess", szRet);
					break;
				}
			}
		}
	};
	
	
	/**
	 * Fallback SKU list used when no product list was given to initPurchase.
	 */
	public String defaultProducts[] = new String[] { "1", "2", "3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21"};
	public String[] iappProducts;
	/**
	 * Runs after every inventory query, whether from initPurchase or queryPurchase.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// 구글 인앱 결제 중 이닛에서 호출 해주는 함수
			_isCanGooglePay = true;
			if (isDebug) Log.d(TAG, "\u5360\uc388\ufffd\u6e90\uc3d9\uc619\u5360\uc379\ufffd\uae4d\uc619 \ufffd\ufffd\ufffd\uacb8\ufffd\ufffd \u5360\uc3d9\uc619\ufffd\ub904\uc619");
			// 구글 인터벤토리값 이 없으면 구매 하기 전이라고 생각 하면 됨.
			if (isDebug) Log.d(TAG, "\u5360\uc388\ufffd\u6e90\uc3d9\uc619\u5360\uc379\ufffd\uae4d\uc619 \u5360\uc3d9\uc619\u5360\uc388\ufffd\ufffd\u5360\uc3d9\uc619 \ufffd\ufffd\ufffd\uacb8\ufffd\ufffd \u5360\uc384\ufffd\ufffd\ufffd");
			if (iappProducts == null) {
				iappProducts = defaultProducts;
			}
			// Reports the first owned SKU in list order and returns. Each query therefore reports
			// at most one purchase, and purchaseNothing is sent when there is none or the
			// inventory is null.
			for (int i = 0; i < iappProducts.length; i++) {
				if (inventory == null) {
					break;
				}
				gasPurchase = inventory.getPurchase(iappProducts[i]);
				if (gasPurchase != null) {
					// 인앱 결제 지불 성공시 - 해당값을 받아 유니티 담당자 호출 처리
					String szRet = String.format("{\"Signature\":\"%s\", \"Purchase\":%s}", gasPurchase.getSignature(),
							gasPurchase.getOriginalJson());
					UnityPlayer.UnitySendMessage(szUnityGameObject, "didPaymentSuccess", szRet);
					return;
				}
			}

			UnityPlayer.UnitySendMessage(szUnityGameObject, "purchaseNothing", "");
		}
	};

	/**
	 * Runs after consumeAsync. Clearing gasPurchase on success stops consumePurchase from
	 * consuming the same purchase again.
	 */
	public IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// 결제 확인 되고 해당 아이템을 지워 재구매나 왼료후 다시 결제 할수 있게 끔 적용 
			if (isDebug) Log.d(TAG, "consumed => Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {
				Log.d(TAG, "consumed => Purchase: " + purchase + ", result: " + result);
				Log.d(TAG, "consume result is success purchase.getSku() = " + purchase.getSku());
				if (isDebug) Log.d(TAG, "consume result is success");
				gasPurchase = null;
			}
			// 구글 마켓 결제 처리 완료됨
			UnityPlayer.UnitySendMessage(szUnityGameObject, "consumeFinished", "");
		}
	};
	
	
	/**
	 * Created on the UI thread by onInAppBuyIn and dismissed by mPurchaseFinishedListener.
	 */
	ProgressDialog progressDialog;
	// 인 앱 결제 호출시 담당자 호출 앞서 로딩창 호출을 위한
	public void onInAppBuyIn(final String strName,final String strPublicKey){ 
		// Loading Window
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Only one loading dialog exists at a time, and it cannot be cancelled by the
				// user.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(MainActivity.this);
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
				}
			}
		});
		try {
			// Called on the caller's thread right after the dialog is posted. The result arrives
			// through onActivityResult with request code 10001.
			mHelper.launchPurchaseFlow(this, strName, 10001, mPurchaseFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Last SKU details stored by getPurchaseDetail's UI-thread runnable.
	 */
	String getPurchaseData = null;
	//구글 상품 리스트 얻어오기
	 public void initPurchase( final String[] products,final String strPublicKey ) 
	 {
		 // Without Play services, Unity gets purchaseNothing at once. Otherwise the first call
		 // creates the helper, stores the product list and starts setup; later calls only report
		 // purchaseNothing.
		 try {
			 if (!isGoogleServiceActive)
			 {
				 // 인앱 결제가 되지 않을 때 
				 UnityPlayer.UnitySendMessage(szUnityGameObject, "purchaseNothing", "");
			 } else {
				 // 인앱 결제 작업 처리
				 if (isDebug) Log.d(TAG, "\u5360\uc2fc\ufffd\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc384\ufffd\u5360\uc3d9\uc619\u75ab\ub010\uc619");
				 if (mHelper == null) {
					 mHelper = new IabHelper(mActivity, strPublicKey);
					 if (isDebug) Log.d(TAG, "\u5360\uc2fc\ufffd\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u7515\uace4\uc619\u57df\ubc44\uc619 \u5360\uc2fc\ufffd\u5360\ufffd : " + isDebug);
					 mHelper.enableDebugLogging(isDebug);
					 iappProducts = products;
					 mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						 public void onIabSetupFinished(IabResult result) {
							 if (isDebug) Log.d(TAG, "\u5360\uc2fc\ufffd\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc384\ufffd\ufffd\ufffd");

							 try {
								 if (result.isSuccess()) {
									 // A successful setup starts an async inventory query whose
									 // result goes to mGotInventoryListener. A failed setup
									 // reports purchaseNothing and clears _isCanGooglePay.
									 mHelper.queryInventoryAsync(true, null, null, mGotInventoryListener);
								 } else {
									 UnityPlayer.UnitySendMessage(szUnityGameObject, "purchaseNothing", "");
									 _isCanGooglePay = false;
								 }
							 } catch (Exception e) {
								 UnityPlayer.UnitySendMessage(szUnityGameObject, "purchaseNothing", "");
								 _isCanGooglePay = false;
							 }
						 }
					 });
				 } else {
					 UnityPlayer.UnitySendMessage(szUnityGameObject, "purchaseNothing", "");
				 }

			 }
		 }
		 catch(Exception e)
		 {
			 Log.d(TAG, "initPurchase exception ------ " + e.getMessage());
		 }

	 }
	
	 /**
	  * Looks up SKU details on the UI thread and sends them to onGetAndroidPayItemInfo. If the
	  * lookup throws, nothing is sent.
	  */
	 public void getItemInfo(final String p_itemSKU)
	 {
		 mActivity.runOnUiThread(new Runnable() 
		 {
			public void run() 
			{
				String data = "";
				try {
					data = mHelper.getSkuDetails(p_itemSKU);
					UnityPlayer.UnitySendMessage(szUnityGameObject, "onGetAndroidPayItemInfo", data);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	 }
	 
	 //checkPuchase
	 public void queryPurchase(){
		 // Posts a fresh inventory query with a 10 ms delay. It is skipped until an earlier
		 // inventory callback has set _isCanGooglePay.
		 try {
			 handle.postDelayed(new Runnable() {
				 public void run() {
					 if (!_isCanGooglePay) {
						 if (isDebug) Log.d(TAG, "\ufffd\ub2cc\ufffd\u5360\ufffd \u5360\uc36c\ufffd\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd \u5360\uc2fc\ufffd\u5360\uc3d9\uc619 \ufffd\ube1d\uc619\u63f6\ufffd\u5360\ufffd");
						 return;
					 }

					 try {
						 mHelper.queryInventoryAsync(true, null, null, mGotInventoryListener);
					 } catch (Exception e) {
						 Log.d(TAG, "queryInventoryAsync() exception ... " + e.getMessage());
					 }
				 }
			 }, 10);

		 } catch (Exception e) {
			 Log.d(TAG, "queryPurchase() exception ... " + e.getMessage());
		 }
	 }
	// 단발 소비성 자원이라 가지고 장치를 소비 시켰다가 다시 던진다.
	 public void consumePurchase(){
		 // Posts consumption of the pending purchase to the main thread. It does nothing without
		 // Play services or when no purchase is held.
		 try{

			 if (isGoogleServiceActive)
			 {
				 handle.postDelayed(new Runnable() {

					 @Override
					 public void run() {

						 try {
							 if (gasPurchase != null) {
								 // The outcome arrives in mConsumeFinishedListener, which always
								 // sends consumeFinished to Unity.
								 mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
							 }
						 } catch (Exception e) {
							 Log.d(TAG, "mHelper.comsumeAsync calling .... " + e.getMessage());
							 return;
						 }
					 }
				 }, 10);

			 }
		 }
		 catch(Exception e)
		 {
			 Log.d(TAG, "consumePurchase() excetpion ... " + e.getMessage());
		 }
	 }
	
	/**
	 * Returns whatever getPurchaseData holds when the method returns. When called on the UI thread
	 * the runnable runs immediately, so the value is fresh; from other threads the lookup stores
	 * its result later.
	 */
	public String getPurchaseDetail(final String purchase){
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					getPurchaseData = mHelper.getSkuDetails(purchase);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return getPurchaseData;
	}

	public String getFacebookShareRewardKey()
	{
		// One-shot read: the key is cleared so the reward is claimed once.
		String ret = facebookShareEventRewardKey;
		facebookShareEventRewardKey = null;
		return ret;
	}

	public String getRewardInfo()
	{
		// One-shot read of the reward JSON built from the deep link. Later calls get null until a
		// new link is parsed.
		String ret = rewardKey;
		rewardKey = null;
		return ret;
	}

	// 처리되지 않은 예외를 유니티로 전달
	public class TopExceptionHandler implements Thread.UncaughtExceptionHandler
	{
		/**
		 * Captured when the handler is constructed, which happens before onCreate installs it, so
		 * it refers to the earlier default handler.
		 */
		private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

		@Override
		public void uncaughtException(Thread thread, Throwable ex)
		{
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			Log.i(TAG, "TopExceptionHandler ");
			Log.i(TAG, "TopExceptionHandler " + result.toString());
			// Sends the full stack trace, followed by "_" and the device model, to Unity's
			// onAppCrash.
			UnityPlayer.UnitySendMessage(szUnityGameObject, "onAppCrash", result.toString() + "_" + Build.MODEL);
			// Passes the exception on to the earlier handler, so the platform's own crash handling
			// still runs.
			if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
		}
	}
}
