/*
 * Bridges a Unity game to Android services through a singleton headless Fragment that initialize
 * creates and attaches to UnityPlayer.currentActivity. Unity calls its public methods for device
 * info, deep-link rewards, local alarms, clipboard, sharing, Play Billing purchases and rewarded
 * ads. Results that arrive later, from billing queries, ad events or the exact-alarm permission
 * check, go back through UnityPlayer.UnitySendMessage to the GameObject named by
 * _unity_game_object. Launch intents are parsed on init and on each onResume into reward fields
 * that the game reads once, which clears them. Billing and ad calls need init_purchase or
 * init_advertisement first, and set_alarm schedules AlarmReceiver broadcasts keyed by consecutive
 * request codes.
 */
package com.dorrara.fullhousecasino.kernel;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dorrara.fullhousecasino.advertisement.AdvertisementManager;
import com.dorrara.fullhousecasino.android_billing.BillingManager;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Implements both listener interfaces so BillingManager and AdvertisementManager can call back
 * into this object; each of those callbacks only forwards its argument to Unity.
 */
public class Kernel  extends Fragment implements BillingManager.BillingUpdatesListener, AdvertisementManager.AdvertisementUpdatesListener
{
    /**
     * Used both as the log tag and as the tag under which init adds this fragment.
     */
    private static final String TAG = "FHC.Kernel";
    /**
     * Set once by initialize and null before that.
     */
    public static Kernel instance;
    /**
     * 1000*60*60*24 = 86,400,000 milliseconds, computed in int arithmetic, which fits without
     * overflow.
     */
    public static final long ONE_DAY_TICK = (1000 * 60 * 60 * 24);
    /**
     * API level 31; from this level set_alarm requires canScheduleExactAlarms to be true.
     */
    private static final int EXACT_ALARM_START_VERSION = Build.VERSION_CODES.S;

    /**
     * Static so that the static LogI can read it; initialize copies its argument here.
     */
    private static boolean is_debug = false;
    /**
     * Stays NONE until init runs, and LogI always logs while it is NONE.
     */
    private static int application_state = APPLICATION_STATE.NONE;

    /**
     * Identity of the last Intent parsed, so onResume does not re-parse the same Intent object and
     * re-arm rewards the game already consumed.
     */
    private Intent _last_intent;
    /**
     * JSON string built by parse_intent and handed out once by get_link_reward_info.
     */
    private String _link_reward_key;
    private String _share_reward_key;
    /**
     * Filled from the "gameTop" extra; init resets it to null.
     */
    private String _game_top;
    private AdvertisementManager _advertisement_manager;
    /**
     * Null until init_purchase; every other billing method dereferences it directly.
     */
    BillingManager _billing_manager;
    public boolean is_available_notification;
    /**
     * Serves as both the id and the user-visible name of the channel created in init.
     */
    public static String notification_channel_id = "BENEFIT";
    /**
     * Every UnitySendMessage call targets a GameObject with this exact name, so the Unity scene
     * must contain one.
     */
    private final String _unity_game_object = "Kernel";
    private boolean _is_google_play_service = false;
    /**
     * Cache for get_device_uuid_by_serial; once set, the same value is returned for the rest of
     * the process.
     */
    public String device_id_by_serial = null;
    /**
     * One-shot flag raised by parse_intent and lowered when get_xsolla_deep_link returns true.
     */
    private boolean _is_link_xsolla_key = false;
    /**
     * Filled by each successful SKU query. Nothing in this class removes or de-duplicates entries,
     * so search_cached_sku returns the first match.
     */
    List<SkuDetails> _cached_sku_details = new ArrayList<>();

    /**
     * Request code compared in onRequestPermissionsResult.
     */
    private static final int REQUEST_SCHEDULE_EXACT_ALARM = 1; // 요청 코드

    /**
     * Synchronized so that concurrent first calls create a single instance. The is_debug argument
     * only takes effect on the first call; later calls return the existing instance unchanged.
     */
    public static synchronized Kernel initialize(boolean is_debug)
    {
        if(instance == null) {
            instance = new Kernel();
            instance.init(is_debug);
        }

        return instance;
    }

    /**
     * Requires UnityPlayer.currentActivity to be non-null, since nearly every step below uses it.
     */
    public void init(boolean is_debug)
    {
        Kernel.is_debug = is_debug;

        // Moving the state off NONE makes LogI silent from here on unless is_debug is true.
        application_state = APPLICATION_STATE.RESUMED;
        _game_top = null;

        // Adds this fragment without a view so that it receives lifecycle callbacks such as
        // onResume and can call startActivity in share_text. commitAllowingStateLoss lets the add
        // proceed even after the activity has saved its state.
        FragmentManager manager = UnityPlayer.currentActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, TAG);
        fragmentTransaction.commitAllowingStateLoss();

