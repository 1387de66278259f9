// Stand-in for an ironSource ad-quality internal: the listener that NetworkStateReceiver tells
// of a change in the network state.
package com.ironsource.adqualitysdk.sdk.network;

public interface ir {
    void ﾒ();
}
