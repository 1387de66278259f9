package com.dorrara.fullhousecasino;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the host for the tests: Android's launcher, and Unity's side of UnitySendMessage. */
final class UnityHost {
    static final String ANDROID_ID = "a1b2c3d4e5f60718";

    private UnityHost() {
    }

    /** Starts the manifest's launcher activity, with an optional deep link, as Android does. */
    static MainActivity launch(String deepLink) {
        Context context = RuntimeEnvironment.getApplication();
        // Today's device report counts as sent, so that no test reaches the real report server.
        context.getSharedPreferences("deviceInfo", 0).edit()
                .putInt("deviceInfoSendInt", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();
        // A device always has an Android ID; Robolectric's starts without one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (deepLink != null) {
            launch.setData(Uri.parse(deepLink));
        }
        if (!MainActivity.class.getName().equals(launch.getComponent().getClassName())) {
            throw new AssertionError("the manifest's launcher is " + launch.getComponent());
        }
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Each message that reached Unity, as "GameObject.method: message", oldest first. */
    static List<String> sentToUnity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; Unity got " + sentToUnity());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
