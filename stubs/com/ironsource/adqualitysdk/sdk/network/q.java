// Stand-in for an ironSource ad-quality internal: runs a task off the caller's thread.
package com.ironsource.adqualitysdk.sdk.network;

final class q {
    static void ﻛ(Runnable task) {
        new Thread(task).start();
    }
}
