/*
 * Drives GoogleLogin as Unity would while no Google account is signed in. The test checks the
 * quick check's answer first. It then calls sign_in from a separate thread, waits for the sign-in
 * activity to be started for a result and cancels it. The single message sent to Unity must then
 * report the failure as code -3.
 */
package com.obvalor.googleloginsdk;

import static com.dorrara.fullhousecasino.UnityHost.sentToUnity;
import static com.dorrara.fullhousecasino.UnityHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorrara.fullhousecasino.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** Unity's Google sign-in calls on the served sign-in library, where nobody is signed in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    @Test
    public void signInStartsTheSignInScreenAndReportsItsResult() throws Exception {
        // The static instance is cleared so initialize starts fresh.
        GoogleLogin.instance = null;
        Activity activity = UnityHost.launch(null);
        GoogleLogin login = GoogleLogin.initialize(true);
        assertFalse(login.is_signed_in());
        // With nobody signed in, quick_sign_in answers code -2 at once.
        assertEquals("{\"code\":-2,\"error\":\"not signed in\"}", login.quick_sign_in());

        // Unity calls in from its own thread.
        Thread unity = new Thread(() -> login.sign_in("server-client-id.apps.googleusercontent.com"));
        unity.start();
        // join only ensures sign_in has returned. The started activity is polled for with waitFor.
        unity.join();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // resolveActivity is non-null only if the manifest declares the started sign-in activity.
        assertNotNull("the sign-in screen is declared", activity.getPackageManager().resolveActivity(started[0].intent, 0));

        // The screen closes without an account: the library's task fails.
        shadowOf(activity).receiveResult(started[0].intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(Collections.singletonList("SignInWithGoogle.on_google_login_result: {\"code\":-3,\"error\":\"failed\"}"),
                sentToUnity());
    }
}
