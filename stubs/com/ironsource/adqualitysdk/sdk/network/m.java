// Stand-in for an ironSource ad-quality internal: the logger behind NetworkStateReceiver's two
// log calls, at debug and at info level.
package com.ironsource.adqualitysdk.sdk.network;

import android.util.Log;

final class m {
    static void ﮐ(String tag, String message) {
        Log.d(tag, message);
    }

    static void ﾒ(String tag, String message) {
        Log.i(tag, message);
    }
}
