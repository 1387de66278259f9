// Stand-in for Firebase's Unity activity com.google.firebase.MessagingUnityPlayerActivity, which
// notification taps open: a UnityPlayerActivity with nothing of its own.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
