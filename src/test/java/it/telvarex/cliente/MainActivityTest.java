/*
 * Robolectric tests of MainActivity that start it with a path extra, then check which URL its
 * WebView loads and what the IproNative plugin stores in the "ipro_native" SharedPreferences. The
 * launch helper opens the activity on a locked keyguard. The loadedUrl helper drains the main
 * looper before reading the WebView's last URL. The call helper runs a plugin method through the
 * stub Bridge and returns the resolved value under the same key. The tests read and write the same
 * preferences that the activity uses, so a host saved before launch decides the start URL.
 */
package it.telvarex.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("ipro_native", Context.MODE_PRIVATE);

    private ActivityController<MainActivity> launch(String extra, String path) {
        // The keyguard is locked before setup so the launch happens as on a locked screen, which
        // is what the show-when-locked check later relies on.
        shadowOf(context.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        return Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra(extra, path)).setup();
    }

    private static String loadedUrl(MainActivity activity) {
        // URL loads may be posted to the main looper, so running its queue first makes the last
        // loaded URL current.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl();
    }

    private static String call(MainActivity activity, String method, String key, String value) throws Exception {
        // A null value removes the key from the JSONObject, so calls made with null send empty
        // options.
        PluginCall call = activity.getBridge().callPluginMethod("IproNative", method, new JSObject().put(key, value));
        assertNull(call.getRejected());
        // This returns null when the key is absent, so an empty-string answer can be told apart
        // from no answer.
        return call.getResolved().optString(key, null);
    }

    @Test public void startFromNotificationLoadsHostAndPathThenNewIntentLoadsLink() {
        prefs.edit().putString("ipro_saved_host", "https://portale.example/").commit();
        ActivityController<MainActivity> controller = launch("target_path", "/casi/7");
        // The saved host ends in a slash and the path starts with one, yet the URL has a single
        // slash between them.
        assertEquals("https://portale.example/casi/7", loadedUrl(controller.get()));
        assertEquals("/casi/7", prefs.getString("ipro_pending_path", ""));
        assertTrue(shadowOf(controller.get()).getShowWhenLocked());

        controller.newIntent(new Intent().putExtra("link_path", "messaggi"));
        // The new intent's "messaggi" has no leading slash, and it is joined to the stored host as
        // "/messaggi".
        assertEquals("https://portale.example/messaggi", loadedUrl(controller.get()));
    }

    @Test public void startWithEmptyPathAndNoHostLoadsAndStoresNothing() {
        // An empty path with no saved host leads to no page load at all and leaves no pending
        // path.
        assertNull(loadedUrl(launch("target_path", "").get()));
        assertFalse(prefs.contains("ipro_pending_path"));
    }

    @Test public void savedHostIsSetReadAndCleared() throws Exception {
        MainActivity activity = launch("target_path", null).get();
        call(activity, "setSavedHost", "host", "https://portale.example");
        assertEquals("https://portale.example", call(activity, "getSavedHost", "host", null));
        call(activity, "clearSavedHost", "host", null);
        // A cleared host reads back as an empty string, not as a missing value.
        assertEquals("", call(activity, "getSavedHost", "host", null));
    }

    @Test public void pendingPathIsReadAndCleared() throws Exception {
        MainActivity activity = launch("link_path", "/report/3").get();
        assertEquals("/report/3", call(activity, "getPendingPath", "path", null));
        call(activity, "clearPendingPath", "path", null);
        assertEquals("", call(activity, "getPendingPath", "path", null));
    }

    private String channelsMadeBy(String method, String key) throws Exception {
        MainActivity activity = launch("target_path", null).get();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Both channels are deleted after the launch, so the plugin call itself must create them
        // again at high importance.
        manager.deleteNotificationChannel("ipro_default");
        manager.deleteNotificationChannel("ipro_urgent");
        String result = call(activity, method, key, null);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("ipro_default").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("ipro_urgent").getImportance());
        return result;
    }

    @Test public void ensureNotificationChannelsMakesBothHighImportance() throws Exception {
        channelsMadeBy("ensureNotificationChannels", "none");
    }

    @Test public void fcmTokenResolvesAndChannelsExist() throws Exception {
        // The token comes from the FirebaseMessaging stub, which returns a random UUID.
        assertFalse(channelsMadeBy("getFcmToken", "token").isEmpty());
    }

    @Test public void legacyHostMovesToNewDomainAtStart() throws Exception {
        // A legacy host has its domain swapped and keeps its subdomain and port, but loses the
        // trailing slash. A current host stays exactly as saved.
        String[][] cases = {
            {"https://a.old-portal.example:8443/", "https://a.new-portal.example:8443"},
            {"https://former-portal.example/", "https://new-portal.example"},
            {"https://portale.example/", "https://portale.example/"},
        };
        for (String[] c : cases) {
            prefs.edit().putString("ipro_saved_host", c[0]).commit();
            MainActivity activity = launch("target_path", "/casi/7").get();
            assertEquals(c[1], call(activity, "getSavedHost", "host", null));
            // One trailing slash is stripped before "/casi/7" is added, so both host forms give a
            // single slash.
            assertEquals(c[1].replaceAll("/$", "") + "/casi/7", loadedUrl(activity));
        }
    }
}
