/*
 * Tests Kernel, the bridge Unity calls, with MainActivity as UnityPlayer.currentActivity and
 * JobHost in place of the job scheduler so that alarm-driven work can be counted. Kernel's static
 * instance is cleared before each test. kernelOn clears it again, launches MainActivity with an
 * optional deep link, calls Kernel.initialize(true) and drains the main looper. Replies to Unity
 * are read from sentToUnity as "Kernel.method: payload" lines, and asynchronous ones are polled
 * with waitFor.
 */
package com.dorrara.fullhousecasino.kernel;

import static com.dorrara.fullhousecasino.UnityHost.alarm;
import static com.dorrara.fullhousecasino.UnityHost.alarms;
import static com.dorrara.fullhousecasino.UnityHost.controller;
import static com.dorrara.fullhousecasino.UnityHost.launch;
import static com.dorrara.fullhousecasino.UnityHost.sentToUnity;
import static com.dorrara.fullhousecasino.UnityHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.dorrara.fullhousecasino.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Unity's calls to Kernel, on MainActivity as UnityPlayer.currentActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class KernelTest {
    /**
     * Passed to every ad call and echoed back in each ad_unit_id payload.
     */
    private static final String AD_UNIT = "ca-app-pub-0000000000000000/1111111111";
    /**
     * Captured at construction so that restoreLocale can undo deviceInfo's Locale.setDefault.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void resetKernel() {
        Kernel.instance = null;
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static Kernel kernelOn(String deepLink) {
        // Cleared here as well, because deepLinkRewardsAreHandedOutOnce calls kernelOn three times
        // within one test.
        Kernel.instance = null;
        launch(deepLink);
        Kernel kernel = Kernel.initialize(true);
        // Runs whatever launch and initialize posted to the main looper before the test reads from
        // the kernel.
        shadowOf(Looper.getMainLooper()).idle();
        return kernel;
    }

    @Test
    public void deepLinkRewardsAreHandedOutOnce() {
        // Reading does not use the rewards up: has_reward_info stays true after
        // get_link_reward_info, and only the pause and resume below clears everything.
        Kernel kernel = kernelOn("fhc://open?reward_no=7&reward_type=2&reward_key=rk&reward_auth_key=ak"
                + "&share_key=sk&deep_link_value=xsollalogin");
        assertTrue(kernel.has_reward_info());
        assertEquals("{\"RewardNo\":7,\"RewardType\":2,\"RewardKey\":\"rk\",\"RewardAuthKey\":\"ak\"}",
                kernel.get_link_reward_info());
        assertTrue(kernel.has_reward_info());
        assertEquals("sk", kernel.get_share_reward_info());
        assertTrue(kernel.get_xsolla_deep_link());
        // Coming back to the app hands out nothing a second time.
        controller.pause().resume();
        assertNull(kernel.get_link_reward_info());
        assertNull(kernel.get_share_reward_info());
        assertFalse(kernel.has_reward_info());
        assertFalse(kernel.get_xsolla_deep_link());

        // Incomplete or out-of-range links give nothing: a link missing reward_auth_key and one
        // with reward_type 200 both yield null.
        assertNull(kernelOn("fhc://open?reward_no=7&reward_type=2&reward_key=rk").get_link_reward_info());
        assertNull(kernelOn("fhc://open?reward_no=7&reward_type=200&reward_key=rk&reward_auth_key=ak")
                .get_link_reward_info());
    }

    @Test
    public void deviceInfo() {
        Kernel kernel = kernelOn(null);
        // Set after initialize, so the expected values below show the kernel reads the ID when
        // called.
        Settings.Secure.putString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "ab12");
        Locale.setDefault(Locale.US);

        // "ab12" and Robolectric's serial "unknown", interleaved byte by byte.
        assertEquals("unknown", Build.SERIAL);
        // The interleave takes a, u, b, n, 1, k, 2 in turn, then appends "nown", the remainder of
        // the longer serial; the UUID is name-based over that string.
        String expected = UUID.nameUUIDFromBytes("aubn1k2nown".getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(expected, kernel.get_device_uuid_by_serial());
        assertEquals("{\"display_country\":\"United States\",\"country\":\"US\",\"language\":\"en\"}",
                kernel.get_device_country());
        // The ID comes back enclosed by the same six-character marker on both sides.
        assertEquals("!@#$%^ab12!@#$%^", kernel.get_android_id());
    }

    @Test
    public void pushSwitchSilencesAlarms() throws Exception {
        Kernel kernel = kernelOn(null);
        // The app is paused and exact alarms allowed before set_alarm, which here schedules a
        // single alarm with request code 30.
        kernel.application_pause(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        kernel.set_alarm(IEventType.ALARM_TYPE_TIME, "Time bonus", "Ready", 30, 60, 1, 0, 0);

        // With push off, firing the alarm enqueues no job work; after it is switched back on, the
        // same alarm enqueues one item, as JobHost.runWork counts.
        kernel.set_push_alarm(false);
        assertFalse(kernel.is_push_alarm());
        UnityHost.fire(alarm(30));
        assertEquals(0, JobHost.runWork());

        kernel.set_push_alarm(true);
        assertTrue(kernel.is_push_alarm());
        UnityHost.fire(alarm(30));
        assertEquals(1, JobHost.runWork());
    }

    @Test
    public void setAlarmSchedulesOnlyWhenExactAlarmsAreAllowed() throws Exception {
        Kernel kernel = kernelOn(null);
        // Before exact alarms are allowed, set_alarm schedules nothing and the permission check
        // reports 3; once allowed, it reports 2.
        kernel.set_alarm(IEventType.ALARM_TYPE_DAILY, "Daily", "Collect", 40, 5430, 3, 2, 1);
        assertTrue(alarms().isEmpty());
        kernel.check_and_request_schedule_exact_alarm_permission();
        assertEquals("Kernel.receive_alarm_permission: 3", last(sentToUnity()));

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        kernel.check_and_request_schedule_exact_alarm_permission();
        assertEquals("Kernel.receive_alarm_permission: 2", last(sentToUnity()));
        // Taken just before set_alarm, so that the trigger times can be checked within
        // assertNear's three seconds.
        long now = System.currentTimeMillis();
        kernel.set_alarm(IEventType.ALARM_TYPE_DAILY, "Daily", "Collect", 40, 5430, 3, 2, 1);
        // Two alarms result, with request codes 41 and 42: base 40 plus each index.
        assertEquals(2, alarms().size());
        // 5430 s from now (1 h 30 min 30 s), then 2 hours per index: indexes 1 and 2.
        assertNear(now + 5430_000L + 2 * 3600_000L, alarm(41).triggerAtTime);
        assertNear(now + 5430_000L + 4 * 3600_000L, alarm(42).triggerAtTime);
        // The alarm's PendingIntent carries the alarm type and title as extras.
        Intent intent = shadowOf(alarm(41).operation).getSavedIntent();
        assertEquals(IEventType.ALARM_TYPE_DAILY, intent.getIntExtra("AlarmType", 0));
        assertEquals("Daily", intent.getStringExtra("title"));

        // Releasing one request code cancels that alarm alone.
        kernel.release_alarm(41);
        assertNull(alarm(41));
        assertNotNull(alarm(42));

        // Reschedules, then releases from a thread other than the main one, as Unity calls do;
        // fromUnityThread idles the main looper so that anything the calls posted runs before the
        // check.
        kernel.set_alarm(IEventType.ALARM_TYPE_DAILY, "Daily", "Collect", 40, 5430, 3, 1, 1);
        // Each release cancels its own alarm.
        UnityHost.fromUnityThread(() -> {
            kernel.release_alarm(41);
            kernel.release_alarm(42);
        });
        assertTrue(alarms().isEmpty());
    }

    private static void assertNear(long expected, long actual) {
        // The three-second tolerance absorbs the gap between taking now and set_alarm computing
        // its triggers.
        assertTrue("expected about " + expected + ", got " + actual, Math.abs(expected - actual) < 3000);
    }

    private static String last(List<String> list) {
        // Throws on an empty list; it is used only after a message is known to have been sent.
        return list.get(list.size() - 1);
    }

    @Test
    public void purchasesWithoutPlayStoreGetNoReply() {
        Kernel kernel = kernelOn(null);
        // No billing service is registered, so init_purchase reports false; the query and purchase
        // that follow must send nothing back and leave nothing to peek.
        kernel.init_purchase();
        waitFor(() -> sentToUnity().contains("Kernel.on_billing_service_status: false"));
        kernel.query_item_info("chips_1, chips_2");
        kernel.purchase("chips_1");
        // Drains the main looper once, so any reply the calls posted would already be logged when
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (String message : sentToUnity()) {
            assertFalse(message, message.startsWith("Kernel.on_query_item_info") || message.startsWith("Kernel.on_purchase"));
        }
        assertNull(kernel.peek_purchased());
    }

    @Test
    public void rewardedAdIsLoadedShownAndRewarded() {
        Kernel kernel = kernelOn(null);
        // Initialisation reports an empty list, and no ad counts as loaded until
        // create_and_load_advertisement runs.
        kernel.init_advertisement();
        waitFor(() -> sentToUnity().contains("Kernel.on_init_advertisement: []"));
        assertFalse(kernel.is_loaded_rewarded_ad(AD_UNIT));
        kernel.create_and_load_advertisement(AD_UNIT);
        waitFor(() -> kernel.is_loaded_rewarded_ad(AD_UNIT));
        kernel.show_rewarded_ad(AD_UNIT);
        // Showing the ad uses it up, so is_loaded_rewarded_ad turns false once it has been shown.
        waitFor(() -> !kernel.is_loaded_rewarded_ad(AD_UNIT));

        String unit = "{\"ad_unit_id\":\"" + AD_UNIT + "\"";
        // The callbacks after initialisation must come in exactly this order: load, show,
        // impression, a reward of type "reward" and amount "1", then dismiss.
        List<String> sent = sentToUnity();
        assertEquals(Arrays.asList("Kernel.on_load_rewarded_ad: " + unit + "}",
                "Kernel.on_ad_show_full_screen_content: " + unit + "}",
                "Kernel.on_ad_impression: " + unit + "}",
                "Kernel.on_user_earned_reward: " + unit + ",\"type\":\"reward\",\"amount\":\"1\"}",
                "Kernel.on_ad_dismiss_full_screen_content: " + unit + "}"),
                sent.subList(sent.indexOf("Kernel.on_init_advertisement: []") + 1, sent.size()));

        // An empty ad unit id makes the load fail, and the failure reaches Unity as
        // on_load_failed_rewarded_ad.
        kernel.create_and_load_advertisement("");
        waitFor(() -> last(sentToUnity()).startsWith("Kernel.on_load_failed_rewarded_ad: "));

        // A Unity script that asks for an ad as soon as it hears that ads are initialised.
        Kernel eager = new Kernel() {
            @Override
            public void onInitAdvertisementStatus(String is_ok) {
                super.onInitAdvertisementStatus(is_ok);
                create_and_load_advertisement(AD_UNIT);
            }
        };
        // Loading from inside the init callback must still end with the ad loaded.
        eager.init_advertisement();
        waitFor(() -> eager.is_loaded_rewarded_ad(AD_UNIT));
    }

    @Test
    public void shareClipboardBadgeAndCrashLog() throws Exception {
        Kernel kernel = kernelOn(null);
        Activity activity = UnityPlayer.currentActivity;

        // share_text starts a chooser that wraps a send intent whose text extra is the message.
        kernel.share_text("Share", "Subject", "Come and play");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play", shared.getStringExtra(Intent.EXTRA_TEXT));

        kernel.copy_to_clipboard("code", "FHC-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FHC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        kernel.delete_badge();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is taken because earlier ones may be in the list; clearing the badge
        // sends a count of 0.
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));

        // Seconds before the crash; the log file must be named by a Unix time in seconds no
        // earlier than this.
        long seconds = System.currentTimeMillis() / 1000;
        // Calls the process's default handler directly: it must write exactly one .log file into a
        // "log" folder beside the external files directory, and finish the activity.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File log = new File(activity.getExternalFilesDir("").getParentFile(), "log");
        File[] logs = log.listFiles();
        assertEquals(1, logs.length);
        assertTrue(Long.parseLong(logs[0].getName().replace(".log", "")) >= seconds);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: boom"));
        assertTrue(activity.isFinishing());
    }
}
