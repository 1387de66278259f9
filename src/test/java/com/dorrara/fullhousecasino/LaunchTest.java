/*
 * Launches MainActivity, checks it becomes UnityPlayer.currentActivity, then checks that
 * Kernel.initialize adds the kernel to it as a fragment tagged "FHC.Kernel".
 */
package com.dorrara.fullhousecasino;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrara.fullhousecasino.kernel.Kernel;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartsMainActivityAndKernelAttachesToIt() {
        Kernel.instance = null;
        MainActivity activity = UnityHost.launch(null);
        assertSame(activity, UnityPlayer.currentActivity);

        Kernel kernel = Kernel.initialize(true);
        // The fragment is only found once the main looper has run the posted transaction.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(kernel, activity.getFragmentManager().findFragmentByTag("FHC.Kernel"));
        assertTrue(kernel.isAdded());
    }
}
