/*
 * Connects Google Sign-In to a Unity game through one Fragment that is created on demand, attached
 * to Unity's current Activity, and used to launch the sign-in intent and receive its result.
 * Results reach the game as JSON strings sent with UnityPlayer.UnitySendMessage to
 * on_google_login_result on the SignInWithGoogle object. Success carries code 0 with display name,
 * email and ID token; failures carry negative codes. The cached account and client are shared
 * state: is_signed_in or a successful sign-in fills the account, quick_sign_in reads it, and
 * sign_out clears both. initialize must run first, since it captures the Activity every other
 * method uses.
 */
package com.obvalor.googleloginsdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GoogleLogin extends Fragment {
    /**
     * Singleton set by initialize.
     */
    public static GoogleLogin instance;
    /**
     * Matched in onActivityResult to pick the sign-in result out of other results delivered to
     * this fragment.
     */
    private static final int RC_SIGN_IN = 85920591;
    /**
     * Tag under which the fragment is added to the Activity's FragmentManager.
     */
    private static final String FRAGMENT_TAG = "GameStudio.GoogleLogin";
    private static final String _unity_game_object = "SignInWithGoogle";
    private static final String TAG = "GameStudio.GoogleLogin";
    /**
     * Static, so one flag gates LogI for every call; set by init.
     */
    private static boolean _is_debug = false;

    public static void LogI(String message) {
        if (_is_debug) {
            Log.i(TAG, message);
        }
    }

    private GoogleSignInClient _google_sign_in_client;
    private GoogleSignInAccount _google_sign_in_account;
    private Activity _current_activity = null;

    /**
     * Synchronized so that concurrent first calls create a single instance. is_debug applies only
     * on the first call; later calls return the existing instance and update neither the flag nor
     * the Activity.
     */
    public static synchronized GoogleLogin initialize(boolean is_debug) {
        if (instance == null) {
            instance = new GoogleLogin();
            instance.init(is_debug);
        }
        return instance;
    }

    public void init(boolean is_debug) {
        _is_debug = is_debug;
        // Captured once and never refreshed, even if Unity's current Activity later changes.
        _current_activity = UnityPlayer.currentActivity;
    }

    /**
     * Refreshes the cached account from the library's last signed-in account. Returns true only if
     * that account exists and has not expired; this refresh is what lets quick_sign_in succeed
     * afterwards.
     */
    public boolean is_signed_in() {
        _google_sign_in_account = GoogleSignIn.getLastSignedInAccount(_current_activity);
        LogI("GoogleLogin::is_signed_in : " + (_google_sign_in_account != null));
        if (_google_sign_in_account != null && !_google_sign_in_account.isExpired()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the success JSON from the cached account without calling the sign-in service. Display
     * name and email are escaped with JSONObject.quote, while the ID token is placed between
     * quotes unescaped. A missing or expired account is cleared and code -2 is returned.
     */
    public String quick_sign_in() {
        if (_google_sign_in_account != null && !_google_sign_in_account.isExpired()) {
            return "{\"code\":0," +
                    "\"display_name\":"+ JSONObject.quote(_google_sign_in_account.getDisplayName()) + "," +
                    "\"email\":"+ JSONObject.quote(_google_sign_in_account.getEmail()) +"," +
                    "\"id_token\":\""+ _google_sign_in_account.getIdToken() +"\"" +
                    "}";
        }
        _google_sign_in_account = null;
        return "{\"code\":-2,\"error\":\"not signed in\"}";
    }

    /**
     * A cached or last signed-in unexpired account is reported to Unity at once with code 0.
     * Otherwise the interactive flow starts, and its result arrives later through
     * onActivityResult.
     */
    public void sign_in(final String server_client_id) {
        LogI("GoogleLogin::signin : " + server_client_id + " is sign in account ? " + (_google_sign_in_account != null));

        if (_google_sign_in_account == null) {
            _google_sign_in_account = GoogleSignIn.getLastSignedInAccount(_current_activity);
        }

        if (_google_sign_in_account == null || _google_sign_in_account.isExpired()) {
            _google_sign_in_account = null;
            LogI("GoogleLogin::signin : has not last signed in account .. (is Added? " + isAdded() + ")");

            // startActivityForResult needs an attached fragment. commitAllowingStateLoss lets the
            // add go through even after the Activity has saved its state.
            if (!isAdded()) {
                FragmentTransaction ft = _current_activity.getFragmentManager().beginTransaction();
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();

                // Sign-in starts only after isAdded becomes true. The loop waits in 50 ms steps on
                // the Runnable object itself and ignores interrupts.
                _current_activity.runOnUiThread(new Runnable() {
                    public void run() {
                        do {
                            try {
                                synchronized(this) { this.wait(50); }
                            } catch (InterruptedException ex) { }
                        } while (!isAdded());

                        sign_in_after_attached(server_client_id);
                    }
                });
            }
            else {
                sign_in_after_attached(server_client_id);
            }
        }
        else {
            LogI("GoogleLogin::signin : has last signed in account : ");
            UnityPlayer.UnitySendMessage(_unity_game_object, "on_google_login_result",
                    "{\"code\":0," +
                            "\"display_name\":" + JSONObject.quote(_google_sign_in_account.getDisplayName()) + "," +
                            "\"email\":" + JSONObject.quote(_google_sign_in_account.getEmail()) + "," +
                            "\"id_token\":\"" + _google_sign_in_account.getIdToken() + "\"" +
                            "}");
        }
    }

    /**
     * Requests email, profile and an ID token for the given server client ID, which is why
     * getIdToken is filled on success. The client is kept so sign_out can reuse it.
     */
    private void sign_in_after_attached(String server_client_id) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(server_client_id).requestProfile().build();
        _google_sign_in_client = GoogleSignIn.getClient(_current_activity, gso);
        Intent signInIntent = _google_sign_in_client.getSignInIntent();

        LogI("GoogleLogin::signin : starting google sign in ...");

        // Started through the fragment so that the result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Builds a client with the same options if none is cached, signs out, then drops both the
     * client and the account so the next is_signed_in or sign_in fetches again. The Task returned
     * by signOut is not awaited.
     */
    public void sign_out(final String server_client_id) {
        if (_google_sign_in_client == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().requestIdToken(server_client_id).requestProfile().build();
            _google_sign_in_client = GoogleSignIn.getClient(_current_activity, gso);
        }
        _google_sign_in_client.signOut();
        _google_sign_in_client = null;
        _google_sign_in_account = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes reach only the superclass.
        if (requestCode == RC_SIGN_IN) {
            LogI("GoogleLogin::onActivityResult : " + resultCode);

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Codes: -2 canceled, -3 not successful, 0 with the account fields, and -1 with the exception
     * message when getResult throws ApiException.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        if (completedTask.isCanceled()) {
            UnityPlayer.UnitySendMessage(_unity_game_object, "on_google_login_result", "{\"code\":-2,\"error\":\"canceled\"}");
        }
        else if (!completedTask.isSuccessful()) {
            UnityPlayer.UnitySendMessage(_unity_game_object, "on_google_login_result", "{\"code\":-3,\"error\":\"failed\"}");
        }
        else {
            try {
                LogI("GoogleLogin::handleSignInResult .. ");
                _google_sign_in_account = completedTask.getResult(ApiException.class);
                // The debug log masks the ID token as ***, but the message sent to Unity carries
                // the real token.
                LogI("GoogleLogin::handleSignInResult .. " + "{\"code\":0," +
                        "\"display_name\":\"" + _google_sign_in_account.getDisplayName()  + "\"," +
                        "\"email\":\""        + _google_sign_in_account.getEmail()        + "\"," +
                        "\"id_token\":\""     + "***"                                      + "\"" +
                        "}");

                UnityPlayer.UnitySendMessage(_unity_game_object, "on_google_login_result",
                        "{\"code\":0," +
                                "\"display_name\":"+ JSONObject.quote(_google_sign_in_account.getDisplayName()) +"," +
                                "\"email\":"        + JSONObject.quote(_google_sign_in_account.getEmail())      +"," +
                                "\"id_token\":\""     + _google_sign_in_account.getIdToken()    +"\"" +
                                "}");
            }
            catch (ApiException e) {
                LogI("GoogleLogin::handleSignInResult .. " + e.getLocalizedMessage());
                // The exception message is inserted into the JSON without escaping.
                UnityPlayer.UnitySendMessage(_unity_game_object, "on_google_login_result",
                        "{\"code\":-1,\"error\":\""+ e.getLocalizedMessage() +"\"}");
            }
        }
    }
}
