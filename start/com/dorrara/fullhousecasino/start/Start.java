package com.dorrara.fullhousecasino.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorrara.fullhousecasino.UnityHost;
import com.dorrara.fullhousecasino.kernel.Kernel;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start. Unity is the host and can't run here, so this plays Unity's part and no more, under
 * Robolectric as the Android host: Android launches the manifest's launcher activity (with the deep
 * link given as the first argument, if any), then Unity's scripts call Kernel as they do, and the run
 * prints what each call returns and what reached Unity through UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String AD_UNIT = "ca-app-pub-0000000000000000/1111111111";

    public static void main(String[] args) {
        System.setProperty("start.deepLink", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() {
        String deepLink = System.getProperty("start.deepLink");
        Intent launch = UnityHost.launchIntent(deepLink.isEmpty() ? null : deepLink);
        System.out.println("Android launches " + launch.getComponent().getClassName() + " with " + launch.getData());
        // Today's device report counts as sent: its server is not reachable from here.
        UnityHost.launchWith(launch);
        System.out.println("UnityPlayer.currentActivity: " + UnityPlayer.currentActivity);

        Kernel kernel = Kernel.initialize(true);
        idle();
        show("get_link_reward_info", kernel.get_link_reward_info());
        show("get_share_reward_info", kernel.get_share_reward_info());
        show("has_reward_info", kernel.has_reward_info());
        show("get_xsolla_deep_link", kernel.get_xsolla_deep_link());
        show("get_device_country", kernel.get_device_country());
        show("get_bundle_version", kernel.get_bundle_version());
        show("get_android_id", kernel.get_android_id());
        show("get_device_uuid_by_serial", kernel.get_device_uuid_by_serial());
        show("is_push_alarm", kernel.is_push_alarm());
        kernel.check_and_request_schedule_exact_alarm_permission();
        kernel.init_purchase();
        kernel.init_advertisement();
        idle();
        kernel.create_and_load_advertisement(AD_UNIT);
        idle();
        show("is_loaded_rewarded_ad", kernel.is_loaded_rewarded_ad(AD_UNIT));
        kernel.show_rewarded_ad(AD_UNIT);
        idle();

        System.out.println("What reached Unity:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("  " + item.msg);
        }
    }

    private static void show(String call, Object value) {
        System.out.println("Kernel." + call + "() returns " + value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