        //푸시 메세지 Intent 확인용
        Intent intent = UnityPlayer.currentActivity.getIntent();
        // Parses the launch intent at once, so a notification or link that started the app is seen
        // before the first onResume.
        parse_intent(intent);

        // Replaces the default handler for every thread in the process: any uncaught exception
        // writes a log file and relaunches the app through TopExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler());

        // The result is cached in _is_google_play_service, so is_available_google_play_service
        // does not query the library again.
        if(is_google_play_service() == true)
        {
            _is_google_play_service = true;
        }
        else
        {
            _is_google_play_service = false;

            if(is_debug)
                LogI("No valid Google Play Services Apk Found");
        }

        // Notification channels exist only from API 26. The old channel id is deleted whenever it
        // is present. The BENEFIT channel is created only when missing, so settings the user
        // changed on an existing channel are left untouched.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel_legacy = notificationManager.getNotificationChannel("fhc_dmg_notification_id");
            if (channel_legacy != null) {
                notificationManager.deleteNotificationChannel("fhc_dmg_notification_id");
            }

            NotificationChannel channel = notificationManager.getNotificationChannel(notification_channel_id);

            if (channel == null) {
                channel = new NotificationChannel(notification_channel_id,
                        notification_channel_id, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.enableLights(true);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    // 푸시 메세지 Intent 확인용
    private void parse_intent(Intent intent)
    {
        // Returns early for null and for the Intent object already handled. getIntent keeps
        // returning the same object across resumes until the activity's intent is replaced.
        if(intent == null || _last_intent == intent)
            return;

        _last_intent = intent;

        // Only overwritten, never cleared, so the value survives later intents that lack this
        // extra.
        if(intent.hasExtra("gameTop"))
        {
            _game_top = intent.getStringExtra("gameTop");
        }

        Uri data = intent.getData();
        if(data != null)
        {
            // getQueryParameter returns null when the parameter is absent.
            _share_reward_key = data.getQueryParameter("share_key");

            String tmpRewardNo = data.getQueryParameter("reward_no");
            // -1 marks a parameter that is missing or cannot be parsed, so a literal "-1" also
            // counts as missing.
            int rewardNo = -1;
            if(tmpRewardNo != null && tmpRewardNo.length() > 0) {
                try {
                    rewardNo = Integer.parseInt(tmpRewardNo);
                } catch (NumberFormatException e) {
                    LogI(e.getMessage());
                }
            }

            String tmpRewardType = data.getQueryParameter("reward_type");
            // Byte.parseByte accepts only -128..127, so "200" throws and leaves the value at -1.
            byte rewardType = -1;
            if(tmpRewardType != null && tmpRewardType.length() > 0) {
                try {
                    rewardType = Byte.parseByte(tmpRewardType);
                } catch (NumberFormatException e) {
                    LogI(e.getMessage());
                }
            }

            String rewardKey = data.getQueryParameter("reward_key");
            // An empty parameter is treated the same as an absent one.
            if (rewardKey != null && rewardKey.length() == 0)
                rewardKey = null;

            String rewardAuthKey = data.getQueryParameter("reward_auth_key");
            if (rewardAuthKey != null && rewardAuthKey.length() == 0)
                rewardAuthKey = null;


            // All four values must be present. Example:
            // reward_no=12&reward_type=3&reward_key=abc&reward_auth_key=xyz gives
            // {"RewardNo":12,"RewardType":3,"RewardKey":"abc","RewardAuthKey":"xyz"}. When any
            // value is missing, the previous _link_reward_key is kept.
            if (rewardNo != -1 && rewardType != -1 && rewardKey != null && rewardAuthKey != null) {
                _link_reward_key = "{\"RewardNo\":" + rewardNo + ",\"RewardType\":" + rewardType + ",\"RewardKey\":\"" + rewardKey + "\",\"RewardAuthKey\":\"" + rewardAuthKey + "\"}";
            }

            String app_link_path = data.getQueryParameter("deep_link_value");
            // Only ever raises the flag; a later URI without this value does not lower it.
            if("xsollalogin".equals(app_link_path)) {
                _is_link_xsolla_key = true;
            }
        }
        else {
            // An intent without a data URI clears both reward keys, but not _game_top or the
            // deep-link flag.
            _share_reward_key = null;
            _link_reward_key = null;
        }
    }

    /**
     * Re-parses on each resume so that a replaced activity intent is picked up, with the identity
     * check in parse_intent skipping the unchanged one.
     */
    @Override
    public void onResume() {

        if (UnityPlayer.currentActivity != null) {
            Intent intent = UnityPlayer.currentActivity.getIntent();
            parse_intent(intent);
        }

        super.onResume();
    }

    /**
     * Example: getExternalFilesDir("") gives .../Android/data/<package>/files; cutting at the last
     * slash and appending "/log" gives .../Android/data/<package>/log. mkdir creates only that one
     * level. The method returns without writing when the directory cannot be made.
     */
    private void create_tracking_info(String log) {
        Context context = UnityPlayer.currentActivity;
        String package_path = context.getExternalFilesDir("").getAbsolutePath();
        package_path = package_path.substring(0, package_path.lastIndexOf('/'));

        String writePath = package_path + "/log";
        File dirPath = new File(writePath);
        boolean check = false;

        if(!dirPath.exists()) {
            if(dirPath.mkdir()){
                check = true;
            } else {check = false;}
        } else {check = true;}

        if(!check){ return; }

        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        // The file is named after the current epoch second. A second crash in the same second
        // overwrites the file, because FileWriter truncates it.
        String fileName = String.valueOf(currentTimeSeconds);
        File file = new File(writePath + "/" + fileName + ".log");

        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write(log);
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only in debug mode or before init has run (state NONE); otherwise the message is
     * dropped.
     */
    public static void LogI(String message)
    {
        if(is_debug == true || application_state == APPLICATION_STATE.NONE)
            Log.i(TAG, message);
    }

    public static int application_state()
    {
        return application_state;
    }

    /**
     * Unity reports pause and resume here; the value is only read back through application_state()
     * and by LogI.
     */
    public void application_pause(boolean pause)
    {
        if(pause == true)
            application_state = APPLICATION_STATE.PAUSED;
        else
            application_state = APPLICATION_STATE.RESUMED;
    }

    /**
     * Returns false when the check throws as well as when the status code is not SUCCESS.
     */
    private boolean is_google_play_service()
    {
        try
        {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);

            LogI("is_google_play_service resultCode " + resultCode);

            return resultCode == ConnectionResult.SUCCESS;
        }
        catch(Exception exception)
        {
            LogI("is_google_play_service exception " + exception);
            return false;
        }
    }

    /**
     * Returns true at the first network reporting connected, and false when there are no networks
     * or none is connected.
     */
    public boolean internet_reachability()
    {
        ConnectivityManager manager = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = manager.getAllNetworks();
        NetworkInfo network_info;

        if(networks.length > 0)
        {
            for(Network network : networks)
            {
                network_info = manager.getNetworkInfo(network);

                if(network_info != null)
                {
                    if(network_info.isConnected() == true)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Wraps the value in the same six-character marker on both sides. A null ANDROID_ID becomes
     * the text "null" between the markers through string concatenation. Any exception yields a
     * fixed error string instead.
     */
    public String get_android_id()
    {
        try
        {
            String result = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            return "!@#$%^" + result + "!@#$%^";
        }
        catch (Exception exception)
        {
        }

        return "get_android_id_error";
    }

    /**
     * Same wrapping and error fallback as get_android_id, applied to Build.SERIAL.
     */
    public String get_serial()
    {
        try
        {
            String result = Build.SERIAL;
            return "!@#$%^" + result + "!@#$%^";
        }
        catch (Exception exception)
        {

        }

        return "get_serial_error";
    }


    // 단말기 OS 버전
    public int get_android_api_version(){
        return Build.VERSION.SDK_INT;
    }


    /**
     * Returns an empty string if reading the default zone throws.
     */
    public String get_time_zone_id()
    {
        try
        {
            TimeZone timeZone = TimeZone.getDefault();
            return timeZone.getID();
        }
        catch(Exception e)
        {
            return "";
        }
    }

    /**
     * Computed on the first call and cached afterwards. Unlike get_android_id, nothing here
     * catches exceptions, so a null android id or serial makes getBytes throw.
     */
    public String get_device_uuid_by_serial()
    {
        if(device_id_by_serial != null) {
            return device_id_by_serial;
        }

        String android_id = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;

        UUID uuid;
        LogI("android id : " + android_id + " serial : " + serial);

        byte[] android_id_bytes = android_id.getBytes();
        byte[] serial_bytes = serial.getBytes();

        byte[] interleaved = new byte[android_id_bytes.length + serial_bytes.length];

        int android_id_index = 0;
        int interleaved_length = android_id_bytes.length + serial_bytes.length;

        // interleave the android id bytes and the serial bytes
        int interleaved_index = 0;
        int serial_index = 0;
        // Each pass copies at most one byte from each source, and the rest of the longer one
        // follows once the shorter runs out. Example: "ab" and "XYZ" give a,X,b,Y,Z. The loop ends
        // exactly when both sources are used up, because the array length is their sum.
        while (interleaved_index < interleaved_length) {
            if (android_id_index < android_id_bytes.length) {
                interleaved[interleaved_index] = android_id_bytes[android_id_index];
                interleaved_index++;
                android_id_index++;
            }
            if (serial_index < serial_bytes.length) {
                interleaved[interleaved_index] = serial_bytes[serial_index];
                interleaved_index++;
                serial_index++;
            }
        }

        // nameUUIDFromBytes builds an MD5-based version 3 UUID, so the same android id and serial
        // always give the same string.
        uuid = UUID.nameUUIDFromBytes(interleaved);
        device_id_by_serial = uuid.toString();
        return device_id_by_serial;
    }

    /**
     * Example: a ko_KR default locale gives "country":"KR" and "language":"ko". display_country is
     * the country name written in the default locale's language.
     */
    public String get_device_country(){
        Locale locale = Locale.getDefault();
        return String.format("{\"display_country\":\"%s\",\"country\":\"%s\",\"language\":\"%s\"}", locale.getDisplayCountry(), locale.getCountry(), locale.getLanguage());
    }

    /**
     * Returns null when the package lookup throws NameNotFoundException.
     */
    public String get_bundle_version()
    {
        String bundle_version = null;

        try
        {
            bundle_version = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException exception)
        {
            LogI(exception.getMessage());
        }

        return bundle_version;
    }

    public String get_os_version(){
        return Build.VERSION.RELEASE;
    }

    public String get_device_model_name()
    {
        return Build.MODEL;
    }

    /**
     * Returns null when the user has limited ad tracking or the lookup throws one of the caught
     * exceptions. getAdvertisingIdInfo blocks, so it must not be called on the main thread.
     */
    public String get_gaid()
    {
        String gaid = null;

        try
        {
            AdvertisingIdClient.Info ai = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());

            if(ai.isLimitAdTrackingEnabled() == false)
                gaid = ai.getId();
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
        }

        return gaid;
    }

    /**
     * Read-once: the stored value is returned and then cleared, so a second call returns null
     * until a new link is parsed.
     */
    public String get_link_reward_info()
    {
        String temp = _link_reward_key;
        _link_reward_key = null;
        return temp;
    }

    /**
     * Returns true at most once for each link that raised the flag.
     */
    public boolean get_xsolla_deep_link(){
        if(true == _is_link_xsolla_key){
            _is_link_xsolla_key = false;
            return true;
        }

        return false;
    }

    public String get_share_reward_info()
    {
        String temp = _share_reward_key;
        _share_reward_key = null;
        return temp;
    }

    /**
     * Checks for pending rewards without consuming them; the deep-link flag is not included.
     */
    public boolean has_reward_info()
    {
        return _link_reward_key != null || _share_reward_key != null;
    }

    public void copy_to_clipboard(String label, String content)
    {
        ClipboardManager manager = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, content);
        manager.setPrimaryClip(clipData);
    }

    public boolean is_available_google_play_service()
    {
        return _is_google_play_service;
    }

    /**
     * Also copies the stored value into is_available_notification. When the setting has never been
     * saved, it defaults to true.
     */
    public boolean is_push_alarm() {
        SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        return is_available_notification = prefs.getBoolean("isPush", true);
    }

    /**
     * commit writes synchronously before returning, so an is_push_alarm call right after reads the
     * new value.
     */
    public void set_push_alarm(boolean _isPush) {
        is_available_notification = _isPush;
        SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isPush", is_available_notification);
        editor.commit();
    }

    /**
     * Broadcasts a badge count of 0 naming the current activity's package and class; any effect
     * depends on a receiver that handles this action.
     */
    public void delete_badge()
    {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", UnityPlayer.currentActivity.getComponentName().getPackageName());
        intent.putExtra("badge_count_class_name", UnityPlayer.currentActivity.getComponentName().getClassName());
        UnityPlayer.currentActivity.sendBroadcast(intent);
    }

    /**
     * Cancels a single request code. AlarmManager matches the PendingIntent by request code and
     * intent filter, ignoring extras, so this bare intent matches those built in set_alarm. To
     * clear a whole set_alarm batch, call once for each code from req_code_start+start_index to
     * req_code_start+repeat_count-1.
     */
    public void release_alarm(int req_code_start) {
        final AlarmData alarm_release_data = new AlarmData();
        alarm_release_data.req_code_start = req_code_start;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogI("Release Alarm : " + alarm_release_data.req_code_start);
                //알람 해제
                AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                Intent deleteIntent = new Intent(UnityPlayer.currentActivity, AlarmReceiver.class);
                PendingIntent deleteSender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), alarm_release_data.req_code_start, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
                alarmManager.cancel(deleteSender);
            }
        });
    }

