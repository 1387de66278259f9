/*
 * Exercises MainActivity's outgoing HTTP against LocalServer, a server on this machine whose
 * requests list logs each request as method, path, a space and the body. The daily-report test
 * swaps the private static deviceInfoUrl by reflection and restores it in finally. It starts the
 * activity with UnityHost.start so the day is not pre-marked as sent. The other tests use launch,
 * which marks it sent, so only their own requests reach the server.
 */
package com.dorrara.fullhousecasino;

import static com.dorrara.fullhousecasino.UnityHost.launch;
import static com.dorrara.fullhousecasino.UnityHost.sentToUnity;
import static com.dorrara.fullhousecasino.UnityHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Comparator;

/** What MainActivity sends to servers, and the APK self-update, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Test
    public void deviceReportGoesOutOnceADay() throws Exception {
        // The saved URL is put back in finally so later tests see the original value.
        Field url = MainActivity.class.getDeclaredField("deviceInfoUrl");
        url.setAccessible(true);
        Object reportServer = url.get(null);
        try (LocalServer server = new LocalServer("ok".getBytes(StandardCharsets.UTF_8))) {
            url.set(null, server.url("/api/etc/casinodeviceinfoset.asp"));
            MainActivity activity = UnityHost.start(UnityHost.launchIntent(null));
            int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            // Waits for today's day of year under deviceInfoSendInt before counting requests.
            waitFor(() -> activity.getSharedPreferences("deviceInfo", 0).getInt("deviceInfoSendInt", 0) == today);
            assertEquals(1, server.requests.size());
            String report = server.requests.get(0);
            // The form-encoded body starts with the UUID the activity computes itself; the regex
            // below checks only that the memory fields are numbers and the display is
            // widthXheight.
            assertTrue(report, report.startsWith("POST /api/etc/casinodeviceinfoset.asp phoneUUID="
                    + activity.GetDeviceUUIDbySerial() + "&androidVer=35&cpuInfo="));
            assertTrue(report, report.matches(".*&totMemInfo=\\d+&usableMemInfo=\\d+&displayInfo=\\d+X\\d+"));

            // A second start on the same day must not report again; the sleep gives a wrongly sent
            // report time to arrive before the count is checked.
            UnityHost.start(UnityHost.launchIntent(null));
            Thread.sleep(300);
            assertEquals(1, server.requests.size());
        } finally {
            url.set(null, reportServer);
        }
    }

    @Test
    public void postsAndGetsReachTheServer() throws Exception {
        try (LocalServer server = new LocalServer("ok".getBytes(StandardCharsets.UTF_8))) {
            MainActivity activity = launch(null);
            // Each request is waited for by its exact logged line; GETs carry an empty body after
            // the trailing space.
            activity.sendUrlPostData(server.url("/post"), "{\"user\":\"7\"}");
            activity.sendUrlPostData(server.url("/post2"), "{\"user\":\"8\"}");
            waitFor(() -> server.requests.contains("POST /post {\"user\":\"7\"}")
                    && server.requests.contains("POST /post2 {\"user\":\"8\"}"));
            activity.sendUrlGetData(server.url("/get?user=7"));
            activity.sendUrlGetData(server.url("/get?user=8"));
            waitFor(() -> server.requests.contains("GET /get?user=7 ") && server.requests.contains("GET /get?user=8 "));

            // setEndPostWord only stores the end post: the count stays at 4 until destroy() sends
            // it.
            activity.setEndPostWord(server.url("/end"), "{\"bye\":\"1\"}");
            assertEquals(4, server.requests.size());
            UnityHost.controller.destroy();
            waitFor(() -> server.requests.contains("POST /end {\"bye\":\"1\"}"));
        }
    }

    @Test
    public void downloadedUpdateNotSignedLikeTheAppIsDeleted() throws Exception {
        // If /mnt/sdcard did not exist before, finally deletes the tree deepest-first, so each
        // directory is empty when removed.
        File sdcard = new File("/mnt/sdcard");
        boolean hadSdcard = sdcard.exists();
        File apk = new File("/mnt/sdcard/Fulpot/tmp/Update.apk");
        // The server answers with 3000 zero bytes, which are not an APK signed like the app, so
        // the downloaded file must end up deleted.
        try (LocalServer server = new LocalServer(new byte[3000])) {
            MainActivity activity = launch(null);
            // With version "2" the request goes to the base URL plus "2.apk": /apk/fhc becomes
            // /apk/fhc2.apk, as asserted below.
            activity.VersionCheck("2");
            activity.doThreadFileDownload(server.url("/apk/fhc"));
            waitFor(() -> sentToUnity().contains("LoginScene.SetDown: 100") && !apk.exists());
            assertTrue(server.requests.contains("GET /apk/fhc2.apk "));
            // Progress reaches Unity as LoginScene.SetDown percentages; at least one value from 1
            // to 99 must appear besides 100.
            assertTrue(sentToUnity().stream().anyMatch(message -> message.matches("LoginScene.SetDown: [1-9]\\d?")));
            assertFalse(apk.exists());
        } finally {
            if (!hadSdcard && sdcard.exists()) {
                Files.walk(sdcard.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
