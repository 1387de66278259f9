// Stand-in for an ironSource ad-quality internal: the lock and the running index that
// NetworkStateReceiver.decrypt shares.
package com.ironsource.adqualitysdk.sdk.network;

final class e {
    static final Object ﾒ = new Object();
    static int ﻐ;
}
