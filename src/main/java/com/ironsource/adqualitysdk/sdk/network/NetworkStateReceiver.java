/*
 * Tracks whether the device has a connected active network and lets code register listeners for
 * change notifications. The constructor keeps the application context and registers the receiver
 * for one broadcast action whose name is decoded at runtime. Each received broadcast posts a task
 * through q.ﻛ. That task queries the active network again and stores the result in the
 * synchronized connected flag. Listeners live in a set guarded by the instance lock, and
 * notification walks a snapshot, so callbacks run without holding that lock.
 */
package com.ironsource.adqualitysdk.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ironsource.adqualitysdk.sdk.network.e;
import com.ironsource.adqualitysdk.sdk.network.ir;
import com.ironsource.adqualitysdk.sdk.network.m;
import com.ironsource.adqualitysdk.sdk.network.q;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class NetworkStateReceiver extends BroadcastReceiver {
	/**
	 * Shared static step values that most methods advance by a fixed amount modulo 128; their
	 * parity picks the branch taken in several methods.
	 */
	static int counter = 1;
	/**
	 * Key and character table read by decrypt; initCipherData sets both before the static
	 * initializer's first decode.
	 */
	private static long cipherKey;
	private static char[] cipherData;
	/**
	 * Decoded once in the static initializer and passed as the first argument to m.ﮐ and m.ﾒ.
	 */
	static String tag;
	static int index;

	/**
	 * Last result written by setConnected; it stays false until the first posted task runs.
	 */
	private boolean connected = false;
	/**
	 * Guarded by the instance lock; being a HashSet, adding the same listener twice keeps one
	 * entry.
	 */
	private Set<ir> listeners = new HashSet<>();
	private Context context;

	static {
		// Must run before the decrypt call below, otherwise cipherData would still be null.
		initCipherData();
		char keyChar = (char) (ViewConfiguration.getTouchSlop() >> 8);
		int length = -16777196 - Color.rgb(0, 0, 0);
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		tag = decrypt(keyChar, length, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 96).intern();
		int step = counter + 79;
		index = step % 128;
		int parity = step % 2;
	}

	public NetworkStateReceiver(Context context) {
		// The application context outlives any single Activity, and unregister uses this same
		// context.
		this.context = context.getApplicationContext();
		String logTag = tag;
		char keyChar = (char) TextUtils.indexOf("", "");
		float complexToFloat = TypedValue.complexToFloat(0);
		m.ﮐ(logTag, decrypt(keyChar, 30 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
				android.os.Process.myPid() >> 22).intern());
		// Only broadcasts carrying this single decoded action reach onReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(decrypt((char) ExpandableListView.getPackedPositionGroup(0L),
				35 - TextUtils.indexOf("", '0', 0, 0), 30 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24))
				.intern());

		// Each instance starts receiving as soon as it is constructed, so each one needs exactly
		// one matching unregister call.
		this.context.registerReceiver(this, intentFilter);
	}

	/**
	 * Android throws IllegalArgumentException when unregistering a receiver that is not
	 * registered, so call this once per instance.
	 */
	public final void unregister() {
		int step = index + 67;
		counter = step % 128;
		if ((step % 2 == 0 ? 80 : 74) == 74) {
			this.context.unregisterReceiver(this);
			int next = index + 43;
			counter = next % 128;
			if ((next % 2 == 0 ? 0 : 1) != 1) {
				try {
					int unused = 93 / 0;
					return;
				} catch (Throwable throwable) {
					throw throwable;
				}
			}
			return;
		}
		this.context.unregisterReceiver(this);
		try {
			((NetworkStateReceiver) null).superHashCode();
			throw null;
		} catch (Throwable throwable) {
			throw throwable;
		}
	}

	/**
	 * Listeners added here are called only by notifyListeners, not on each broadcast.
	 */
	public final synchronized void addListener(ir networkStateListener) {
		int step = counter + 19;
		index = step % 128;
		if ((step % 2 != 0 ? 32 : 35) != 32) {
			this.listeners.add(networkStateListener);
			return;
		}
		this.listeners.add(networkStateListener);
		try {
			((NetworkStateReceiver) null).superHashCode();
			throw null;
		} catch (Throwable throwable) {
			throw throwable;
		}
	}

	/**
	 * Removing a listener that was never added leaves the set unchanged.
	 */
	public final synchronized void removeListener(ir networkStateListener) {
		int step = counter + 91;
		index = step % 128;
		if ((step % 2 != 0 ? 55 : 81) == 81) {
			this.listeners.remove(networkStateListener);
			return;
		}
		this.listeners.remove(networkStateListener);
		try {
			throw null;
		} catch (Throwable throwable) {
			throw throwable;
		}
	}

	/**
	 * The copy lets callers invoke listeners without holding the lock. A listener may add or
	 * remove listeners during its callback without causing a ConcurrentModificationException.
	 */
	private synchronized Set<ir> copyListeners() {
		HashSet<ir> hashSet = new HashSet<>(this.listeners);
		int step = index + 47;
		counter = step % 128;
		int parity = step % 2;
		return hashSet;
	}

	/**
	 * Calls ﾒ on each listener in HashSet order, not registration order. An exception from one
	 * listener stops the remaining calls.
	 */
	public final void notifyListeners() {
		Iterator<ir> it = copyListeners().iterator();
		// hasNext maps to 0 to continue and to 1 to stop.
		while ((it.hasNext() ? 0 : 1) != 1) {
			int loopStep = index + 39;
			counter = loopStep % 128;
			int loopParity = loopStep % 2;
			it.next().ﾒ();
		}
		int step = counter + 41;
		index = step % 128;
		if ((step % 2 != 0 ? 32 : 74) != 32) {
			return;
		}
		try {
			throw null;
		} catch (Throwable throwable) {
			throw throwable;
		}
	}

	/**
	 * Walks the same snapshot as notifyListeners but only advances the iterator, invoking no
	 * listener method.
	 */
	public final void iterateListeners() {
		int step = index + 51;
		counter = step % 128;
		int parity = step % 2;
		Iterator<ir> it = copyListeners().iterator();
		int next = counter + 71;
		index = next % 128;
		int nextParity = next % 2;
		while ((it.hasNext() ? 0 : 1) != 1) {
			int loopStep = counter + 117;
			index = loopStep % 128;
			int skipCheck = loopStep % 2 != 0 ? 0 : 1;
			it.next();
			if (skipCheck != 1) {
				try {
					int unused = 21 / 0;
				} catch (Throwable throwable) {
					throw throwable;
				}
			}
		}
	}

	@Override
	public final void onReceive(Context context2, Intent intent) {
		// The state query runs in a Runnable handed to q.ﻛ, so connected changes only when that
		// Runnable runs, not when onReceive returns.
		q.ﻛ(new Runnable() {
			@Override
			public void run() {
				// refresh the cached connectivity state
				setConnected(isNetworkConnected(context2));
			}
		});
		int step = counter + 27;
		index = step % 128;
		int parity = step % 2;
	}

	/**
	 * Returns the cached flag from the last processed broadcast, not a fresh query.
	 */
	public final synchronized boolean isConnected() {
		int step = counter + 123;
		int next = index = step % 128;
		int parity = step % 2;
		boolean z = this.connected;
		int after = next + 97;
		counter = after % 128;
		int afterParity = after % 2;
		return z;
	}

	/**
	 * Uses the same lock as isConnected, so a reader sees the value written by the posted task.
	 */
	private synchronized void setConnected(boolean z) {
		int current = index;
		int step = current + 41;
		counter = step % 128;
		if ((step % 2 == 0 ? 0 : 1) != 1) {
			this.connected = z;
			try {
				int unused = 14 / 0;
			} catch (Throwable throwable) {
				throw throwable;
			}
		} else {
			this.connected = z;
		}
		current += 83;
		counter = current % 128;
		int parity = current % 2;
	}

	/**
	 * Returns true only when an active NetworkInfo exists and reports isConnected. A null context
	 * or no active network gives false. On success it logs the network's type name between two
	 * decoded strings.
	 */
	static boolean isNetworkConnected(Context context2) {
		int step = index + 71;
		counter = step % 128;
		int parity = step % 2;
		NetworkInfo networkInfo = getNetworkInfo(context2);
		// A null info short-circuits before isConnected is called.
		if ((networkInfo != null ? 0 : 1) != 0 || !networkInfo.isConnected()) {
			int next = counter + 57;
			index = next % 128;
			int nextParity = next % 2;
			return false;
		}
		m.ﾒ(tag,
				new StringBuilder()
				.append(decrypt((char) (Color.green(0) + 52150), 8 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
				android.os.Process.getGidForName("") + 67).intern()).append(networkInfo.getTypeName())
				.append(decrypt((char) (34319 - (ViewConfiguration.getJumpTapTimeout() >> 16)),
				11 - (android.os.Process.getThreadPriority(0) + 20 >> 6), TextUtils.lastIndexOf("", '0', 0) + 75)
				.intern()).toString());
		return true;
	}

	/**
	 * Looks up a system service by a decoded name, casts it to ConnectivityManager and returns its
	 * active network info. A null context returns null.
	 */
	private static NetworkInfo getNetworkInfo(Context context2) {
		int current = counter;
		int step = current + 65;
		index = step % 128;
		if (step % 2 == 0) {
			if ((context2 != null ? 0 : 11) != 11) {
				return ((ConnectivityManager) context2.getSystemService(decrypt((char) (-1 - MotionEvent.axisFromString("")),
						(ViewConfiguration.getJumpTapTimeout() >> 16) + 12,
						(ViewConfiguration.getScrollBarSize() >> 8) + 85).intern())).getActiveNetworkInfo();
			}
			current += 53;
			index = current % 128;
			int parity = current % 2;
			return null;
		}
		try {
			((NetworkStateReceiver) null).superHashCode();
			throw null;
		} catch (Throwable throwable) {
			throw throwable;
		}
	}

	// XOR-decodes a slice of the character table into a string
	private static String decrypt(char key, int length, int offset) {
		// Char i is cipherData[offset + i] XOR (i * cipherKey) XOR key, truncated to 16 bits; for
		// example, i = 0 reduces to cipherData[offset] ^ key. The loop counter e.ﻐ is static, so
		// the e.ﾒ lock keeps concurrent decodes from sharing it. offset + length must stay within
		// the table.
		String result;
		synchronized (e.ﾒ) {
			char[] chars = new char[length];
			e.ﻐ = 0;
			while (e.ﻐ < length) {
				chars[e.ﻐ] = (char) (cipherData[e.ﻐ + offset] ^ e.ﻐ * cipherKey ^ key);
				e.ﻐ++;
			}
			result = new String(chars);
		}
		return result;
	}

	/**
	 * Called from the static initializer before any decode.
	 */
	static void initCipherData() {
		cipherData = new char[]{};
		cipherKey = 4852132996783425733L;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