    /**
     * The result goes back to Unity as receive_alarm_permission with a code, not as a return
     * value: -1, 1 or 2 from here, and 3 or -3 from show_permission_explanation.
     */
    public void check_and_request_schedule_exact_alarm_permission() {
        LogI("알람 권한 체크 시작");
        if (Build.VERSION.SDK_INT >= EXACT_ALARM_START_VERSION) { // Android 12 이상
            AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);

            if (alarmManager == null) {
                LogI("alarm_manager 가져오는 데 실패했습니다.");
                UnityPlayer.UnitySendMessage(_unity_game_object,"receive_alarm_permission", "-1");// 실패
                return;
            }

            if (alarmManager.canScheduleExactAlarms()) {
                LogI("알람 권한 이미 있음, 정확한 알람 설정 가능");
                UnityPlayer.UnitySendMessage(_unity_game_object,"receive_alarm_permission", "2");// 알람 권한 이미 있음
            } else {
                LogI("알람 권한 없음, 시스템 설정으로 이동 필요");
                show_permission_explanation();
            }

        } else {
            LogI("Android 12 미만 버전, SCHEDULE_EXACT_ALARM 권한 요청 불필요");
            UnityPlayer.UnitySendMessage(_unity_game_object,"receive_alarm_permission", "1");// Android 12 미만 버전
        }

    }

    /**
     * Runs the same check as check_and_request_schedule_exact_alarm_permission but returns a
     * boolean and sends nothing to Unity. Below API 31 it returns true, since no permission is
     * needed there.
     */
    public boolean is_send_exact_alarm() {
        if (Build.VERSION.SDK_INT >= EXACT_ALARM_START_VERSION) {
            AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                LogI("알람 매니저를 찾지 못하여서 false 넘어감");
                return false;
            }

            if (!alarmManager.canScheduleExactAlarms()) {
                LogI("알람 권한을 주지 않았음");
                return false;
            }

            LogI("알람 권한을 받은 상태");
            return true;
        } else {
            LogI("Android 12 미만 버전, SCHEDULE_EXACT_ALARM 권한 요청 불필요");
            return true;
        }
    }

    /**
     * Opens the system screen for the exact-alarm permission for a fixed package name. Code 3
     * means only that the screen opened; the user's choice is not reported here, so
     * is_send_exact_alarm has to be checked again later.
     */
    private void show_permission_explanation() {
        try {
            Intent permissionIntent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            permissionIntent.setData(Uri.fromParts("package", "com.dorrara.fullhousecasino", null));
            UnityPlayer.currentActivity.startActivity(permissionIntent);
            LogI("시스템 설정 화면으로 이동 중...");
            UnityPlayer.UnitySendMessage(_unity_game_object,"receive_alarm_permission", "3");// 알람 권한 없음, 설정으로 이동 필요
        } catch (Exception e) {
            UnityPlayer.UnitySendMessage(_unity_game_object,"receive_alarm_permission", "-3");// 알람 권한 없음, 설정으로 이동 실패
        }
    }

    /**
     * Only logs the outcome; nothing is sent to Unity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_SCHEDULE_EXACT_ALARM) {
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                LogI("알람 권한이 부여 되었음");
            } else {
                LogI("알람 권한이 거부 되었음");
            }
        }
    }

    /**
     * start_time is an offset in seconds from now. Alarm i fires at now + start_time +
     * repeat_interval_hour*i hours, using request code req_code_start+i.
     */
    public void set_alarm(int alarm_type, String title, String message, int req_code_start, int start_time, int repeat_count, int repeat_interval_hour, int start_index)
    {
        // On API 31 and above without the permission, nothing is scheduled and nothing is reported
        // to Unity.
        if (!is_send_exact_alarm()) {
            LogI("알람 권한 설정이 없어서 exact 알람을 보내지 않겠다");
            return;
        }

        AlarmData alarm_data = new AlarmData();
        alarm_data.alarm_type = alarm_type;
        alarm_data.req_code_start = req_code_start;
        alarm_data.start_time = start_time;
        alarm_data.repeat_count = repeat_count;
        alarm_data.repeat_interval_hour = repeat_interval_hour;
        alarm_data.start_index = start_index;

        LogI("Set Alarm " + alarm_data.repeat_count + " alarmData.alarmType " + alarm_data.alarm_type);

        // repeatCount가 반복할 알람갯수, repeatInterval이 알람과 알람 사이의 시간. 즉 2시간 간격으로, 5개 쓰고 싶으면: repeatCount = 5, repeatInterval = 2
        int pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // Example: req_code_start 100, start_index 0 and repeat_count 5 use request codes 100 to
        // 104. When start_index is at least repeat_count, no alarm is set.
        for(int i = alarm_data.start_index; i < alarm_data.repeat_count; ++i)
        {
            Intent intent = new Intent(UnityPlayer.currentActivity, AlarmReceiver.class); //  Handler 등록
            int requestId = alarm_data.req_code_start + i;

            intent.putExtra("AlarmType", alarm_data.alarm_type);
            intent.putExtra("title", title);
            intent.putExtra("message", message);

            // 알람해제하고 다시 맞춘다.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), requestId, intent, pendingIntentFlag);
            alarmManager.cancel(pendingIntent);

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // start_time is split into hours, minutes and seconds and added to the current fields;
            // the lenient Calendar normalizes any overflow. Example: start_time 5400 at 22:45:10
            // gives hour 23 and minute 75, which normalizes to 00:15:10 the next day.
            hour = hour + (alarm_data.start_time / 3600);
            int minute = calendar.get(Calendar.MINUTE);
            minute = minute + (alarm_data.start_time % 3600) / 60;
            int second = calendar.get(Calendar.SECOND);
            second = second + (alarm_data.start_time % 3600) % 60;

            calendar.set(year, month, day, hour, minute, second);
            if(alarm_data.repeat_interval_hour > 0)
            {
                // The offset uses i rather than i - start_index, so with start_index 2 and a
                // 2-hour interval the first alarm comes 4 hours after the base time.
                calendar.add(Calendar.HOUR, alarm_data.repeat_interval_hour * i);
            }

            // setExact is used from API 26 and plain set below it; RTC_WAKEUP wakes the device at
            // the wall-clock time.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Kills this app's own process.
     */
    public void exit_game()
    {
        android.os.Process.killProcess(android.os.Process.myPid() );
        System.exit(10);
    }

    /**
     * An inner class, so it can reach this instance's create_tracking_info and restart_game. The
     * stack trace is written to a file and logged before the relaunch.
     */
    public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));

            String log = stackTrace.toString();

            create_tracking_info(log);
            LogI(log);
            restart_game();
        }
    }

    /**
     * Schedules the launch intent 10 ms ahead with RTC, which does not wake the device, then
     * finishes the activity and kills the process so the alarm starts the app fresh.
     */
    private void restart_game() {
        Intent intent = UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(UnityPlayer.currentActivity.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10, pendingIntent);
        UnityPlayer.currentActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The first call creates the BillingManager, and later calls reconnect only when its service
     * is disconnected. It must run before the other billing methods, which would otherwise throw
     * NullPointerException on the null field.
     */
    public void init_purchase()
    {
        if(_billing_manager == null)
        {
            _billing_manager = new BillingManager(UnityPlayer.currentActivity, this);
        }
        else if(_billing_manager.isServiceDisconnected()) {
            _billing_manager.startingSetup();
        }
    }

    public void set_purchase_public_key(String publicKey)
    {
        _billing_manager.setPublicKey(publicKey);
    }

    public void query_purchase()
    {
        _billing_manager.queryPurchases();
    }

    public String peek_purchased()
    {
        return _billing_manager.peekPurchased();
    }

    /**
     * Starts purchases from cached details when it can. Otherwise it fetches the details first and
     * buys the first one returned. A failed fetch, or one that returns no details, is reported to
     * Unity as a purchase result.
     */
    public void purchase(String item_id) {
        SkuDetails skuDetails = search_cached_sku(item_id);

        if (skuDetails == null) {
            List<String> skuList = Arrays.asList(item_id);

            _billing_manager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Caches the details before checking for emptiness, so a later
                                // purchase of the same id goes straight to initiatePurchaseFlow.
                                _cached_sku_details.addAll(skuDetailsList);
                                if (skuDetailsList.isEmpty())
                                    onPurchasesResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                                else
                                    _billing_manager.initiatePurchaseFlow(skuDetailsList.get(0));
                            } else {
                                // A non-OK response code is forwarded unchanged to Unity as the
                                // purchase result (on_purchase).
                                onPurchasesResult(billingResult.getResponseCode());
                            }
                        }
                    });
        }
        else
        {
            _billing_manager.initiatePurchaseFlow(skuDetails);
        }
    }

    /**
     * The outcome reaches Unity through onConsumed.
     */
    public void consume(String purchase_token)
    {
        _billing_manager.consumeAsync(purchase_token);
    }

    /**
     * Linear scan with an exact, case-sensitive match; the first cached entry with the id wins.
     */
    private SkuDetails search_cached_sku(String item_id) {
        for (int i = 0; i < _cached_sku_details.size(); i++) {
            SkuDetails item = _cached_sku_details.get(i);
            if (item.getSku().compareTo(item_id) == 0) {
                return item;
            }
        }

        return null;
    }

    /**
     * item_id is a comma-separated list, and the regex drops whitespace around each comma: "gold_1
     * , gold_2" becomes ["gold_1","gold_2"]. The reply is a JSON array sent to on_query_item_info.
     */
    public void query_item_info(final String item_id)
    {
        final List<String> sku_list = Arrays.asList(item_id.split("\\s*,\\s*"));

        if(sku_list.size() == 0) {
            UnityPlayer.UnitySendMessage(_unity_game_object, "on_query_item_info", "[]");
            return;
        }

        // split into cached items and items that have to be queried
        List<SkuDetails> filtered_items = new ArrayList<SkuDetails>();
        List<String> needed_items_from_server = new ArrayList<String>();

        // Splits the ids into those already cached and those that must be fetched from the billing
        // service.
        for (int i = 0; i < sku_list.size(); i++) {
            SkuDetails result = search_cached_sku(sku_list.get(i));

            if (result == null) {
                needed_items_from_server.add(sku_list.get(i));
            } else {
                filtered_items.add(result);
            }
        }

        // for server result
        // 1. nothing to request to server
        if (needed_items_from_server.size() == 0) {

            StringBuilder result = new StringBuilder("[");

            for (int i = 0, j = filtered_items.size(); i < j; i++) {
                SkuDetails item = filtered_items.get(i);

                LogI("query_item_info : " + item.getOriginalJson());
                // Converts price micros to units: 1990000 becomes 1.99, producing entries like
                // {"item_id":"gold_1","price":1.99,"localized_price":"...","currency_code":"USD"}.
                result.append("{\"item_id\":\"").append(item.getSku()).append("\",\"price\":").append(item.getPriceAmountMicros() / 1000000.0)
                        .append(",\"localized_price\":\"").append(item.getPrice())
                        .append("\",\"currency_code\":\"").append(item.getPriceCurrencyCode()).append("\"}");

                // Adds a comma between entries but not after the last one.
                if (i < j - 1)
                    result.append(",");
            }

            result.append("]");
            UnityPlayer.UnitySendMessage(_unity_game_object, "on_query_item_info", result.toString());
        }
        // 2. needs to request to the server
        else {
            // Only the uncached ids are requested, but the reply still covers every requested id.
            _billing_manager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, needed_items_from_server, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        _cached_sku_details.addAll(skuDetailsList);

                        // new result added result
                        List<SkuDetails> filtered_additional_items = new ArrayList<SkuDetails>();

                        // Walks the full request list so that cached items are included in request
                        // order. Ids the service did not return come back as null.
                        for (int i = 0; i < sku_list.size(); i++) {
                            SkuDetails item = search_cached_sku(sku_list.get(i));
                            filtered_additional_items.add(item);
                        }

                        StringBuilder result = new StringBuilder("[");

                        for (int i = 0, j = filtered_additional_items.size(); i < j; i++) {
                            SkuDetails item = filtered_additional_items.get(i);

                            // Null entries are skipped. Example: for A,B,C with C missing, "A,"
                            // and "B," are appended, and the trailing comma is removed below.
                            if (item != null) {
                                LogI("query_item_info : " + item.getOriginalJson());
                                result.append("{\"item_id\":\"").append(item.getSku()).append("\",\"price\":").append(item.getPriceAmountMicros() / 1000000.0)
                                        .append(",\"localized_price\":\"").append(item.getPrice())
                                        .append("\",\"currency_code\":\"").append(item.getPriceCurrencyCode()).append("\"}");

                                if (i < j - 1)
                                    result.append(",");
                            }
                        }

                        if (result.charAt(result.length() - 1) == ',')
                            result.deleteCharAt(result.length() - 1);

                        result.append("]");
                        UnityPlayer.UnitySendMessage(_unity_game_object, "on_query_item_info", result.toString());
                    } else {
                        // On a non-OK response the reply is "[]", even when some ids were cached.
                        UnityPlayer.UnitySendMessage(_unity_game_object, "on_query_item_info", "[]");
                    }
                }
            });
        }
    }

    @Override
    public void onBillingServiceStatus(boolean is_service_ok)
    {
        // Sends "true" or "false" as the message text.
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_billing_service_status", "" + is_service_ok);
    }

    @Override
    public void onPurchasesResult(int response_code)
    {
        // The response code is sent as its decimal string.
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_purchase", "" + response_code);
    }

    @Override
    public void onPurchasesUpdated(int response_code)
    {
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_query_purchase", "" + response_code);
    }

    @Override
    public void onConsumed(String purchase_token)
    {
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_consumed", purchase_token);
    }

    // Share text
    public void share_text(String title, String subject, String text) {
        // Calls the Fragment's startActivity, which needs this fragment to be attached, as init
        // arranges. The chooser shows title as its heading.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, title));
    }

    // advertisements
    public void init_advertisement()
    {
        // Creates and initializes the manager only once; later calls do nothing.
        if(_advertisement_manager == null)
        {
            _advertisement_manager = new AdvertisementManager(UnityPlayer.currentActivity, this);
            _advertisement_manager.initialize();
        }
    }

    /**
     * ad_unit_id : 광고 식별한 고유 ID
     */
    public void create_and_load_advertisement(String ad_unit_id)
    {
        // Posts the load to the Android UI thread. Without a manager it only logs, and Unity
        // receives no callback.
        if(_advertisement_manager != null){
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _advertisement_manager.create_and_load(ad_unit_id);
                }
            });
        }
        else {
            LogI("ads kernel.create_and_load_advertisement : advertisement_manager is not set");
        }
    }

    /**
     * ad_unit_id : 광고 식별한 고유 ID
     */
    public void show_rewarded_ad(String ad_unit_id)
    {
        // Like the load call, posts to the UI thread and only logs when no manager is set.
        if(_advertisement_manager != null){
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _advertisement_manager.show(ad_unit_id);
                }
            });
        }
        else
        {
            LogI("ads kernel.show_rewarded_ad : advertisement_manager is not set");
        }
    }

    /**
     * ad_unit_id : 광고 식별한 고유 ID
     */
    public boolean is_loaded_rewarded_ad(String ad_unit_id)
    {
        // Unlike load and show, this query runs directly on the caller's thread.
        if(_advertisement_manager != null)
        {
            return _advertisement_manager.is_loaded(ad_unit_id);
        }
        else
        {
            LogI("ads kernel.is_loaded : advertisement_manager is not set");
            return false;
        }
    }

    /**
     * This and the following ad callbacks each log, then forward param unchanged to a Unity method
     * of matching name.
     */
    @Override
    public void onInitAdvertisementStatus(String is_ok)
    {
        LogI("ads kernel.onInitAdvertisementStatus : " + is_ok);
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_init_advertisement", is_ok);
    }

    @Override
    public void onLoadRewardAd(String param)
    {
        LogI("ads kernel.onLoadRewardedAd : " + param);
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_load_rewarded_ad", param);
    }

    @Override
    public void onLoadFailedRewardedAd(String param)
    {
        LogI("ads kernel.onLoadFailedRewardedAd : " + param);
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_load_failed_rewarded_ad", param);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(String param)
    {
        LogI("ads kernel.onAdFailedToShowFullScreenContent : " + param);
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_ad_failed_to_show_full_screen_content", param);
    }

    @Override
    public void onAdShowFullScreenContent(String param)
    {
        LogI("ads kernel.onAdShowFullScreenContent : " + param);
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_ad_show_full_screen_content", param);
    }

    @Override
    public void onAdDismissedFullScreenContent(String param)
    {
        LogI("ads kernel.onAdDismissedFullScreenContent : " + param);
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_ad_dismiss_full_screen_content", param);
    }

    @Override
    public void onAdImpression(String param)
    {
        LogI("ads kernel.onAdImpression : " + param);
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_ad_impression", param);
    }

    @Override
    public void onUserEarnedReward(String param)
    {
        LogI("ads kernel.onUserEarnedReward : " + param);
        UnityPlayer.UnitySendMessage(_unity_game_object, "on_user_earned_reward", param);
    }

    /**
     * Plain holder for the set_alarm parameters; release_alarm fills only req_code_start.
     */
    public static class AlarmData {
        public int alarm_type;
        public int repeat_count;
        public int repeat_interval_hour;
        public int req_code_start;
        public int start_index;
        public int start_time;
    }

    /**
     * int constants for application_state: NONE before init, then RESUMED or PAUSED as
     * application_pause reports.
     */
    public static final class APPLICATION_STATE
    {
        public static final int NONE    = 0;
        public static final int RESUMED = 1;
        public static final int PAUSED  = 2;
    }
}
