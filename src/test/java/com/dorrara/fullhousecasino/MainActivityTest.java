/*
 * Robolectric tests that launch MainActivity through UnityHost and check what its Unity-facing
 * methods return and which messages they send, as recorded by sentToUnity. Several getters answer
 * once and then null or a default, so call order within a test matters. Locale and time zone are
 * process-wide defaults that deviceInfo changes, so each test's starting values are put back
 * afterwards.
 */
package com.dorrara.fullhousecasino;

import static com.dorrara.fullhousecasino.UnityHost.launch;
import static com.dorrara.fullhousecasino.UnityHost.sentToUnity;
import static com.dorrara.fullhousecasino.UnityHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/** Unity's calls to MainActivity, launched as the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PERMISSION = Manifest.permission.READ_PHONE_STATE;
    /**
     * JUnit builds a new instance for each test, so these hold the defaults as each test began.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restoreDefaults() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void launchIntentRewardsAndPushExtras() {
        Intent intent = UnityHost.launchIntent("fhc://open?reward_no=7&reward_type=2&reward_key=rk&reward_auth_key=ak&share_key=sk");
        intent.putExtra("gameTop", "room7").putExtra("type", "3");
        MainActivity activity = UnityHost.launchWith(intent);
        String reward = "{\"RewardNo\":7,\"RewardType\":2,\"RewardKey\":\"rk\",\"RewardAuthKey\":\"ak\"}";

        assertEquals(reward, activity.getRewardInfo());
        // The reward info is handed out once; a second call gives null.
        assertNull(activity.getRewardInfo());
        assertEquals("sk", activity.getFacebookShareRewardKey());
        assertNull(activity.getFacebookShareRewardKey());
        // Reads the link again, then takes it off the intent.
        assertEquals(reward, activity.getFacebookLinkKey());
        assertNull(activity.getIntent().getData());

        // Called twice but only one message is sent, so the gameTop room is used up by the first
        // call.
        activity.GetGcmState();
        activity.GetGcmState();
        assertEquals(Collections.singletonList("CasinoLobby.OnGCMAutoRoomEnter: room7"), sentToUnity());
        assertEquals("3", activity.getGcmType());
        // After the first read the type falls back to "0".
        assertEquals("0", activity.getGcmType());
    }

    @Test
    public void deviceInfo() {
        // Cleared so the UUID is computed afresh from this test's device values rather than taken
        // from an earlier launch.
        MainActivity.szDeviceIdbySerial = null;
        MainActivity activity = launch(null);
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));

        // The Android ID and Robolectric's serial "unknown", interleaved byte by byte.
        assertEquals("unknown", Build.SERIAL);
        assertEquals(UUID.nameUUIDFromBytes("au1nbk2nco3wdn4e5f60718".getBytes(StandardCharsets.UTF_8)).toString(),
                activity.GetDeviceUUIDbySerial());
        assertEquals("{\"display_country\":\"United States\",\"country\":\"US\",\"language\":\"en\"}", activity.GetDeviceCountry());
        // The Android ID comes back wrapped in the same six-character marker on each side.
        assertEquals("!@#$%^" + UnityHost.ANDROID_ID + "!@#$%^", activity.getANDROIDID());
        assertEquals("1.0.0", activity.GetBundleVersion());
        assertEquals("Asia/Seoul", activity.GetTimeZoneID());
    }

    @Test
    public void readPhoneStatePermission() {
        MainActivity activity = launch(null);
        activity.RequestReadPhoneStatePermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2222, request.requestCode);
        assertArrayEquals(new String[] {PERMISSION}, request.requestedPermissions);

        // A grant and then a denial under request code 2222 each send one message, YES then NO, in
        // that order.
        activity.onRequestPermissionsResult(2222, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(2222, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("AndroidManager.OnResponseReadPhoneStatePermission: YES",
                "AndroidManager.OnResponseReadPhoneStatePermission: NO"), sentToUnity());

        // A denial under code 1111 sends nothing to Unity and shows an alert titled with the app's
        // name instead.
        activity.onRequestPermissionsResult(1111, new String[] {PERMISSION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Full House Casino", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void launchAfterANotificationShowsItsDialog() {
        // Set before launch so that onCreate finds a notification waiting; launching resets the
        // flag.
        Utils.notiTitle = "Jackpot";
        Utils.notiMsg = "Come back";
        Utils.notificationReceived = true;
        launch(null);
        assertFalse(Utils.notificationReceived);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Jackpot", dialog.getTitle().toString());
        assertEquals("Come back", dialog.getMessage().toString());
        // The wake lock is held while the dialog shows and released only after the positive button
        // is clicked and the main looper runs.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void interstitialAdLoadsShowsAndRewards() {
        MainActivity activity = launch(null);
        activity.showIntertitialAd1();
        // Idling the main looper lets the ad load, show and reward callbacks run, which send the
        // two messages in order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("AndroidManager.IntertitialADLoader: Success",
                "AndroidManager.inititialAdReward: showIntertitialAD1"), sentToUnity());
    }

    @Test
    public void versionCheck() {
        MainActivity activity = launch(null);
        // Version "2" and version "1" send different LoginScene messages; the list keeps call
        // order.
        activity.VersionCheck("2");
        activity.VersionCheck("1");
        assertEquals(Arrays.asList("LoginScene.CheckDown: ", "LoginScene.EqualsVersion: "), sentToUnity());
    }

    @Test
    public void purchasesCrashesAndPushSwitch() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        // A recording handler is installed before launch, so the handler MainActivity sets up
        // passes the exception on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        MainActivity activity = launch(null);
        activity.initPurchase(new String[] {"1"}, "key");
        IllegalStateException boom = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        // The previous handler is put back before any assertion, so a failure here can't leave the
        // recording handler in place.
        Thread.setDefaultUncaughtExceptionHandler(before);
        // The system's handler then ends the process.
        assertEquals(boom, passedOn[0]);
        // initPurchase with sku "1" and key "key" sends purchaseNothing first; the crash report
        // follows it.
        assertEquals("AndroidManager.purchaseNothing: ", sentToUnity().get(0));
        String crash = sentToUnity().get(1);
        // The crash message starts with the exception's text and ends with an underscore and the
        // device model.
        assertTrue(crash, crash.startsWith("AndroidManager.onAppCrash: java.lang.IllegalStateException: boom"));
        assertTrue(crash, crash.endsWith("_" + Build.MODEL));

        activity.setPushAlram(false);
        assertFalse(activity.isPushAlram());
        activity.setPushAlram(true);
        assertTrue(activity.isPushAlram());
    }

    /** A device with Google Play services. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void failedGcmRegistrationIsLoggedAndKeepsTheId() {
        MainActivity.regId = "earlier-id";
        MainActivity activity = launch(null);
        // The test waits for the failure log instead of reading the log once.
        waitFor(() -> ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(log -> log.msg.startsWith("GCM register Fail")));
        // After the failed registration the id set before launch is still reported, and nothing
        // was sent to Unity.
        assertEquals("earlier-id", activity.getNotificationID());
        assertTrue(sentToUnity().isEmpty());
    }
}
